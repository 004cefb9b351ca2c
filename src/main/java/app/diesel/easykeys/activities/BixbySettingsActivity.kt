package app.diesel.easykeys.activities

import android.Manifest
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.diesel.easykeys.R
import app.ui.common.BaseActivity

/**
 * Tells how to grant READ_LOGS, which InterceptService needs to read the Bixby key (code 1082)
 * from the log, and whether it is granted.
 */
class BixbySettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_bixby_settings

    override fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupToolbar(R.string.bixby_settings, true)
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tvPermission).setText(
            if (hasPermission(Manifest.permission.READ_LOGS)) R.string.read_logs_granted else R.string.read_logs_not_granted
        )
    }
}
