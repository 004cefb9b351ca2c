/*
 * Implements the Keymap storage operations on a Room database, mapping each Keymap to a row of
 * dataJson, keyCode, type and time. The constructor builds one insertion and one deletion adapter
 * that bind a Keymap's fields to prepared SQL. Insert, delete and deleteAll each run inside their
 * own transaction. The two queries share the same row-to-object mapping and return observable
 * results that Room re-runs whenever the Keymap table changes, so observers see a fresh list after
 * writes to that table.
 */
package app.diesel.easykeys.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.diesel.easykeys.data.Keymap;
import app.diesel.easykeys.data.KeymapType;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class KeymapDaoImpl implements KeymapDao {
  /**
   * The database that every statement, transaction and invalidation observer here is bound to.
   */
  public final RoomDatabase __db;

  /**
   * Upsert adapter: keyCode is the primary key, so inserting a Keymap whose keyCode already exists
   * replaces that row; for example, two inserts with keyCode 29 leave one row holding the later
   * values.
   */
  public final EntityInsertionAdapter<Keymap> __insertionAdapterOfKeymap;

  /**
   * Deletes by keyCode alone, so only the passed Keymap's keyCode decides which row goes and its
   * other fields are ignored.
   */
  public final EntityDeletionOrUpdateAdapter<Keymap> __deletionAdapterOfKeymap;

  public final KeymapTypeConverter __keymapTypeConverter = new KeymapTypeConverter();

  public KeymapDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeymap = new EntityInsertionAdapter<Keymap>(__db) {
      @Override
      public String createQuery() {
        // The four placeholders are filled in this column order by the bind indexes 1 to 4 below.
        return "INSERT OR REPLACE INTO `Keymap` (`dataJson`,`keyCode`,`type`,`time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Keymap value) {
        Keymap _entity = value;
        // A null dataJson is stored as SQL NULL, which the nullable dataJson column allows.
        if (_entity.dataJson == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _entity.dataJson);
        }
        stmt.bindLong(2, _entity.keyCode);
        KeymapType _type = _entity.type;
        if (__keymapTypeConverter == null) {
          throw null;
        }
        // A null type makes the bind fail with an exception before anything is written, in line
        // with the NOT NULL type column.
        if (_type == null) {
          Intrinsics.checkNotNullParameter(_type, "source");
          throw null;
        }
        // The type is stored as its enum constant name, which the queries turn back into a
        // KeymapType with valueOf.
        String _tmp = _type.name();
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, _entity.time);
      }
    };
    this.__deletionAdapterOfKeymap = new EntityDeletionOrUpdateAdapter<Keymap>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Keymap` WHERE `keyCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Keymap value) {
        Keymap _entity = value;
        stmt.bindLong(1, _entity.keyCode);
      }
    };
  }

  @Override
  public void delete(Keymap keymaps) {
    // Room rejects this blocking call when it is made from inside a suspending transaction.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      __deletionAdapterOfKeymap.handle(keymaps);
      // Marking success before endTransaction commits the delete; if handle throws, this step is
      // skipped and endTransaction rolls the change back.
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Keymap>> getKeymapsLiveData() {
    // Taken from Room's shared statement pool with zero bind arguments and handed back by the
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Keymap ORDER BY time ASC", 0);
    // Changes to these tables trigger a new run of the query.
    String[] _tableNames = {"Keymap"};
    Callable<List<Keymap>> _callable = new Callable<List<Keymap>>() {
      public List<Keymap> call() throws Exception {
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "dataJson");
          int _cursorIndexOfKeyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "keyCode");
          int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // Sized to the row count, so an empty table yields an empty list rather than null.
          List<Keymap> _result = new ArrayList<Keymap>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Keymap _item;
            final int _tmpKeyCode;
            _tmpKeyCode = _cursor.getInt(_cursorIndexOfKeyCode);
            final KeymapType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            if (__keymapTypeConverter == null) {
              throw null;
            }
            if (_tmp == null) {
              Intrinsics.checkNotNullParameter(_tmp, "name");
              throw null;
            }
            // valueOf throws IllegalArgumentException for a stored name that matches no KeymapType
            // constant, which fails the whole query.
            _tmpType = KeymapType.valueOf(_tmp);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            // The constructor takes only keyCode, type and time, so dataJson is assigned
            // separately right after.
            _item = new Keymap(_tmpKeyCode,_tmpType,_tmpTime);
            final String _tmpDataJson;
            _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
            _item.dataJson = _tmpDataJson;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is returned only when the callable is garbage collected, because the
      // LiveData may run the query again at any time until then.
      public void finalize() {
        _statement.release();
      }
    };
    // Passing false runs the query outside a transaction; the callable runs again each time the
    // Keymap table is invalidated while the LiveData has active observers.
    return __db.getInvalidationTracker().createLiveData(_tableNames, false, _callable);
  }

  @Override
  public Flow<List<Keymap>> getKeymapsFlow() {
    // Unlike the LiveData query, this one has no ORDER BY, so row order is whatever SQLite
    // returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Keymap", 0);
    RoomDatabase _db = this.__db;
    String[] _tableNames = {"Keymap"};
    Callable<List<Keymap>> _callable = new Callable<List<Keymap>>() {
      public List<Keymap> call() throws Exception {
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "dataJson");
          int _cursorIndexOfKeyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "keyCode");
          int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          List<Keymap> _result = new ArrayList<Keymap>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Keymap _item;
            final int _tmpKeyCode;
            _tmpKeyCode = _cursor.getInt(_cursorIndexOfKeyCode);
            final KeymapType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            if (__keymapTypeConverter == null) {
              throw null;
            }
            if (_tmp == null) {
              Intrinsics.checkNotNullParameter(_tmp, "name");
              throw null;
            }
            _tmpType = KeymapType.valueOf(_tmp);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item = new Keymap(_tmpKeyCode,_tmpType,_tmpTime);
            final String _tmpDataJson;
            _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
            _item.dataJson = _tmpDataJson;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      public void finalize() {
        _statement.release();
      }
    };
    if (_db == null) {
      Intrinsics.checkNotNullParameter(_db, "db");
      throw null;
    }
    // The Flow emits the full list again each time the Keymap table changes while it is being
    // collected.
    return CoroutinesRoom.createFlow(_db, false, _tableNames, _callable);
  }

  @Override
  public void insert(Keymap keymaps) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Replaces any existing row with the same keyCode through the adapter's INSERT OR REPLACE.
      __insertionAdapterOfKeymap.insert(keymaps);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Removes every row in one statement and leaves the table itself in place.
      this.__db.compileStatement("DELETE FROM `Keymap`").executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }
}
