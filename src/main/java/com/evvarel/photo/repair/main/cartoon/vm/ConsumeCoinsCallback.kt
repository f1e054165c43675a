package com.evvarel.photo.repair.main.cartoon.vm

import com.dalnonia.network.gson.BaseResult
import unnamed.ResultCallback

/**
 * Callback for coin consumption operations.
 * Refreshes user coin balance after coin consumption.
 */
class ConsumeCoinsCallback(private val vm: CartoonUploadVM) : ResultCallback {
    /**
     * The balance is refreshed on success and on failure alike, so the shown coins always follow
     * the server.
     */
    override fun onResult(result: BaseResult?) {
             vm.fetchUserCoins()
    }

    override fun onError(code: Int, msg: String?) {
         vm.fetchUserCoins()
    }
}
