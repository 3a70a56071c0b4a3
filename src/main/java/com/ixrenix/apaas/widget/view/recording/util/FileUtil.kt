/*
 * Builds storage paths for audio files in aac, pcm, mp3 and merged-pcm form, and also deletes
 * audio files and reads their duration. Each path builder rejects an empty name and throws
 * IllegalStateException when external storage isn't mounted. It then appends the extension if it
 * is missing, and creates the folder before returning the full path. Raw pcm and mp3 files live
 * under ROOTPATH plus the Audio folder. Aac files, and the names passed to clearFiles, resolve
 * against AUDIOPATH.
 */
package com.ixrenix.apaas.widget.view.recording.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.text.TextUtils
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PathConstant
import java.io.File
import java.util.ArrayList

class FileUtil {
    companion object {
        private val rootPath = "Audio"
        /**
         * Folder suffixes appended to ROOTPATH; pcm files sit one level below the mp3 folder, and
         * both end in a slash.
         */
        private val AUDIO_PCM_BASEPATH = "/$rootPath" + "/pcm/"
        private val AUDIO_Audio_BASEPATH = "/$rootPath" + "/"

        private val mContext = ApplicationContext.getContext()


        /**
         * 获取创建的aac文件路径
         */
        fun getAacFileAbsolutePath(fileName: String?): String {
            // fileName is rebound so the extension can be appended; for "x" the result is
            // AUDIOPATH/aac/x.aac.
            var fileName = fileName
            if (fileName == null) {
                throw NullPointerException("fileName can't be null")
            }
            if (!isSdcardExit()) {
                throw IllegalStateException("sd card no found")
            }
            var mAudioAACFilePath = ""
            if (isSdcardExit()) {
                if (!fileName.endsWith(".aac")) {
                    fileName = fileName + ".aac"
                }
                val fileBasePath = "${PathConstant.AUDIOPATH}/aac"
                val file = File(fileBasePath)
                // mkdirs also creates any missing parent folders, so the folder exists before the
                // path is returned.
                if (!file.exists()) {
                    file.mkdirs()
                }
                mAudioAACFilePath = "$fileBasePath/$fileName"
            }
            return mAudioAACFilePath
        }

        fun getPcmFileAbsolutePath(fileName: String): String {
            var fileName = fileName
            // TextUtils.isEmpty only has the empty string to catch here, since the parameter type
            // excludes null.
            if (TextUtils.isEmpty(fileName)) {
                throw NullPointerException("fileName isEmpty")
            }

            if (!isSdcardExit()) {
                throw IllegalStateException("sd card no found")
            }

            var mAudioRawFilePath = ""
            if (isSdcardExit()) {
                if (!fileName.endsWith(".pcm")) {
                    fileName = "$fileName.pcm"
                }
                val fileBasePath = PathConstant.ROOTPATH + AUDIO_PCM_BASEPATH
                val file = File(fileBasePath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // The base path ends with a slash, so "a" becomes ROOTPATH/Audio/pcm/a.pcm.
                mAudioRawFilePath = fileBasePath + fileName
            }
            return mAudioRawFilePath
        }

        fun getMp3FileAbsolutePath(fileName: String): String {
            var fileName = fileName
            if (TextUtils.isEmpty(fileName)) {
                throw NullPointerException("fileName isEmpty")
            }

            if (!isSdcardExit()) {
                throw IllegalStateException("sd card no found")
            }

            var Audio = ""
            if (isSdcardExit()) {
                if (!fileName.endsWith(".mp3")) {
                    fileName = "$fileName.mp3"
                }
                val fileBasePath = PathConstant.ROOTPATH + AUDIO_Audio_BASEPATH
                val file = File(fileBasePath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // For "song" this yields ROOTPATH/Audio/song.mp3.
                Audio = fileBasePath + fileName
            }
            return Audio
        }

        fun getMergePcmFileAbsolutePath(fileName: String): String {
            var fileName = fileName
            if (TextUtils.isEmpty(fileName)) {
                throw NullPointerException("fileName isEmpty")
            }

            if (!isSdcardExit()) {
                throw IllegalStateException("sd card no found")
            }

            var mAudioRawFilePath = ""
            if (isSdcardExit()) {
                if (!fileName.endsWith(".pcm")) {
                    // The merge prefix is added only together with the extension, so "a" gives
                    // mergea.pcm while "a.pcm" stays a.pcm in the same pcm folder.
                    fileName = "merge$fileName.pcm"
                }
                val fileBasePath = PathConstant.ROOTPATH + AUDIO_PCM_BASEPATH
                val file = File(fileBasePath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                mAudioRawFilePath = fileBasePath + fileName
            }
            return mAudioRawFilePath
        }

        fun getPcmFiles(): List<File> {
            val pcmFiles = ArrayList<File>()
            val fileBasePath = PathConstant.ROOTPATH + AUDIO_PCM_BASEPATH
            val file = File(fileBasePath)
            // If the pcm folder was never created the list is empty; otherwise every entry of the
            // folder is returned, folders included.
            if (file.exists()) {
                for (file_bean in file.listFiles()) {
                    pcmFiles.add(file_bean)
                }
            }
            return pcmFiles
        }

        fun isSdcardExit(): Boolean {
            // Only the mounted state counts; read-only media fails this check.
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        fun deleteFile(filepath: String) {
            val file = File(filepath)
            // The delete result is ignored, so a missing file passes silently.
            file.delete()
        }

        /**
         * 根据文件路径判断文件是否存在
         *
         * @return 是否存在
         */
        fun exists(filepath: String): Boolean {
            val file = File(filepath)
            return file.exists()
        }

        /**
         * 清理文件
         */
        fun clearFiles(fileNames: List<String>) {
            var file: File
            val len = fileNames.size
            for (i in 0 until len) {
                // Names are resolved against AUDIOPATH, the same base RecordVideoVmData uses when
                // it builds filePath from source.
                file = File(PathConstant.AUDIOPATH + "/" + fileNames[i])
                if (file.exists()) {
                    file.delete()
                }
            }
        }

        /**
         * Works like clearFiles but takes full paths, so entries are used as given and missing
         * files are skipped.
         */
        fun clearFilePaths(filePathList: List<String>) {
            var file: File
            val len = filePathList.size
            for (i in 0 until len) {
                file = File(filePathList[i])
                if (file.exists()) {
                    file.delete()
                }
            }
        }

        /**
         * Returns the duration metadata in milliseconds. It returns 0 when path is null, the
         * source can't be read or the key is missing, because extractMetadata then returns null
         * and !! throws into the catch.
         */
        fun getDuration(path: String?): Long {
            val retr = MediaMetadataRetriever()
            try {
                if (path != null) {
                    retr.setDataSource(path)
                }
                return retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
            } catch (e: Exception) {
                return 0
            } finally {
                // The retriever is released on every path, including both returns.
                retr.release()
            }
        }
    }
}
