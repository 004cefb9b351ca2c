/*
 * Supplies Room's open helper with the Keymap schema and with what to do when the database opens.
 * Room calls createAllTables for a new file, onValidateSchema to check an existing file against
 * the expected columns, and dropAllTables to discard the schema. onOpen hands the opened database
 * back to the owning Database_Impl.
 */
package app.diesel.easykeys.dao;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.diesel.easykeys.storage.Database_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class KeymapDatabaseCallback extends RoomOpenHelper.Delegate {
    public final Database_Impl database;

    /**
     * The version goes to Room's delegate, which compares it with the version stored in the file
     * to choose between creating the schema and migrating it.
     */
    public KeymapDatabaseCallback(Database_Impl database, int version) {
        super(version);
        this.database = database;
    }

    // Creates the Keymap table and records the schema identity hash.
    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Keymap` (`dataJson` TEXT, `keyCode` INTEGER NOT NULL, `type` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`keyCode`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the identity hash that Room compares against its expected hash on later
        // opens to detect a schema that no longer matches.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \'6e5f47d956322d913c8a258e9d360449\')");
    }

    // Compares the Keymap table found on disk with the expected schema.
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap expectedColumns = new HashMap(4);
        expectedColumns.put("dataJson", new TableInfo.Column("dataJson", "TEXT", false, 0, null, 1));
        // keyCode is the only column with primary-key position 1, which makes it the sole key;
        // every other column uses 0.
        expectedColumns.put("keyCode", new TableInfo.Column("keyCode", "INTEGER", true, 1, null, 1));
        expectedColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        expectedColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        HashSet expectedForeignKeys = new HashSet(0);
        HashSet expectedIndices = new HashSet(0);
        TableInfo expected = new TableInfo("Keymap", expectedColumns, expectedForeignKeys, expectedIndices);
        // Reads the table as it actually exists in the opened file, so the comparison reflects
        // what is on disk.
        TableInfo found = TableInfo.read(db, "Keymap");
        // Any difference in a column's name, type, nullability or key position fails validation,
        // and the message prints both table descriptions.
        return expected.equals(found) ? new RoomOpenHelper.ValidationResult(true, null) : new RoomOpenHelper.ValidationResult(false, "Keymap(app.diesel.easykeys.data.Keymap).\n Expected:\n" + expected + "\n Found:\n" + found);
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the Keymap table; the room_master_table row is left as it is.
        db.execSQL("DROP TABLE IF EXISTS `Keymap`");
    }

    /**
     * No extra setup runs after table creation beyond what createAllTables already did.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    // Marks the database open and starts its invalidation tracker.
    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        database.onOpen(db);
    }
}
