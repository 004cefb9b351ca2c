/*
 * Saves an APP-type keymap binding the activity's key code to the chosen app, sets result code 10,
 * then closes the activity.
 */
package app.keymap.apps

import app.diesel.easykeys.activities.AppsActivity
import app.diesel.easykeys.data.AppInfo
import app.diesel.easykeys.data.Keymap
import app.diesel.easykeys.data.KeymapType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppKeymapSaver(
    private val activity: AppsActivity,
    private val appInfo: AppInfo,
) {
    suspend fun save() {
        val dao = activity.keymapDao.value
        val keymap = Keymap(activity.keyCode, KeymapType.APP, System.currentTimeMillis())
        keymap.setAppInfo(appInfo)
        dao.insert(keymap)
        activity.setResult(10)
        // finish() is dispatched to the main thread after the database insert.
        withContext(Dispatchers.Main) {
            activity.finish()
        }
    }
}
