package app.keymap.apps

import android.view.View
import app.diesel.easykeys.R
import app.diesel.easykeys.activities.MainActivity

/**
 * Tells that the service is off and offers the accessibility settings.
 */
class ServiceNotStartedListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.showConfirmDialog(R.string.service_not_started_dialog, {}) {
            MainActivity.openAccessibilitySettings(activity)
        }
    }
}
