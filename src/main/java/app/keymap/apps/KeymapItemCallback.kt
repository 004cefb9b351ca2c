package app.keymap.apps

import app.diesel.easykeys.activities.MainActivity
import app.diesel.easykeys.adapter.KeymapAction
import app.diesel.easykeys.data.Keymap

/**
 * Remove deletes the row's keymap; edit opens the action popup for its key.
 */
class KeymapItemCallback(private val activity: MainActivity) : (Keymap, KeymapAction) -> Unit {
    override fun invoke(keymap: Keymap, action: KeymapAction) {
        when (action) {
            KeymapAction.REMOVE -> activity.database.keymapDao().delete(keymap)
            KeymapAction.EDIT -> activity.showPopup(keymap.keyCode)
        }
    }
}
