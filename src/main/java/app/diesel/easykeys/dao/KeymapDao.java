package app.diesel.easykeys.dao;

import androidx.lifecycle.LiveData;

import app.diesel.easykeys.data.Keymap;

import java.util.List;

/**
 * Stored keymaps, one row per keyCode.
 */
public interface KeymapDao {
  void delete(Keymap keymap);

  LiveData<List<Keymap>> getKeymapsLiveData();

  d.a.c2.a<List<Keymap>> getKeymapsFlow();

  void insert(Keymap keymap);
}
