package app.keymap.popup

import app.diesel.easykeys.R
import app.diesel.easykeys.data.Keymap
import app.diesel.easykeys.data.KeymapType
import app.ui.common.BaseActivity

internal class SaveActionJob(
    private val popup: ActionsPopup,
    private val type: KeymapType,
) {
    suspend fun save() {
        // Stores a keymap keyed by the popup's keyCode, with the chosen type.
        popup.keymapDao.value.insert(Keymap(popup.keyCode, type, System.currentTimeMillis()))
        val context = popup.contentView.context
        (context as BaseActivity).showSnackbar(R.string.action_added)
        // Dismissed only after the insert returns and the snackbar is shown.
        popup.dismiss()
    }
}
