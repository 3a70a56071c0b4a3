/*
 * Creates the schema of a snoop log database when greenDAO's open helper first creates the file.
 * onCreate wraps the raw database in SQLiteMaster and builds a single log table, which SnoopDB
 * later fills through the same kind of wrapper.
 */
package com.ixrenix.apaas.servicese.snoop.snoopdb

import android.content.Context
import com.ixrenix.apaas.utils.sqlite.ModifyTableType
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster
import com.ixrenix.apaas.utils.sqlite.TableColumn
import com.ixrenix.apaas.utils.sqlite.isTableExist
import com.ixrenix.apaas.utils.sqlite.modifyTable
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseOpenHelper

class SnoopDBOpenHelper(context: Context, name: String, version: Int): DatabaseOpenHelper(context, name, version) {

    override fun onCreate(db: Database?) {
        // The base class's creation step runs first, even when db turns out to be null.
        super.onCreate(db)
        db ?: return
        val sqLiteMaster = SQLiteMaster(db)
        if (sqLiteMaster.isTableExist(databaseName)) return
        // Builds the log table with twelve TEXT columns, id first; the helper is opened at version
        // 1 and defines no upgrade step here, so changing this list affects only newly created
        // files.
        sqLiteMaster.modifyTable("log", arrayOf(
            TableColumn("id", TableColumn.Type.TEXT, true, false, null),
            TableColumn("pid", TableColumn.Type.TEXT, false, false, null),
            TableColumn("uuid", TableColumn.Type.TEXT, false, false, null),
            TableColumn("tenant", TableColumn.Type.TEXT, false, false, null),
            TableColumn("position", TableColumn.Type.TEXT, false, false, null),
            TableColumn("account", TableColumn.Type.TEXT, false, false, null),
            TableColumn("systemVer", TableColumn.Type.TEXT, false, false, null),
            TableColumn("deviceInfo", TableColumn.Type.TEXT, false, false, null),
            TableColumn("clientVer", TableColumn.Type.TEXT, false, false, null),
            TableColumn("contentType", TableColumn.Type.TEXT, false, false, null),
            TableColumn("content", TableColumn.Type.TEXT, false, false, null),
            TableColumn("callStack", TableColumn.Type.TEXT, false, false, null)
        ), ModifyTableType.CREATE)
    }
}
