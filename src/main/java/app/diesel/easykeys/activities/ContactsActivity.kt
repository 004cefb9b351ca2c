/*
 * Lets the user pick a contact's phone number while a key code is being configured. Contacts are
 * loaded only once both READ_CONTACTS and CALL_PHONE are held, either straight away or after the
 * permission request returns with code 1. Loading runs in a coroutine. It walks every contact,
 * runs a second query for the numbers of each contact that has one, and publishes the deduplicated
 * result on the main thread. Search filters that result into the adapter using a computed diff.
 */
package app.diesel.easykeys.activities

import android.Manifest
import android.os.Build
import android.provider.ContactsContract
import android.view.Menu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.diesel.easykeys.App
import app.diesel.easykeys.R
import app.diesel.easykeys.adapter.ContactAdapter
import app.diesel.easykeys.apps.ContactsSource
import app.ui.common.BaseActivity
import app.ui.common.ItemDiffCallback
import app.diesel.easykeys.dao.KeymapDao
import app.diesel.easykeys.data.Contact
import com.miguelcatalan.materialsearchview.MaterialSearchView
import kotlinx.android.synthetic.main.activity_contacts.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactsActivity : BaseActivity() {
    val keymapDao: KeymapDao by lazy { (application as App).getDatabase().keymapDao() }
    private val adapter: ContactAdapter by lazy { ContactAdapter(ContactsSource(this)) }

    /**
     * Stays -1 when the intent has no "keyCode" extra, and initViews then shows nothing.
     */
    var keyCode: Int = -1
    /**
     * Empty until loading finishes, so filtering before then, or after a refusal, finds nothing.
     */
    private var allContacts: List<Contact> = listOf()

    companion object {
        private fun ContactsActivity.filterContacts(query: String) {
            // Matching ignores case and looks only at the name, so "ann" matches "Joanne". An
            // empty query keeps every loaded contact.
            val filtered = allContacts.filter { it.name.toUpperCase().contains(query.toUpperCase()) }
            val diff = DiffUtil.calculateDiff(ItemDiffCallback(filtered, adapter.items))
            adapter.items = filtered
            diff.dispatchUpdatesTo(adapter)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_apps, menu)
        searchView.setMenuItem(menu.findItem(R.id.action_search))
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Contacts load only when both permissions are held. Any other outcome, including an
        // unrelated request code, goes to the denied notifier.
        if (requestCode == 1 && hasPermission(Manifest.permission.CALL_PHONE) && hasPermission(Manifest.permission.READ_CONTACTS)) {
            loadContacts()
        } else {
            PermissionDeniedNotifier.notifyDenied()
        }
    }

    override fun getLayoutId() = R.layout.activity_contacts

    override fun initViews() {
        setSupportActionBar(toolbar)
        setupToolbar(R.string.select_contact, true)
        keyCode = intent.getIntExtra("keyCode", -1)

        if (keyCode == -1) {
            return
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ContactsActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@ContactsActivity.adapter
        }


        // Both permissions are checked because the contacts are read here and the chosen number is
        // used for calling.
        if (hasPermission(Manifest.permission.READ_CONTACTS) && hasPermission(Manifest.permission.CALL_PHONE)) {
            loadContacts()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // request code 1 is handled in onRequestPermissionsResult
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE), 1)
        }

        searchView.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                filterContacts(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                filterContacts(query)
                return false
            }
        })
    }

    fun loadContacts() = launch {
        // Rows are requested sorted by display name, so contacts are added in name order.
        val cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name")
        val contacts = mutableListOf<Contact>()

        // A null cursor counts as zero rows and skips the scan entirely. The cursor is still
        // closed below.
        if ((cursor?.count ?: 0) > 0) {
            while (cursor != null && cursor.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                val hasNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))

                // Only contacts flagged as having a number get the second query, which selects
                // that contact's phone rows by CONTACT_ID.
                if (hasNumber > 0) {
                    val cursorPhone = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null
                    )

                    while (cursorPhone!!.moveToNext()) {
                        val phone = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        // Numbers of four characters or fewer are dropped: "112" is skipped and
                        // "12345" is kept. A contact with several numbers gives one entry per
                        // number.
                        if (phone.length > 4) {
                            contacts.add(Contact(name, phone))
                        }
                    }

                    cursorPhone.close()
                }
            }
        }

        cursor?.close()

        // The adapter and the shared list are only changed on the main dispatcher, after all
        // cursor work has finished.
        withContext(Dispatchers.Main) {
            // distinct() drops entries that Contact's equality treats as the same, such as a
            // number stored twice for one contact. The search list and the adapter each get their
            // own deduplicated copy.
            allContacts = contacts.distinct()
            adapter.items = contacts.distinct()
            adapter.notifyDataSetChanged()
        }
    }
}
