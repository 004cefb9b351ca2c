/*
 * Handles a tapped action item in the popup, choosing what to do by its label resource. Back,
 * home, screenshot, split-screen and volume actions are passed straight to
 * ActionsPopup.launchAction. Contact, app and screen-touch choices open a picker activity for the
 * popup's key code. The popup is dismissed after every choice, including unmatched ones.
 */
package app.keymap.popup

import android.app.Activity
import android.content.Intent
import app.diesel.easykeys.R
import app.diesel.easykeys.activities.AppsActivity
import app.diesel.easykeys.activities.ContactsActivity
import app.diesel.easykeys.activities.TouchCreatorActivity
import app.diesel.easykeys.data.ActionItemTypeData
import app.diesel.easykeys.data.KeymapType

internal class ActionTypeSelector(private val popup: ActionsPopup) : (ActionItemTypeData) -> Unit {

    override fun invoke(action: ActionItemTypeData) {
        // Matching is on the string resource id, so an item whose nameRes matches no branch only
        // closes the popup.
        when (action.nameRes) {
            R.string.button_back ->
                ActionsPopup.launchAction(popup, KeymapType.BUTTON_BACK)
            R.string.button_home ->
                ActionsPopup.launchAction(popup, KeymapType.BUTTON_HOME)
            R.string.call_to -> {
                // The popup's view context is cast to Activity so that startActivityForResult can
                // be called on it.
                val activity = popup.contentView.context as Activity
                val intent = Intent(popup.contentView.context, ContactsActivity::class.java)
                // Each picker gets the popup's key code as the "keyCode" extra and is started with
                // request code 0.
                intent.putExtra("keyCode", popup.keyCode)
                activity.startActivityForResult(intent, 0)
            }
            R.string.run_app -> {
                val activity = popup.contentView.context as Activity
                val intent = Intent(popup.contentView.context, AppsActivity::class.java)
                intent.putExtra("keyCode", popup.keyCode)
                activity.startActivityForResult(intent, 0)
            }
            R.string.screen_touch -> {
                val context = popup.contentView.context
                // Only this branch checks the context for null; when it is null, nothing starts
                // and the popup is still dismissed.
                if (context != null) {
                    val activity = popup.contentView.context as Activity
                    val intent = Intent(context, TouchCreatorActivity::class.java)
                    intent.putExtra("keyCode", popup.keyCode)
                    activity.startActivityForResult(intent, 0)
                }
            }
            R.string.screenshot ->
                ActionsPopup.launchAction(popup, KeymapType.SCREENSHOT)
            R.string.splitscreen ->
                ActionsPopup.launchAction(popup, KeymapType.SPLITSCREEN)
            R.string.volume_down ->
                ActionsPopup.launchAction(popup, KeymapType.VOLUME_DOWN)
            R.string.volume_up ->
                ActionsPopup.launchAction(popup, KeymapType.VOLUME_UP)
        }
        // Dismissal runs right after launching and does not wait for the picker's result.
        popup.dismiss()
    }
}
