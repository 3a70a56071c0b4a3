/*
 * Joins raw audio files into one output file by copying their bytes in list order, and starts AAC
 * encoding of a merged PCM file. Both merge methods copy each source through a 4096-byte buffer
 * with no header or frame handling, so the output is simply the inputs' bytes end to end.
 * mergePCMFile also removes any existing destination first and hands the sources to
 * FileUtil.clearFiles after a successful copy. makePCMFileToAACFile configures
 * AudioRecordEncoder's static settings before starting it on paths derived from a single file
 * name.
 */
package com.example.myrecroddemo.util

import android.util.Log
import com.ixrenix.apaas.widget.view.recording.encode.AudioRecordEncoder
import com.ixrenix.apaas.widget.view.recording.util.FileUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class PcmToAac {
    companion object {
        /**
         * Returns false on FileNotFoundException or IOException, leaving any partly written
         * destination in place; for example, sources of 1000 and 3000 bytes give a 4000-byte
         * destination.
         */
        fun mergePCMFile(filePathList: List<String>, destinationPath: String?): Boolean {
            System.currentTimeMillis()
            val files = arrayOfNulls<File>(filePathList.size)
            for (i in filePathList.indices) {
                val file = File(filePathList[i])
                files[i] = file
                file.length()
            }


            val wavFile = File(destinationPath)
            if (wavFile.exists()) {
                wavFile.delete()
            }
            try {
                // One buffer is reused for every source; only the first length bytes of each read
                // are written, so stale bytes from an earlier, longer read are never copied.
                val data = ByteArray(4096)
                BufferedOutputStream(FileOutputStream(destinationPath)).use { output ->

                for (i in files.indices) {
                    BufferedInputStream(FileInputStream(files[i])).use { input ->
                    var length = input.read(data)
                    // read returns -1 at end of stream, so a 5000-byte source is copied as one
                    // 4096-byte chunk and then one 904-byte chunk.
                    while (length != -1) {
                        output.write(data, 0, length)
                        length = input.read(data)
                    }

                    input.close()
                    }
                }

                output.close()
                }

            } catch (e: FileNotFoundException) {
                Log.e("PcmToWav", e.message!!)
                return false
            } catch (e: IOException) {
                Log.e("PcmToWav", e.message!!)
                return false
            }
            // Runs only after a successful merge, so the sources are kept when false is returned.
            FileUtil.clearFiles(filePathList)


            Log.i(
                "PcmToWav", "mergePCMFilesToWAVFile  success!"
                        + SimpleDateFormat("yyyy-MM-dd hh:mm").format(Date())
            )
            return true
        }


        /**
         * Unlike mergePCMFile, the sources are left in place; FileOutputStream truncates an
         * existing output, and the first failing source stops the loop with false.
         */
        fun mergeMP3Files(mp3Files: List<String>, outputFilePath: String?): Boolean {
            try {
                FileOutputStream(outputFilePath).use { output ->
                for (mp3File in mp3Files) {
                    FileInputStream(mp3File).use { input ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // The loop ends when read returns -1 at end of stream; the assignment inside
                    // also keeps the byte count for the write.
                    while (input.read(buffer).also { bytesRead = it } > 0) {
                        output.write(buffer, 0, bytesRead)
                    }
                    input.close()
                    }
                }
                output.close()
                }
                return true
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }


        /**
         * The sample rate and recordtime (as the max input size) are set on AudioRecordEncoder
         * before getInstance().startPcm runs, and startPcm's Boolean is returned; pcmfile must not
         * be null, because the !! throws.
         */
        fun makePCMFileToAACFile(
            pcmfile: String?,
            recordtime: Int,
            encodeSample: Int
        ): Boolean {
            AudioRecordEncoder.setSampleRate(encodeSample)
            AudioRecordEncoder.setMaxInputSize(recordtime)
            return AudioRecordEncoder.getInstance().startPcm(
                FileUtil.getMergePcmFileAbsolutePath(pcmfile!!),
                FileUtil.getAacFileAbsolutePath(pcmfile)
            )
        }
    }
}
