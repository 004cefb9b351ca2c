package app.keymap.apps

import app.diesel.easykeys.activities.AppsActivity
import app.diesel.easykeys.data.AppInfo
import app.diesel.easykeys.data.Keymap
import app.diesel.easykeys.data.KeymapType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppKeymapSaver(
    private val provider: AppsActivity,
    private val appInfo: AppInfo,
) {
    /**
     * Builds an APP keymap keyed by the activity's keyCode, timestamped now, and stores it before
     * closing the screen.
     */
    suspend fun invokeSuspend() {
        val dao = provider.viewModel.value
        val keymap = Keymap(provider.keyCode, KeymapType.APP, System.currentTimeMillis())
        keymap.setAppInfo(appInfo)
        dao.insert(keymap)
        // Set before finish so the caller receives result code 10.
        provider.setResult(10)
        // finish() is called on the main thread because this suspend function may be resumed on
        // another dispatcher.
        withContext(Dispatchers.Main) {
            provider.finish()
        }
    }
}
