/*
 * Serves developer tooling with access to this app's local files and SQLite databases: browsing,
 * uploading, downloading, deleting and previewing files, plus listing, inspecting, querying and
 * modifying databases. Most methods read a loosely typed params map with safe casts and fall back
 * to empty strings. Each database method opens its own connection through openSQLiteMaster and
 * closes it in finally, so no connection outlives a call. Directory downloads are zipped
 * recursively by zipDir into cacheDir, read into memory, and the temporary zip is then deleted.
 */
package com.ixrenix.apaas.servicese.developer.api

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.developer.bean.FileDirInfo
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.greenrobot.greendao.database.StandardDatabase

class APIController {

    //登录
    fun login(): Map<String, Any?> {
        // Missing tenant fields become empty strings, so the map never holds null values.
        return mapOf(
            "filePrefix" to BizContext.bizUserPath,
            "tenantCode" to (UserInfo.tenant?.code ?: ""),
            "tenantName" to (UserInfo.tenant?.name ?: "")
        )
    }

    //查询本地文件或目录，查询当前登录用户的相关目录
    fun listLocalFileOrDir(params: Map<String, Any?>): List<FileDirInfo> {
        val parent = params["parentPath"] as? String
        if (!parent.isNullOrEmpty()) {
            // listFiles is null for a missing or non-directory path, which yields an empty list;
            // directories sort first, then by name, e.g. b.txt, a/, a.txt gives a/, a.txt, b.txt.
            return (File(parent).listFiles()?.map { f ->
                FileDirInfo(
                    if (f.isFile) "file" else "dir", f.name, f.length(), f.absolutePath
                )
            } ?: emptyList()).sortedWith(
                compareThen(
                    compareBy { if (it.type == "dir") 0 else 1 },
                    compareBy { it.name }
                ),
            )
        }
        // Without parentPath, returns up to three root entries, each added only if present: the
        // user root, the external files directory labelled "image", and shared_prefs; their sizes
        // are reported as 0.
        val c = ApplicationContext.context
        return buildList {
            val userRoot = BizContext.bizUserPath
            if (userRoot.isNotEmpty()) {
                File(userRoot).takeIf { it.exists() }
                    ?.let { add(FileDirInfo("dir", it.name, 0L, it.absolutePath)) }
            }
            c.getExternalFilesDir(null)
                ?.let { add(FileDirInfo("dir", "image", 0L, it.absolutePath)) }
            File(c.dataDir, "shared_prefs").takeIf { it.exists() }
                ?.let { add(FileDirInfo("dir", "shared_prefs", 0L, it.absolutePath)) }
        }
    }

    //上传本地文件
    suspend fun uploadFileContent(filePath: String, content: ByteArray): FileDirInfo {
        // Length and path are read back from disk after writing, so they reflect the file as
        // stored.
        FileUtil.writeFile(filePath, ByteArrayInputStream(content))
        val f = File(filePath)
        return FileDirInfo("file", f.name, f.length(), f.absolutePath)
    }

    //下载本地文件或目录
    @Throws(IOException::class)
    suspend fun downloadFileOrDir(params: Map<String, Any?>): ByteArray {
        val type = params["type"] as? String ?: ""
        val path = params["path"] as? String ?: ""
        return if (type == "dir") {
            val dirFile = File(path)
            // The zip is named after the directory, e.g. /x/logs becomes cacheDir/logs.zip.
            val zipFilePath = ApplicationContext.context.cacheDir.absolutePath.appendPathComponet(
                dirFile.name + ".zip"
            )
            // Removes any leftover zip from an earlier call before writing a new one.
            File(zipFilePath).takeIf { it.exists() }?.delete()
            // use closes the stream, which finishes the archive before its bytes are read below.
            ZipOutputStream(FileOutputStream(File(zipFilePath))).use { zos ->
                zipDir(dirFile, dirFile.name, zos)
            }
            File(zipFilePath).readBytes().also {
                File(zipFilePath).delete()
            }
        } else {
            // Any type other than "dir", including empty, reads the path as a plain file.
            File(path).readBytes()
        }
    }

    //删除本地文件或目录
    fun deleteLocalFileOrDir(params: Map<String, Any?>): Boolean {
        val type = params["type"] as? String ?: ""
        val path = params["path"] as? String ?: ""
        return when (type) {
            "file" -> {
                FileUtil.deleteFile(path)
            }

            "dir" -> {
                FileUtil.deleteDir(path)
                // Directory deletion is judged by whether the path is gone afterwards.
                !File(path).exists()
            }

            else -> {
                throw IllegalArgumentException("invalid type: $type")
            }
        }
    }

    //文件预览
    @Throws(IOException::class)
    suspend fun reviewFileContent(params: Map<String, Any?>): Map<String, Any?> {
        val filePath = params["filePath"] as? String ?: ""
        val bytes = File(filePath).readBytes()
        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        // mime is always left empty; the caller gets only the Base64 content.
        return mapOf("mime" to "", "base64Content" to base64)
    }

