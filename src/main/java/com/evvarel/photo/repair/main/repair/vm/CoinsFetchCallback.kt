/*
 * Handles the coin-balance reply. On success it stores the coins in the app's user data, saves
 * that data and posts it to the view model's coinData. Otherwise it posts an error code.
 */
package com.evvarel.photo.repair.main.repair.vm

import com.google.gson.Gson
import com.evvarel.photo.repair.NxzApp
import com.evvarel.photo.repair.mine.model.UserCoinData
import com.dalnonia.network.gson.BaseResult
import unnamed.ErrorCodes
import unnamed.ResultCallback

class CoinsFetchCallback(private val vm: FaceRepairUploadVM) : ResultCallback {
    override fun onResult(result: BaseResult?) {
        if (result != null && result.isSuccess) {
            try {
                val gson = Gson()
                // Writing result.data back to JSON and parsing it again turns the payload,
                // whatever its runtime type, into UserCoinData.
                val data = gson.fromJson(gson.toJson(result.data), UserCoinData::class.java)
                NxzApp.instance?.userData?.coins = data.coins
                // Saves coins before posting.
                NxzApp.instance?.userData?.let { NxzApp.instance?.saveUserData(it) }
                vm.coinData.postValue(data)
            } catch (e: Exception) {
                // A parse failure is only printed, and neither coinData nor errorCode is posted.
                e.printStackTrace()
            }
        } else {
            vm.errorCode.postValue(ErrorCodes.fromResult(result))
        }
    }

    override fun onError(code: Int, msg: String?) {

    }
}
