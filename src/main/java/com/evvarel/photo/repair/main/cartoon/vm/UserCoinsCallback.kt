package com.evvarel.photo.repair.main.cartoon.vm

import com.google.gson.Gson
import com.evvarel.photo.repair.NxzApp
import com.evvarel.photo.repair.mine.model.UserCoinData
import com.dalnonia.network.gson.BaseResult
import unnamed.ErrorCodes
import unnamed.ResultCallback

/**
 * Callback for user coin balance operations.
 * Handles coin balance updates and user data persistence.
 */
class UserCoinsCallback(private val vm: CartoonUploadVM) : ResultCallback {
    override fun onResult(result: BaseResult?) {

        if (result != null && result.isSuccess()) {

            try {
                val gson = Gson()
                // The data is round-tripped through JSON to map it onto UserCoinData.
                val newUserCoinData = gson.fromJson(gson.toJson(result.getData()), UserCoinData::class.java)
                val userData = NxzApp.instance?.userData
                // Only coins is copied into the stored user data; its other fields keep their
                // values.
                userData?.coins =newUserCoinData.coins
                userData?.let { NxzApp.instance?.saveUserData(it) }
                vm.coinData.postValue(newUserCoinData)
            } catch (e: Exception) {
                e.printStackTrace()

            }

        } else{
            // An unsuccessful result posts an error code, while onError posts nothing.
            vm.errorCode.postValue(ErrorCodes.fromResult(result))
        }

    }

    override fun onError(code: Int, msg: String?) {

    }
}
