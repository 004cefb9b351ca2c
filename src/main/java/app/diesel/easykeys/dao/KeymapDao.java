/*
 * Declares the Keymap storage operations: single-row insert and delete, clearing all rows, and two
 * observable list queries.
 */
package app.diesel.easykeys.dao;

import androidx.lifecycle.LiveData;

import app.diesel.easykeys.data.Keymap;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface KeymapDao {
  void delete(Keymap keymap);

  LiveData<List<Keymap>> getKeymapsLiveData();

  Flow<List<Keymap>> getKeymapsFlow();

  void insert(Keymap keymap);

  void deleteAll();
}
