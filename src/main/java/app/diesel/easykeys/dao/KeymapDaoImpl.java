package app.diesel.easykeys.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.diesel.easykeys.data.Keymap;
import app.diesel.easykeys.data.KeymapType;

import e.b.k.r;
import e.q.g_2;
import e.q.j_2;
import e.q.l;
import e.q.m;
import e.s.a.f.f_2;

import i.n.c.h_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds Keymap fields to SQL statements and turns Keymap rows back into Keymap objects.
 */
public final class KeymapDaoImpl implements KeymapDao {
  public final j_2 __db;

  public final e.q.d_2<Keymap> __insertionAdapterOfKeymap;

  public final e.q.c<Keymap> __deletionAdapterOfKeymap;

  public final KeymapTypeConverter __keymapTypeConverter = new KeymapTypeConverter();

  public KeymapDaoImpl(j_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeymap = new e.q.d_2(__db) {
      @Override
      public String b() {
        // OR REPLACE on the keyCode primary key makes insert an upsert: a keymap for an existing
        // key overwrites that row's dataJson, type and time.
        return "INSERT OR REPLACE INTO `Keymap` (`dataJson`,`keyCode`,`type`,`time`) VALUES (?,?,?,?)";
      }

      @Override
      public void d(f_2 stmt, Object value) {
        Keymap _entity = (Keymap)value;
        // dataJson is the only nullable column, so a null is bound as SQL NULL.
        if (_entity.dataJson == null) {
          stmt.e.bindNull(1);
        } else {
          stmt.e.bindString(1, _entity.dataJson);
        }
        stmt.e.bindLong(2, _entity.keyCode);
        KeymapType _type = _entity.type;
        if (__keymapTypeConverter == null) {
          throw null;
        }
        if (_type == null) {
          h_2.f("source");
          throw null;
        }
        // The type is stored as the enum constant's name. Renaming a KeymapType constant makes old
        // rows fail on read, because valueOf throws for an unknown name.
        String _tmp = _type.name();
        if (_tmp == null) {
          stmt.e.bindNull(3);
        } else {
          stmt.e.bindString(3, _tmp);
        }
        stmt.e.bindLong(4, _entity.time);
      }
    };
    this.__deletionAdapterOfKeymap = new e.q.c(__db) {
      @Override
      public String b() {
        // Rows are matched on keyCode alone; the passed keymap's other fields play no part.
        return "DELETE FROM `Keymap` WHERE `keyCode` = ?";
      }

      @Override
      public void d(f_2 stmt, Object value) {
        Keymap _entity = (Keymap)value;
        stmt.e.bindLong(1, _entity.keyCode);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
  }

  @Override
  public void delete(Keymap keymaps) {
    this.__db.b();
    this.__db.c();
    try {
      e.q.c<Keymap> _adapter = this.__deletionAdapterOfKeymap;
      f_2 _stmt = _adapter.a();
      try {
        _adapter.d(_stmt, keymaps);
        _stmt.f.executeUpdateDelete();
      } catch (Throwable _error) {
        _adapter.c(_stmt);
        throw _error;
      }
      if (_stmt == _adapter.c) {
        _adapter.a.set(false);
      }
      this.__db.j();
    } finally {
      this.__db.f();
    }
  }

  @Override
  public LiveData<List<Keymap>> getKeymapsLiveData() {
    // Rows come oldest first by time. getKeymapsFlow has no ORDER BY, so SQL gives its rows no
    // defined order.
    final l _statement = l.c("SELECT * FROM Keymap ORDER BY time ASC", 0);
    e.q.h_2 _tracker = __db.e_3;
    String[] _tableNames = {"Keymap"};
    Callable<List<Keymap>> _callable = new Callable<List<Keymap>>() {
      public List<Keymap> call() throws Exception {
        Cursor _cursor = e.q.r.b.a(__db, _statement, false, null);
        try {
          int _cursorIndexOfDataJson = r.d0(_cursor, "dataJson");
          int _cursorIndexOfKeyCode = r.d0(_cursor, "keyCode");
          int _cursorIndexOfType = r.d0(_cursor, "type");
          int _cursorIndexOfTime = r.d0(_cursor, "time");
          // The row count is known up front, so the list is sized once.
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
              h_2.f("name");
              throw null;
            }
            // Throws IllegalArgumentException if the stored text is not the name of a KeymapType
            // constant.
            _tmpType = KeymapType.valueOf(_tmp);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            // The constructor takes only key code, type and time, so dataJson is assigned
            // afterwards and may be null.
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
        _statement.d();
      }
    };
    g_2 _container = _tracker.i;
    String[] _resolvedTableNames = _tracker.d(_tableNames);
    for (String _tableName : _resolvedTableNames) {
      // Every table name must be known here or an IllegalArgumentException is thrown. Lowercasing
      // with Locale.US keeps the lookup the same whatever the device locale.
      if (!_tracker.a_3.containsKey(_tableName.toLowerCase(Locale.US))) {
        throw new IllegalArgumentException(g.a.a.a.a.c("There is no table with name ", _tableName));
      }
    }
    if (_container == null) {
      throw null;
    }
    return new m<>(_container.b, _container, false, _callable, _resolvedTableNames);
  }

  @Override
  public d.a.c2.a<List<Keymap>> getKeymapsFlow() {
    // Same row mapping as getKeymapsLiveData, but unordered.
    final l _statement = l.c("SELECT * FROM Keymap", 0);
    j_2 _db = this.__db;
    String[] _tableNames = {"Keymap"};
    Callable<List<Keymap>> _callable = new Callable<List<Keymap>>() {
      public List<Keymap> call() throws Exception {
        Cursor _cursor = e.q.r.b.a(__db, _statement, false, null);
        try {
          int _cursorIndexOfDataJson = r.d0(_cursor, "dataJson");
          int _cursorIndexOfKeyCode = r.d0(_cursor, "keyCode");
          int _cursorIndexOfType = r.d0(_cursor, "type");
          int _cursorIndexOfTime = r.d0(_cursor, "time");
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
              h_2.f("name");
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
        _statement.d();
      }
    };
    if (_db == null) {
      h_2.f("db");
      throw null;
    }
    e.q.a _flowBlock = new e.q.a(_tableNames, false, _db, _callable, null);
    return new d.a.c2.c<>(_flowBlock);
  }

  @Override
  public void insert(Keymap keymaps) {
    this.__db.b();
    this.__db.c();
    try {
      e.q.d_2<Keymap> _adapter = this.__insertionAdapterOfKeymap;
      f_2 _stmt = _adapter.a();
      try {
        _adapter.d(_stmt, keymaps);
        _stmt.f.executeInsert();
      } catch (Throwable _error) {
        _adapter.c(_stmt);
        throw _error;
      }
      if (_stmt == _adapter.c) {
        _adapter.a.set(false);
      }
      this.__db.j();
    } finally {
      this.__db.f();
    }
  }
}
