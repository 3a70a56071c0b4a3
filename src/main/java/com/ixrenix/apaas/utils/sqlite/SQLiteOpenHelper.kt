/*
 * Extends greenDAO's DatabaseOpenHelper with a constructor that also applies Android
 * SQLiteDatabase.OpenParams; the other constructor passes context, name and version straight
 * through.
 */
package com.ixrenix.apaas.utils.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.greenrobot.greendao.database.DatabaseOpenHelper

open class SQLiteOpenHelper : DatabaseOpenHelper {

    constructor(
        context: Context,
        name: String,
        version: Int,
    ) : super(context, name, version)

    constructor(
        context: Context,
        name: String,
        version: Int,
        openParams : SQLiteDatabase.OpenParams
    ) : super(context, name, version) {
        // Open parameters affect only databases opened after this call.
        this.setOpenParams(openParams)
    }
}
