package com.evvarel.photo.repair.mine.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvarel.photo.repair.NxzApp
import com.evvarel.photo.repair.main.core.model.HistoryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.HistoryRepository

/**
 * Loads and stores history on Dispatchers.IO, so results reach observers only through
 * historyListData.
 */
class HistoryViewModel(private val historyRepository: HistoryRepository) : ViewModel() {

    var historyListData = MutableLiveData<List<HistoryData>>()

    fun getHistoryList() = viewModelScope.launch(Dispatchers.IO) {
        // Without user data nothing is posted, so observers keep their previous list.
        val userData = NxzApp.instance?.userData ?: return@launch
        val list = historyRepository.getHistoryByPhone(userData.phone!!)
        // postValue because this runs on an IO thread, not the main thread.
        historyListData.postValue(list)
    }

    fun addHistory(historyData: HistoryData) = viewModelScope.launch(Dispatchers.IO) {
        historyRepository.insert(historyData)
    }
}
