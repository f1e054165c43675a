/*
 * Whether the coin-consumption request succeeds or fails, the view model is asked to refetch the
 * user's coin balance.
 */
package com.evvarel.photo.repair.main.repair.vm

import com.dalnonia.network.gson.BaseResult
import unnamed.ResultCallback

class CoinConsumeCallback(private val vm: FaceRepairUploadVM) : ResultCallback {
    override fun onResult(result: BaseResult?) {
        vm.fetchUserCoins()
    }

    override fun onError(code: Int, msg: String?) {
        vm.fetchUserCoins()
    }

}
