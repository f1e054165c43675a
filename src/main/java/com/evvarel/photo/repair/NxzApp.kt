/*
 * Sets up the process-wide application object: it installs multidex, starts library setup on a
 * background coroutine, restores the saved user and registers its authorization header, and splits
 * analytics start-up into a pre-init plus a full init gated on the stored policy state. The user
 * is kept both in memory and as Gson JSON under "userdata" in the private "nxz" preferences.
 * saveUserData and clearUserData keep those two copies in step, and clearUserData also empties the
 * shared header store.
 */
package com.evvarel.photo.repair

import android.content.Context
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvarel.photo.repair.mine.model.UserData
import com.dalnonia.base.component.BaseApp
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AppSetup
import unnamed.HeaderManager
import unnamed.LibManager
import unnamed.PermissionHelper

class NxzApp : BaseApp() {
    companion object {
        /**
         * Assigned in onCreate, so it stays null until the process has created the application.
         */
        var instance: NxzApp? = null
            private set
    }

    var userData: UserData? = null
        private set

    private val umengAppKey = "UMENG_APP_KEY_PLACEHOLDER"

    /** Umeng's full init, once the user has accepted the privacy policy. */
    fun initUmeng() {
        UMConfigure.init(this, umengAppKey, "hw", UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base.applicationContext)
    }

    override fun onAppInit() {
        GlobalScope.launch {
            LibManager.instance.init()
        }
    }

    /**
     * Returns null when nothing was saved, because the missing key falls back to an empty string,
     * which Gson parses to null; stored text that is not valid JSON makes Gson throw instead.
     */
    fun loadUserData(): UserData? {
        val sharedPreferences = getSharedPreferences("nxz", Context.MODE_PRIVATE)
        val json = sharedPreferences?.getString("userdata", "")
        return Gson().fromJson(
            json, object : TypeToken<UserData>() {}.type
        )
    }

    /**
     * Clears every key in the "nxz" file, not only "userdata", so other values kept there, such as
     * the "fistclose" flag that SaveActivity reads through SPUtils, are reset too.
     */
    fun clearUserData() {
        userData = null;
        getSharedPreferences("nxz", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        HeaderManager.instance.clear()
    }

    /**
     * Passing null stores the JSON text "null", which loadUserData later reads back as null.
     */
    fun saveUserData(data: UserData?) {
        userData = data
        val json = Gson().toJson(data)
        getSharedPreferences("nxz", Context.MODE_PRIVATE)?.edit()?.putString("userdata", json)?.apply()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        Utils.init(this)

        // Runs before any screen starts, so a saved session's authorization header is registered
        // with HeaderManager from the first moment.
        userData = loadUserData()
        userData?.let {
            val authorization = it.authorization
            if (authorization != null) {
                HeaderManager.instance.addHeader("authorization", authorization)
            }
        }

        //umeng init
        // Pre-init always runs; the full init waits until the policy state is nonzero.
        UMConfigure.preInit(this, umengAppKey, "hw")
        if (PermissionHelper.getPolicyState(this) != 0) {
            initUmeng()
        }

        AppSetup.init(this)
    }
}
