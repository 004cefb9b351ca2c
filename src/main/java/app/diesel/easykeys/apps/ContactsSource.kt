package app.diesel.easykeys.apps

import app.diesel.easykeys.activities.ContactsActivity
import app.diesel.easykeys.data.Contact
import app.diesel.easykeys.data.Keymap
import app.diesel.easykeys.data.KeymapType
import kotlinx.coroutines.launch

/**
 * A tapped contact is stored for the activity's key, and the screen closes with result 10.
 */
class ContactsSource(private val activity: ContactsActivity) : (Contact) -> Unit {
    override fun invoke(contact: Contact) {
        activity.launch {
            val keymap = Keymap(activity.keyCode, KeymapType.CONTACT, System.currentTimeMillis())
            keymap.setContact(contact)
            activity.keymapDao.insert(keymap)
            activity.setResult(10)
            activity.finish()
        }
    }
}
