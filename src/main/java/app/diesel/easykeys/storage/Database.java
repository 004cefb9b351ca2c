package app.diesel.easykeys.storage;

import androidx.room.RoomDatabase;

import app.diesel.easykeys.dao.KeymapDao;

/**
 * The app's Room database: one table of keymaps.
 */
public abstract class Database extends RoomDatabase {
    public abstract KeymapDao keymapDao();
}
