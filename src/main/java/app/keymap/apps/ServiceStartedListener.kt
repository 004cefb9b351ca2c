package app.keymap.apps

import android.view.View
import app.diesel.easykeys.R
import app.diesel.easykeys.activities.MainActivity
import app.diesel.easykeys.data.EventType
import app.diesel.easykeys.data.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * Starts the key capture: the service takes the next key press, and a dialog asks for it. Closing
 * the dialog ends the capture.
 */
class ServiceStartedListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(MessageEvent(EventType.KEY_DIALOG, null))
        activity.showConfirmDialog(R.string.press_key, {}, null)
        activity.dialog.setOnDismissListener {
            EventBus.getDefault().post(MessageEvent(EventType.KEY_DIALOG_CLOSED, null))
        }
    }
}
