package app.diesel.easykeys.activities

import android.content.Intent
import android.view.View

/**
 * The listener must be given a MainActivity, or the cast fails on click.
 */
class ActionClickListener(
    private val action: Int,
    private val activity: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> MainActivity.openAccessibilitySettings(activity as MainActivity)
            1 -> (activity as MainActivity).startActivity(Intent(activity, BixbySettingsActivity::class.java))
            else -> throw NullPointerException()
        }
    }

}
