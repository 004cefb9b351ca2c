package app.diesel.easykeys.apps

import app.diesel.easykeys.activities.AppsActivity
import app.diesel.easykeys.data.AppInfo
import app.keymap.apps.AppKeymapSaver
import kotlinx.coroutines.launch

/**
 * A tapped app is stored for the activity's key.
 */
class AppInfoSource(private val activity: AppsActivity) : (AppInfo) -> Unit {
    override fun invoke(appInfo: AppInfo) {
        activity.launch { AppKeymapSaver(activity, appInfo).save() }
    }
}
