/*
 * Two broadcast receivers that pass events to a callback given at construction: one turns screen
 * on and off into REGISTER and UNREGISTER requests, the other forwards each intent unchanged.
 */
package app.diesel.easykeys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.diesel.easykeys.data.EventBusManageAction

/**
 * Screen on asks the service to register again, screen off to unregister.
 */
class ScreenReceiver(private val callback: (EventBusManageAction) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored; neither receiver registers itself.
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> callback(EventBusManageAction.REGISTER)
            Intent.ACTION_SCREEN_OFF -> callback(EventBusManageAction.UNREGISTER)
        }
    }
}

class MediaButtonReceiver(private val callback: (Intent) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The intent is passed on unfiltered.
        callback(intent)
    }
}