    //查询数据库
    suspend fun listDatabase(): List<Map<String, Any?>> {
        // The file name passed to getDatabasePath only serves to locate the databases directory
        // through its parent.
        val dbPath = ApplicationContext.context.getDatabasePath("placeholder").parent
        // Keeps names containing ".db" or exactly "UserInfoDB", minus side files: app.db is kept,
        // app.db-wal is dropped.
        return File(dbPath).listFiles()?.filter {
            (it.name.contains(".db") || (it.name.equals("UserInfoDB"))) && !it.name.contains(".db-wal") &&
                    !it.name.contains(".db-shm") && !it.name.contains(".db-dwr") && !it.name.contains(".db-compare")
        }?.sortedBy { it.name }?.map { mapOf("name" to it.name) } ?: emptyList()
    }

    //查询数据库表
    @Throws(Exception::class)
    suspend fun listDBTable(params: Map<String, Any?>): List<Map<String, Any?>> {
        val dbName = params["dbName"] as? String
        if (!dbName.isNullOrEmpty()) {
            val master = openSQLiteMaster(dbName)
            try {
                // 转义单引号，避免库名破坏语句
                return master.select("select '${dbName.replace("'", "''")}' as dbName, name as tableName, type from sqlite_master where type = 'table' or type = 'view'")
            } finally {
                master.close()
            }
        }
        return emptyList()
    }

    //查询表结构
    @Throws(Exception::class)
    suspend fun selectDBTableStruct(params: Map<String, Any?>): Map<String, Any?> {
        val dbName = params["dbName"] as? String ?: ""
        val tableName = params["tableName"] as? String ?: ""
        // Returns an empty map rather than throwing when either name is missing.
        if (dbName.isEmpty() || tableName.isEmpty()) return mapOf()
        val master = openSQLiteMaster(dbName)
        val columns = mutableListOf<Map<String, Any?>>()
        try {
            // 转义反引号，避免表名破坏语句
            master.selectEx("PRAGMA table_info(`${tableName.replace("`", "``")}`)") { cursor ->
                cursor.getAllData().forEach { row ->
                    columns.add(
                        mapOf(
                            "name" to row["name"]?.toString(),
                            "type" to row["type"]?.toString(),
                            "isPrimaryKey" to ((row["pk"] as? Number)?.toInt() ?: 0 > 0),
                            "isNotNull" to ((row["notnull"] as? Number)?.toInt() ?: 0 != 0)
                        )
                    )
                }
            }
        } finally {
            master.close()
        }
        return mapOf("name" to tableName, "columns" to columns)
    }

    //查询表数据
    @Throws(Exception::class)
    suspend fun selectDBTableData(params: Map<String, Any?>): List<Map<String, Any?>> {
        val dbName = params["dbName"] as? String ?: ""
        val sql = params["sql"] as? String ?: ""
        val master = openSQLiteMaster(dbName)
        val result = mutableListOf<Map<String, String?>>()
        try {
            // The caller's SQL runs as given; each row maps every column name to its value as a
            // string, with nulls kept as null.
            master.selectEx(sql) { cursor ->
                val header = cursor.columnNames
                cursor.getAllData().forEach { row ->
                    result.add(header.associateWith { row[it]?.toString() })
                }
            }
        } finally {
            master.close()
        }
        return result
    }

    //执行sql
    @Throws(Exception::class)
    suspend fun executeDBSql(params: Map<String, Any?>): Boolean {
        val dbName = params["dbName"] as? String ?: ""
        val sql = params["sql"] as? String ?: ""
        val master = openSQLiteMaster(dbName)
        try {
            master.execSQL(sql)
            // true only means execSQL did not throw; any exception propagates after the connection
            // is closed.
            return true
        } finally {
            master.close()
        }
    }

    //从无密码界面进登录
    suspend fun accountLogin(params: Map<String, Any?>) {
        // Does nothing when no LoginTraceAPI factory has been registered.
        loginTraceHolder.get()?.dummyLogin(params)
    }

    private fun openSQLiteMaster(dbName: String): SQLiteMaster {
        // Flag 0 opens the existing file read-write without creating it, so an unknown database
        // name throws.
        val db = SQLiteDatabase.openDatabase(
            ApplicationContext.context.getDatabasePath(dbName).path, null, 0
        )
        return SQLiteMaster(StandardDatabase(db))
    }

    @Throws(IOException::class)
    private fun zipDir(dirFile: File, zipPath: String, zos: ZipOutputStream) {
        // An unreadable directory adds nothing, and empty directories get no zip entry.
        val listFiles = dirFile.listFiles() ?: return
        for (f in listFiles) {
            // Entry names keep the top directory as prefix, e.g. logs/sub/a.txt.
            val path = "$zipPath/${f.name}"
            if (f.isDirectory) {
                zipDir(f, path, zos)
            } else {
                zos.putNextEntry(ZipEntry(path))
                FileInputStream(f).use { input ->
                    input.copyTo(zos)
                }
                zos.closeEntry()
            }
        }
    }
}

/**
 * Orders by first and uses second only to break ties.
 */
private fun <T> compareThen(
    first: Comparator<T>,
    second: Comparator<T>,
): Comparator<T> {
    return Comparator { o1: T?, o2: T? ->
        val result = first.compare(o1, o2)
        if (result == 0) {
            second.compare(o1, o2)
        } else {
            result
        }
    }
}
