/*
 * Opens a named, versioned database through greenDAO's DatabaseOpenHelper; the second constructor
 * also applies the given SQLiteDatabase.OpenParams during construction.
 */
package com.ixrenix.smart.engine.web.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.greenrobot.greendao.database.DatabaseOpenHelper

class SpuDbOpenHelper : DatabaseOpenHelper {

    constructor(context: Context, name: String, version: Int) : super(context, name, version);
    constructor(context: Context, name: String, version: Int, openParams: SQLiteDatabase.OpenParams) : super(context, name, version) {
        setOpenParams(openParams)
    }
}
