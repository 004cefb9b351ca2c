/*
 * Shows a long denied-permission toast via App.instance, set only once App.onCreate runs.
 */
package app.diesel.easykeys.activities

import android.widget.Toast
import app.diesel.easykeys.App
import app.diesel.easykeys.R

object PermissionDeniedNotifier {
    fun notifyDenied() {
        Toast.makeText(App.instance, R.string.permission_denied, Toast.LENGTH_LONG).show()
    }
}
