/*
 * Finds the app's own storage folders, opens JPEG images in the shared Downloads and Pictures
 * collections for reading or writing, and provides string helpers for paths and file extensions.
 * The stream functions take a bare name and look it up as name plus ".jpg". The Images functions
 * use MediaStore on every Android version. The Downloads functions use MediaStore from Android 10
 * on and plain File paths below that. Readers return null when nothing matches; writers reuse the
 * first row with the matching name or insert a new one, then open it for writing.
 */
package com.ixrenix.apaas.utils

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Read-write and read-only mounted states both count as available, so a true result does not
 * promise that writing will work.
 */
fun isExternalStorageEnable(): Boolean {
    val sDCardStatus =  Environment.getExternalStorageState()
    if ((sDCardStatus == Environment.MEDIA_MOUNTED) or (sDCardStatus == Environment.MEDIA_MOUNTED_READ_ONLY))
        return true
    return false
}

// we donot save file to external root dir , so the root path is the app unique dir
@JvmOverloads
fun appExternalPath(type: String? = null): String {
    // getExternalFilesDir gives null when shared storage is not available, and "" is returned
    // then; a null type gives the root of the app's own external files folder.
    val path = ApplicationContext.context.getExternalFilesDir(type)?.absolutePath ?: ""
    Log.d("FilePath", path)
    return path
}

fun appFilesDirPath(): String {
    return ApplicationContext.context.filesDir.absolutePath ?: ""
}

fun appDatabasePath(dbName :String): String {
    return ApplicationContext.context.getDatabasePath(dbName).absolutePath ?: ""
}

fun appDatabasePath(): String {
    // Asks for the path of a placeholder database and strips its last component, so
    // ".../databases/dummy.db" becomes ".../databases"; getDatabasePath creates no file.
    return appDatabasePath("dummy.db").deletePathLastComponet
}

@Throws(FileNotFoundException::class)
fun getDownloadFileIntputStream(fileName: String, subDir: String) : FileInputStream? {
    var inputStream: FileInputStream? = null
    // From Android 10 on, the lookup matches only the display name fileName + ".jpg" in MediaStore
    // Downloads, so a file with that name in any Downloads folder can match.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Downloads._ID,
            MediaStore.Downloads.DISPLAY_NAME
        )
        val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
        var selectionArgs = arrayOf(fileName + ".jpg")

        // All matches are collected but only the first is opened; no sort order is passed, so
        // which one comes first is up to the provider.
        var urlList = ArrayList<Uri>()
        ApplicationContext.context.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val idColumn = cursor.getColumnIndex(MediaStore.Downloads._ID)
                val nameColumn =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME))
                val contentUri = ContentUris.withAppendedId(
                    uri,
                    cursor.getLong(idColumn)
                )

                Log.d("TEST_MD", "ID: ${cursor.getLong(idColumn)} Name: $nameColumn")
                urlList.add(contentUri)
            }
        }

        if (!urlList.isEmpty()) {
            // The AutoCloseInputStream owns the descriptor and closes it with the stream, so
            // callers must close what they get; with no match, null is returned.
            val pFDescriptor = ApplicationContext.context.contentResolver.openFileDescriptor(urlList.get(0), "r")
            val fDescripto = pFDescriptor!!.getFileDescriptor()
            inputStream = ParcelFileDescriptor.AutoCloseInputStream(pFDescriptor)
        }
    } else {
        var file : File? = null
        try {
            // Below Android 10 the file is read straight from Downloads/subDir/fileName.jpg; a
            // missing file gives null, not an exception.
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + subDir + "/" + fileName + ".jpg"
            file = File(path)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (file != null && file.exists()) {
            inputStream = FileInputStream(file)
        }
    }

    return inputStream
}

@Throws(FileNotFoundException::class)
fun getMediaFileIntputStream(fileName: String) : FileInputStream? {
    var inputStream: FileInputStream? = null

    // Searches the shared Images collection on every version, with the same first-match rule and
    // null result as the Downloads reader, and takes no folder.
    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME)
    val selection = "${MediaStore.Images.Media.DISPLAY_NAME}=?"
    var selectionArgs = arrayOf(fileName + ".jpg")

    var urlList = ArrayList<Uri>()
    ApplicationContext.context.contentResolver.query(
        uri,
        projection,
        selection,
        selectionArgs,
        null
    )?.use { cursor ->
        while (cursor.moveToNext()) {
            val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val nameColumn =
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
            val contentUri = ContentUris.withAppendedId(
                uri,
                cursor.getLong(idColumn)
            )
            Log.d("TEST_MD", "ID: ${cursor.getLong(idColumn)} Name: $nameColumn")
            urlList.add(contentUri)
        }
    }

    if (!urlList.isEmpty()) {
        val pFDescriptor = ApplicationContext.context.contentResolver.openFileDescriptor(urlList.get(0), "r")
        val fDescripto = pFDescriptor!!.getFileDescriptor()
        inputStream = ParcelFileDescriptor.AutoCloseInputStream(pFDescriptor)
    }

    return inputStream
}

