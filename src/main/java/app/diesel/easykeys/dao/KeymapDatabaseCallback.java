package app.diesel.easykeys.dao;

import android.database.Cursor;

import app.diesel.easykeys.storage.Database_Impl;

import e.q.k_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates the Keymap table and checks that the table found on disk has exactly the columns,
 * foreign keys and indices this code expects.
 */
public class KeymapDatabaseCallback extends k_2.a {
    public final Database_Impl database;

    public KeymapDatabaseCallback(Database_Impl database, int version) {
        super(version);
        this.database = database;
    }

    // Creates the Keymap table and records the schema identity hash.
    @Override
    public void a(e.s.a.b db) {
        ((e.s.a.f.a)db).e.execSQL("CREATE TABLE IF NOT EXISTS `Keymap` (`dataJson` TEXT, `keyCode` INTEGER NOT NULL, `type` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`keyCode`))");
        e.s.a.f.a frameworkDb = (e.s.a.f.a)db;
        frameworkDb.e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The id is the primary key, so INSERT OR REPLACE keeps a single row and running creation
        // again overwrites the stored hash.
        frameworkDb.e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \'6e5f47d956322d913c8a258e9d360449\')");
    }

    // Compares the Keymap table found on disk with the expected schema.
    @Override
    public k_2.b b(e.s.a.b db) {
        // These entries must mirror the CREATE statement: keyCode is the only primary-key column
        // and dataJson the only nullable one. A change on one side alone makes every check fail.
        HashMap expectedColumns = new HashMap(4);
        expectedColumns.put("dataJson", new e.q.r.c.a("dataJson", "TEXT", false, 0, null, 1));
        expectedColumns.put("keyCode", new e.q.r.c.a("keyCode", "INTEGER", true, 1, null, 1));
        expectedColumns.put("type", new e.q.r.c.a("type", "TEXT", true, 0, null, 1));
        expectedColumns.put("time", new e.q.r.c.a("time", "INTEGER", true, 0, null, 1));
        HashSet expectedForeignKeys = new HashSet(0);
        HashSet expectedIndices = new HashSet(0);
        e.q.r.c expected = new e.q.r.c("Keymap", expectedColumns, expectedForeignKeys, expectedIndices);
        e.s.a.f.a frameworkDb = (e.s.a.f.a)db;
        Cursor columnCursor = frameworkDb.c(new e.s.a.a("PRAGMA table_info(`Keymap`)"));
        HashMap foundColumns = new HashMap();
        try {
            if(columnCursor.getColumnCount() > 0) {
                int nameIndex = columnCursor.getColumnIndex("name");
                int typeIndex = columnCursor.getColumnIndex("type");
                int notNullIndex = columnCursor.getColumnIndex("notnull");
                int pkIndex = columnCursor.getColumnIndex("pk");
                int defaultValueIndex = columnCursor.getColumnIndex("dflt_value");
                while(columnCursor.moveToNext()) {
                    String name = columnCursor.getString(nameIndex);
                    foundColumns.put(name, new e.q.r.c.a(name, columnCursor.getString(typeIndex), columnCursor.getInt(notNullIndex) != 0, columnCursor.getInt(pkIndex), columnCursor.getString(defaultValueIndex), 2));
                }
            }
        }
        finally {
            columnCursor.close();
        }
        HashSet foundForeignKeys = new HashSet();
        Cursor foreignKeyCursor = frameworkDb.c(new e.s.a.a("PRAGMA foreign_key_list(`Keymap`)"));
        try {
            int idIndex = foreignKeyCursor.getColumnIndex("id");
            int seqIndex = foreignKeyCursor.getColumnIndex("seq");
            int tableIndex = foreignKeyCursor.getColumnIndex("table");
            int onDeleteIndex = foreignKeyCursor.getColumnIndex("on_delete");
            int onUpdateIndex = foreignKeyCursor.getColumnIndex("on_update");
            List foreignKeyColumns = e.q.r.c.a(foreignKeyCursor);
            int count = foreignKeyCursor.getCount();
            for(int position = 0; position < count; ++position) {
                foreignKeyCursor.moveToPosition(position);
                // A multi-column foreign key spans several rows that share one id. Taking only seq
                // 0 adds each key once, with all its columns collected by matching that id.
                if(foreignKeyCursor.getInt(seqIndex) == 0) {
                    int id = foreignKeyCursor.getInt(idIndex);
                    ArrayList fromColumns = new ArrayList();
                    ArrayList toColumns = new ArrayList();
                    for(Object item: foreignKeyColumns) {
                        if(((e.q.r.c.c_2)item).e == id) {
                            fromColumns.add(((e.q.r.c.c_2)item).g);
                            toColumns.add(((e.q.r.c.c_2)item).h);
                        }
                    }
                    foundForeignKeys.add(new e.q.r.c.b(foreignKeyCursor.getString(tableIndex), foreignKeyCursor.getString(onDeleteIndex), foreignKeyCursor.getString(onUpdateIndex), fromColumns, toColumns));
                }
            }
        }
        finally {
            foreignKeyCursor.close();
        }
        Cursor indexCursor = frameworkDb.c(new e.s.a.a("PRAGMA index_list(`Keymap`)"));
        HashSet foundIndices = null;
        try {
            int indexNameIndex = indexCursor.getColumnIndex("name");
            int originIndex = indexCursor.getColumnIndex("origin");
            int uniqueIndex = indexCursor.getColumnIndex("unique");
            if(indexNameIndex != -1 && originIndex != -1 && uniqueIndex != -1) {
                foundIndices = new HashSet();
                while(indexCursor.moveToNext()) {
                    // Only indices made by CREATE INDEX (origin "c") are compared. Those behind
                    // the primary key or UNIQUE constraints are skipped.
                    if("c".equals(indexCursor.getString(originIndex))) {
                        e.q.r.c.d_2 index = e.q.r.c.b(frameworkDb, indexCursor.getString(indexNameIndex), indexCursor.getInt(uniqueIndex) == 1);
                        if(index == null) {
                            // An unreadable index invalidates the whole index set.
                            foundIndices = null;
                            break;
                        }
                        foundIndices.add(index);
                    }
                }
            }
        }
        finally {
            indexCursor.close();
        }
        e.q.r.c found = new e.q.r.c("Keymap", foundColumns, foundForeignKeys, foundIndices);
        // On a mismatch, both schemas are put in the message so the difference can be read
        // directly.
        return expected.equals(found) ? new k_2.b(true, null) : new k_2.b(false, "Keymap(app.diesel.easykeys.data.Keymap).\n Expected:\n" + expected + "\n Found:\n" + found);
    }
}
