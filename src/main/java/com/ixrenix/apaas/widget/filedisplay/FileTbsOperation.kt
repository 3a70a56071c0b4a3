package com.ixrenix.apaas.widget.filedisplay

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.File

/** Opens a downloaded attachment in the in-app document viewer (FileDisplayActivity). */
object FileTbsOperation {
    fun openFile(context: Context, file: File, fileName: String?) {
        if (!file.exists()) return
        val intent = Intent(context, FileDisplayActivity::class.java)
        intent.putExtra("filePath", file.absolutePath)
        intent.putExtra("title", fileName ?: file.name)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun openAppPrivateFile(activity: Activity, file: File) = openFile(activity, file, file.name)
}