@Throws(FileNotFoundException::class, Exception::class)
fun getSaveToDownloadsOutputStream(fileName: String, subDir: String?): FileOutputStream {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        var uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Downloads._ID,
            MediaStore.Downloads.DISPLAY_NAME
        )
        val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
        var selectionArgs = arrayOf(fileName + ".jpg")

        // Only the first matching row is reused, so writing goes into the existing entry instead
        // of adding a second one with the same name.
        var fileUri: Uri? = null
        ApplicationContext.context.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.moveToNext()) {
                val idColumn = cursor.getColumnIndex(MediaStore.Downloads._ID)
                val nameColumn =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME))
                val contentUri = ContentUris.withAppendedId(
                    uri,
                    cursor.getLong(idColumn)
                )

                fileUri = contentUri
                Log.d("TEST_MD", "ID: ${cursor.getLong(idColumn)} Name: $nameColumn")
            }
        }

        if (fileUri == null) {
            // if the file has not exists
            val values = ContentValues()
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            values.put(MediaStore.Downloads.MIME_TYPE, "image/jpeg")
            // A null subDir puts the new entry directly in Downloads; otherwise it goes into that
            // subfolder.
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + (if (subDir == null) "" else File.separator + subDir))

            fileUri = ApplicationContext.context.contentResolver.insert(uri, values)
        }
        // fileUri!! throws NullPointerException when insert returned null; the returned stream
        // closes the descriptor when it is closed.
        val pFDescriptor = ApplicationContext.context.contentResolver.openFileDescriptor(fileUri!!, "w")
        val fDescripto = pFDescriptor!!.getFileDescriptor()
        return ParcelFileDescriptor.AutoCloseOutputStream(pFDescriptor)
    } else {
        // A null subDir drops that segment, e.g. fileName "cat" gives Downloads/cat.jpg.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + (if (subDir == null) "" else "/" + subDir) + "/" + fileName + ".jpg"
        var tmpFile : File? = null
        try {
            Log.d("DeviceUtil", "local devicecode path " + path)
            // A failure to create the file is printed and then rethrown, so callers still get the
            // original exception.
            tmpFile = FileUtil.createFile(path)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        // Opened in append mode, so new bytes go after whatever a file with that name already
        // holds.
        return FileOutputStream(tmpFile, true)
    }
}

@Throws(FileNotFoundException::class)
fun getSaveToMediaOutputStream(fileName: String, subDir: String?): FileOutputStream {
    var uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME)
    val selection = "${MediaStore.Images.Media.DISPLAY_NAME}=?"
    var selectionArgs = arrayOf(fileName + ".jpg")

    var fileUri: Uri? = null
    ApplicationContext.context.contentResolver.query(
        uri,
        projection,
        selection,
        selectionArgs,
        null
    )?.use { cursor ->
        if (cursor.moveToNext()) {
            val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val nameColumn =
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
            val contentUri = ContentUris.withAppendedId(
                uri,
                cursor.getLong(idColumn)
            )
            Log.d("TEST_MD", "ID: ${cursor.getLong(idColumn)} Name: $nameColumn")

            fileUri = contentUri
        }
    }

    // A new entry is inserted only when no image with that name exists, under Pictures/subDir from
    // Android 10 on.
    if (fileUri == null) {
        // if the file has not exists
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + (if (subDir == null) "" else "/" + subDir))
        }

        fileUri = ApplicationContext.context.contentResolver.insert(uri, values)
    }

    // As in the Downloads writer, a null insert result makes fileUri!! throw, and the stream owns
    // the descriptor.
    val pFDescriptor = ApplicationContext.context.contentResolver.openFileDescriptor(fileUri!!, "w")
    val fDescripto = pFDescriptor!!.getFileDescriptor()
    return ParcelFileDescriptor.AutoCloseOutputStream(pFDescriptor)
}

