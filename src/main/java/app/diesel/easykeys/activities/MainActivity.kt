/*
 * Runs the main screen: it lists stored keymaps, shows whether InterceptService is enabled as an
 * accessibility service, and opens an actions popup when a key event arrives. initViews sets up
 * the toolbar, the service switch, the buttons and a RecyclerView that observes the keymap
 * LiveData. updateServiceSwitch reads secure settings and swaps the click listener on btnAddKeymap
 * to match the service state. Every settings launch in openAccessibilitySettings uses request code
 * 1, so onActivityResult re-checks the service when the user comes back. EventBus delivers events
 * only between onResume and onPause.
 */
package app.diesel.easykeys.activities

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.diesel.easykeys.App
import app.diesel.easykeys.InterceptService
import app.diesel.easykeys.R
import app.diesel.easykeys.data.EventType
import app.diesel.easykeys.data.MessageEvent
import app.diesel.easykeys.storage.Database
import app.diesel.easykeys.adapter.KeymapAdapter
import app.keymap.apps.KeymapItemCallback
import app.keymap.apps.ServiceNotStartedListener
import app.keymap.apps.ServiceStartedListener
import app.ui.common.BaseActivity
import app.keymap.popup.ActionsPopup
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class MainActivity : BaseActivity() {

    /**
     * Holds the last popup from showPopup so that onActivityResult can dismiss it when result code
     * 10 arrives.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Created on first access, which happens in initViews.
     */
    val keymapAdapter: KeymapAdapter by lazy { KeymapAdapter(KeymapItemCallback(this)) }
    val database: Database by lazy { (application as App).getDatabase() }

    override fun getLayoutId(): Int = R.layout.activity_main

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setIcon(R.mipmap.ic_launcher_round)

        updateServiceSwitch()

        // On a television the switch reacts to clicks. Elsewhere, a touch listener opens settings
        // when the finger lifts.
        if (isTelevision(this)) {
            swServiceLauncher.setOnClickListener { openAccessibilitySettings(this) }
        } else {
            // Returning false leaves the touch unconsumed, so the switch still runs its own touch
            // handling.
            swServiceLauncher.setOnTouchListener(View.OnTouchListener { _: View?, event -> if (event.action == MotionEvent.ACTION_UP) { openAccessibilitySettings(this) }
            false
            })
        }

        tvServiceAlert.setOnClickListener(ActionClickListener(0, this))   // OPEN SETTINGS
        btnBixby.setOnClickListener(ActionClickListener(1, this))   // OPEN BIXBY SETTINGS

        // The manufacturer name is lowercased before the search, so "Samsung" becomes "samsung",
        // matches at index 0 and shows the button.
        btnBixby.visibility = if (Build.MANUFACTURER.lowercase(Locale.getDefault()).indexOf("samsung") >= 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = keymapAdapter
        // The observer is bound to this activity's lifecycle. Each emitted list replaces the
        // adapter items and refreshes every row. An empty list shows tvEmpty and hides the list.
        database.keymapDao().getKeymapsLiveData().observe(this, Observer { list ->
            keymapAdapter.items = list
            keymapAdapter.notifyDataSetChanged()

            tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            recyclerView.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        })

    }

    fun updateServiceSwitch() {
        // Built as package/class so it can be compared with the entries in the enabled-services
        // setting.
        val service = packageName + "/" + InterceptService::class.java.canonicalName
        var isEnabled = false
        var accessibilityEnabled = 0
        try {
            accessibilityEnabled = Settings.Secure.getInt(applicationContext.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
        } catch (e1: Settings.SettingNotFoundException) {
            // a missing setting counts as accessibility disabled
        }
        // The enabled-services value is colon-separated. For "a/A:b/B" the splitter yields "a/A"
        // and then "b/B", and each entry is compared with service, ignoring case.
        val colonSplitter = TextUtils.SimpleStringSplitter(':')
        // The list is read only when the global accessibility flag is 1. A missing or zero flag
        // leaves isEnabled false.
        if (accessibilityEnabled == 1) {
            val settingValue = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            if (settingValue != null) {
                colonSplitter.setString(settingValue)
                while (colonSplitter.hasNext()) {
                    val accessibilityService = colonSplitter.next()
                    if (accessibilityService.equals(service, ignoreCase = true)) {
                        isEnabled = true
                    }
                }
            }
        }
        if (isEnabled) {
            swServiceLauncher.isChecked = true
            swServiceLauncher.setText(R.string.serviceStarted)
            tvServiceAlert.visibility = View.GONE
            // The listener is replaced on every call, so the add button's behaviour follows the
            // current service state.
            btnAddKeymap.setOnClickListener(ServiceStartedListener(this))
        } else {
            swServiceLauncher.isChecked = false
            tvServiceAlert.visibility = View.VISIBLE
            swServiceLauncher.setText(R.string.serviceNotStarted)
            btnAddKeymap.setOnClickListener(ServiceNotStartedListener(this))
        }
    }


    override fun onPause() {
        // The pause event is posted before unregistering. onMessageEvent ignores this type, so the
        // order does not change what this activity does.
        EventBus.getDefault().post(MessageEvent(EventType.ACTIVITY_PAUSE, null))
        EventBus.getDefault().unregister(this)
        dismissDialog()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The resume event is posted before registering, so this activity does not receive its own
        // event.
        EventBus.getDefault().post(MessageEvent(EventType.ACTIVITY_RESUME, null))
        EventBus.getDefault().register(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.resetAllSettings -> {
                // The first block hides the dialog. The second deletes every keymap in a
                // coroutine, and the observer from initViews then receives the empty list and
                // shows tvEmpty.
                showConfirmDialog(R.string.clear_all_dialog, {
                    dialog?.hide()
                }){
                    launch {
                        database.keymapDao().deleteAll()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // the fourth event type, KEY_EVENT, carries the captured key's code
        if (event.type.ordinal == 3) {
            // Any open dialog is closed before the popup opens. The event data is cast to Int, so
            // this type must always carry the key code.
            dismissDialog()
            showPopup(event.data as Int)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Request code 1 comes from openAccessibilitySettings. The result code is checked only
            // for other request codes.
            requestCode == 1 -> updateServiceSwitch()
            resultCode == 10 -> {
                showSnackbar(R.string.action_added)
                popupWindow?.dismiss()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun showPopup(keyCode: Int) {
        // A new ActionsPopup is built for each key code and replaces the stored reference.
        popupWindow = ActionsPopup(keyCode, this, null, 0, 8)
        popupWindow?.apply {
            // The popup is anchored to the bottom end of the window. It is offset 16 dp
            // horizontally and 32 dp plus the add button's height vertically, so it sits above
            // that button.
            showAtLocation(btnAddKeymap, Gravity.END or Gravity.BOTTOM, dpToPx(16, this@MainActivity), dpToPx(32, this@MainActivity) + btnAddKeymap.height)
        }
        popupWindow?.showAsDropDown(btnAddKeymap)
    }

    companion object {

        @JvmStatic
        fun openAccessibilitySettings(activity: MainActivity) {
            val cn: ComponentName?
            val intent = Intent()
            if (isTelevision(activity)) {
                try {
                    // Where no screen answers this action, starting it throws, which falls
                    // through to the regular settings screens.
                    val targetIntent = Intent("com.android.tv.settings.ACCESSIBILITY_SETTINGS")
                    activity.startActivityForResult(targetIntent, 1)
                    return
                } catch (e: RuntimeException) {
                    // fall back to the regular settings screens
                }
            }
            // Names an explicit activity in the system settings package. If that activity is not
            // present, the start throws and the next fallback is tried.
            cn = ComponentName("com.android.settings", "com.android.settings.Settings\$AccessibilityInstalledServiceActivity")
            intent.component = cn
            try {
                activity.startActivityForResult(intent, 1)
            } catch (e1: Exception) {
                try {
                    activity.startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1)
                } catch (e2: Exception) {
                    // Passing null for both handlers shows the error message with no extra action
                    // on either button.
                    activity.showConfirmDialog(R.string.start_service_settings_screen_error, null, null)
                }
            }
        }
    }

}
