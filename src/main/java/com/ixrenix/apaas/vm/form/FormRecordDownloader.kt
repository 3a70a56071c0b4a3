/*
 * Downloads recording files from OSS storage after asking for permission to write to storage. It
 * also lets views register listeners for a file that is already downloading. downVideoFile
 * requests the permission and then downloads on a worker thread. When the download finishes, work
 * moves to the main thread: every listener whose key has the same fileName is notified, those
 * entries are removed, and the caller's callback runs last. checkDownloadFile reports whether such
 * a listener is still pending.
 */
package com.ixrenix.apaas.vm.form

import android.Manifest
import android.app.Activity
import android.text.TextUtils
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue
import com.ixrenix.apaas.widget.view.recording.downloader.RecordDownloadListenning
import com.ixrenix.apaas.widget.view.shortvideo.downloader.RecordDownloadCallback
import com.ixrenix.apaas.widget.view.shortvideo.downloader.RecordDownloader
import java.io.File

class FormRecordDownloader : RecordDownloader{

    private var _storeDir: String? = null
    /**
     * Keys are looked up by fileName equality.
     */
    private val downloadFileListener:HashMap<RecordViewValue, RecordDownloadListenning?> = hashMapOf()
    /**
     * Looks in the per-user store directory, which is built on first use.
     */
    override fun checkExist(videoValue: RecordViewValue): Boolean {
        val path = getStoreDir()?.appendPathComponet(videoValue.fileName) ?: ""
        return File(path).exists()
    }

    override fun downVideoFile(activity: Activity, videoValue: RecordViewValue, callback: RecordDownloadCallback) {
        val requestCode = PermissionRequestUtil.getRequestCode()
        // The download starts only when the permission is granted; on denial the callback gets
        // onFailed and no listener is called.
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted, _ ->
            if (granted) {
                downloadShortVideoFromAli(videoValue, callback)
            } else {
                callback.onFailed(translate("录音下载失败"))
            }
            true
        }.ensurePermissionGranted(requestCode, activity)
    }

    override fun checkDownloadFile(recordViewValue: RecordViewValue):Boolean{
        // A linear scan, so two different value objects with the same file name count as the same
        // download.
        if(downloadFileListener.keys.isNotEmpty()){
            downloadFileListener.keys.forEach {
                if(it.fileName == recordViewValue.fileName){
                    return true
                }
            }
        }
        return false
    }

    override fun addDownloadFileListenning(recordViewValue: RecordViewValue,listenning:RecordDownloadListenning){
        // Registering again with an equal key replaces the earlier listener.
        downloadFileListener[recordViewValue] = listenning
    }

    @Synchronized
    private fun getStoreDir(): String? {
        // Built once and cached; @Synchronized keeps concurrent first calls from building it
        // twice. A failure to create the directory is only logged, and the path is still returned.
        if (TextUtils.isEmpty(_storeDir)) {
            //音视频默认保存路径：外部存储目录/包名/用户ID/Video
            _storeDir = appExternalPath().appendPathComponets(ApplicationContext.getContext().packageName, UserInfo.getUserUniqueID(), "Video")
            try {
                FileUtil.createDirIfNeed(_storeDir)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return _storeDir
    }

    /**
     * 从阿里云OSS下载录音文件
     */
    private fun downloadShortVideoFromAli(recordValue: RecordViewValue, callback: RecordDownloadCallback) {
        Dispatcher.threadIfNeed {
            try {

                // Saves the file under the audio path, named by the file name.
                val localPath = PathConstant.AUDIOPATH.appendPathComponet("/"+recordValue.fileName)
                // Success is reported only after downloadFile returns without throwing.
                OSSStorageService.downloadFile(recordValue.storage, recordValue.datetime, localPath)

                Dispatcher.main {
                    downloadFileListener.forEach {
                        if(it.key.fileName == recordValue.fileName){
                            it.value?.downLoadSuccess()
                        }
                    }
                    // Drops every entry for this file name, so checkDownloadFile returns false for
                    // it afterwards.
                    downloadFileListener.entries.removeIf{
                        it.key.fileName == recordValue.fileName
                    }
                    callback.onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    downloadFileListener.forEach {
                        if(it.key.fileName == recordValue.fileName){
                            it.value?.downLoadFail()
                        }
                    }
                    downloadFileListener.entries.removeIf{
                        it.key.fileName == recordValue.fileName
                    }
                    callback.onFailed(translate("录音下载失败"))
                }
            }
        }
    }
}
