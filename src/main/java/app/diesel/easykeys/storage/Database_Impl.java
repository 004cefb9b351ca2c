/*
 * Opens the keymap database through RoomOpenHelper, which is given KeymapDatabaseCallback with
 * version 1, and observes changes to the single Keymap table. keymapDao builds one KeymapDaoImpl
 * on first use and returns that same object afterwards. clearAllTables empties the Keymap table
 * inside a transaction.
 */
package app.diesel.easykeys.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.diesel.easykeys.dao.KeymapDao;
import app.diesel.easykeys.dao.KeymapDaoImpl;
import app.diesel.easykeys.dao.KeymapDatabaseCallback;

import java.util.HashMap;
import java.util.Set;

/**
 * Room's implementation of Database, found by Room under this name. The schema is created and
 * checked by KeymapDatabaseCallback.
 */
public final class Database_Impl extends Database {
    /**
     * volatile, so a thread that skips the lock sees a fully built DAO; with the second null check
     * inside the lock, only one is made.
     */
    private volatile KeymapDao _keymapDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper compares this identity string with the one stored in an existing database
        // file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
                new KeymapDatabaseCallback(this, 1), "6e5f47d956322d913c8a258e9d360449");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty maps mean no shadow tables and no views; only Keymap is observed.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Keymap");
    }

    /**
     * Called by KeymapDatabaseCallback when the database opens: marks it open and starts the
     * invalidation tracker, so LiveData and Flow queries refresh after each change.
     */
    public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed, as App's builder
        // does.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // transaction back.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Keymap`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public KeymapDao keymapDao() {
        if (_keymapDao == null) {
            synchronized (this) {
                if (_keymapDao == null) {
                    _keymapDao = new KeymapDaoImpl(this);
                }
            }
        }
        return _keymapDao;
    }
}
