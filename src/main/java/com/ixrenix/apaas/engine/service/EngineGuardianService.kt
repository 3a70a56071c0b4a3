/*
 * Runs an Android service that binds to EngineTaskService when it is created and keeps lifecycle
 * records about it. When the connection comes up, it reads the user code over AIDL, logs a
 * guardian start and replays any shutdown entry saved earlier in a multi-process MMKV store. When
 * the connection drops, it logs a crash. When a client unbinds this service, it saves the user
 * code and the true time as the next shutdown entry. userMbcode and kv are the state these
 * callbacks share.
 */
package com.ixrenix.apaas.engine.service

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.util.Log
import com.tencent.mmkv.MMKV
import com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL
import com.ixrenix.apaas.engine.IEngineTaskServiceAIDL
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.StringUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * EngineGuardianService
 *      引擎守护服务
 */
class EngineGuardianService : Service() {

    private val binder = object : IEngineGuardianServiceAIDL.Stub() {
        override fun onFinishBind() {

        }
    }

    // 引擎服务连接器
    private val connection = object : ServiceConnection {
        // Android calls this only when the bound service's process goes away unexpectedly, not on
        // unbindService, so the loss is counted as a crash; the catch keeps a record failure
        // inside the callback.
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d("test_binder", "${name?.className} onServiceDisconnected")
            try {
                EngineTaskDB.addServiceCrashRecord()
            } catch (e  : Exception) {
                Log.d("test_binder", "${name?.className} onServiceDisconnected record failed: ${e.message}")
            }

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d("test_binder", "${name?.className} onServiceConnected")
            val engineService = IEngineTaskServiceAIDL.Stub.asInterface(service)
            try {
                // The user code later keys the start and shutdown records; a dead remote leaves it
                // empty, so nothing is recorded.
                userMbcode = engineService.userMbcode!!
            } catch (e : DeadObjectException) {
                e.printStackTrace()
                userMbcode = ""
            }
            try {
                if (StringUtil.isNotBlank(userMbcode)) {
                    GlobalScope.launch {
                        EngineTaskDB.addGuardianServiceStartRecord()
                        val shutdownStr = kv?.decodeString("shutdown")
                        if (StringUtil.isNotBlank(shutdownStr)) {
                            // The entry has the form code,time written by onUnbind, so abc,12345
                            // gives code abc and time 12345.
                            val starray = shutdownStr!!.split(",")
                            EngineTaskDB.addServiceShutdownRecord(starray[0], starray[1].toLong())
                        }
                    }
                }
            } catch (e  : Exception) {
                Log.d("test_binder", "${name?.className} on connected record crash:${e.message}")
            }
        }
    }

    private lateinit var userMbcode: String
    var kv : MMKV? = null

    override fun onCreate() {
        super.onCreate()
        try {
            MMKV.initialize(this)
            kv = MMKV.mmkvWithID("quarora_guardian_service", MMKV.MULTI_PROCESS_MODE, null, "${filesDir.path}/app_stat")

        } catch (e : Exception) {
            Log.d("test_binder", "guardian service oncreate crach:${e.message}")
        } catch (e : UnsatisfiedLinkError) {
            Log.d("test_binder", "guardian service oncreate crach:${e.message}")
        }

        startBind()
        Log.d("test_binder", "guardian service oncreate")
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onDestroy() {
        Log.d("test_binder", "guardian service has down")
        super.onDestroy()
        // Releases the binding made in startBind.
        unbindService(connection)
    }


    override fun onUnbind(intent: Intent?): Boolean {
        Log.d("test_binder", "guardian service is unbind")
        // If no user code was ever read, there is nothing to save, so it returns false early.
        if (!::userMbcode.isInitialized) {
            return false
        }
        try {
            kv?.encode("shutdown", "$userMbcode,${TrueTimeService.getTrueTime()}")
        } catch (e  : Exception) {
            Log.d("test_binder", "guardian service on unbind record failed")
        }

        return super.onUnbind(intent)
    }

    /**
     *  @desc   这里是启动建立链接服务
     */
    private fun startBind() {
        val intent = Intent()
        intent.action = "com.ixrenix.apaas.engine.service.EngineTaskService"
        bindService(Intent(this, EngineTaskService::class.java), connection, Service.BIND_AUTO_CREATE)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("test_binder", "guardian service is removed")
        super.onTaskRemoved(rootIntent)
    }
}
