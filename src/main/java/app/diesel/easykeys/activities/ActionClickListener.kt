/*
 * Routes a button click by an integer action code: 0 opens accessibility settings through
 * MainActivity, 1 starts BixbySettingsActivity.
 */
package app.diesel.easykeys.activities

import android.content.Intent
import android.view.View

class ActionClickListener(
    private val action: Int,
    private val activity: MainActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> MainActivity.openAccessibilitySettings(activity)
            1 -> activity.startActivity(Intent(activity, BixbySettingsActivity::class.java))
            else -> throw NullPointerException()
        }
    }

}