/**
 * Cuts at the last dot anywhere in the string, e.g. "a/b.png" gives "png" and "readme" gives
 * "readme"; unlike getFileExt(), a dot in a folder counts, so "a.b/c" gives "b/c".
 */
val String.fileExt: String
get() {
     this.lastIndexOf(".").takeIf { it > -1 }?.let {
        return this.substring(it + 1)
    }
    return this
}

/**
 * A string with no "/" is returned whole.
 */
val String.fileName: String
get() {
    this.lastIndexOf("/").takeIf { it > -1 }?.let {
        return this.substring(it + 1)
    }
    return this
}

/**
 * Cuts at the last dot anywhere, e.g. "a/b.zip" gives "a/b" but "a.b/c" gives "a".
 */
val String.deleteFileExt: String
get() {
    this.lastIndexOf(".").takeIf { it > -1 }?.let {
        return this.substring(0, it)
    }
    return this
}

/**
 * Cuts at the last slash, so "a/b/c" gives "a/b", "a/b/" gives "a/b" and "abc" stays "abc"; the
 * function form trims trailing slashes first and gives "" when there is no slash.
 */
val String.deletePathLastComponet: String
get() {
    this.lastIndexOf("/").takeIf { it > -1 }?.let {
        return this.substring(0, it)
    }
    return this
}

fun String.appendPathComponet(pathComponet: String?): String {
    // A null or empty component leaves the receiver unchanged.
    if (pathComponet.isNullOrEmpty()) {
        return this
    }

    var string = this
    // A slash is added only when neither side has one at the join, e.g. "a" + "b" gives "a/b", but
    // "a/" + "/b" keeps both and gives "a//b". An empty receiver with a non-empty component throws
    // StringIndexOutOfBoundsException at this[-1].
    string += if (pathComponet[0] != '/' && this[this.length - 1] != '/') "/$pathComponet" else pathComponet
    return string
}

fun String.appendPathComponets(vararg pathComponets: String): String {
    when {
        pathComponets.isNotEmpty() -> {
            // Components are joined left to right first and the result is then appended, e.g.
            // "root".appendPathComponets("a", "b/") gives "root/a/b/"; empty components are
            // skipped along the way.
            var pathComponet = pathComponets[0]

            for (i in 1..pathComponets.lastIndex) {
                pathComponet = pathComponet.appendPathComponet(pathComponets[i])
            }

            return this.appendPathComponet(pathComponet)
        }
        else -> throw UnsupportedOperationException("Empty array can't be reduced.")
    }
}

// if file extension is "." - starting , returen with ext append direct whith out '.' as a separator
fun String.appendFileExt(ext : String) : String {
    // Both "png" and ".png" turn "a" into "a.png"; an empty ext throws
    // StringIndexOutOfBoundsException here.
    if (ext[0] == '.') {
        return this + ext
    }

    return "$this.$ext"
}

/** The last path component, e.g. "a/b/c.png" gives "c.png". */
@JvmName("fileNameOf")
fun String.getFileName(): String = substringAfterLast('/')

/** The text after the file name's last dot, without the dot, or "" when there is none. */
@JvmName("fileExtOf")
fun String.getFileExt(): String = getFileName().substringAfterLast('.', "")

/** The path without its file name's extension, e.g. "a/b.zip" gives "a/b". */
fun String.deleteFileExt(): String {
    // The extension is taken only from the last component, so "a.b/c" and "a/b." come back
    // unchanged; dropping ext.length + 1 also removes the dot.
    val ext = substringAfterLast('/').substringAfterLast('.', "")
    return if (ext.isEmpty()) this else dropLast(ext.length + 1)
}

/** The path without its last component, e.g. "a/b/c" gives "a/b". */
fun String.deletePathLastComponet(): String = trimEnd('/').substringBeforeLast('/', "")

/** The same functions called with the path as their first argument. */
@JvmName("appendPathComponetOf")
fun appendPathComponet(path: String, pathComponet: String?) = path.appendPathComponet(pathComponet)

/**
 * Each wrapper needs its own JVM name, because an extension compiles to a static method taking the
 * receiver first, which would give it the same signature as the wrapper.
 */
@JvmName("appendPathComponetsOf")
fun appendPathComponets(path: String, vararg pathComponets: String) = path.appendPathComponets(*pathComponets)

@JvmName("appendFileExtOf")
fun appendFileExt(path: String, ext: String) = path.appendFileExt(ext)
