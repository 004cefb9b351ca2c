/*
 * Supplies the keymap DAO on demand from the App database, reached through the given context's
 * application context.
 */
package app.keymap.popup

import android.content.Context
import app.diesel.easykeys.App
import app.diesel.easykeys.dao.KeymapDao

internal class PopupRepositoryProvider(private val context: Context) : () -> KeymapDao {

    override fun invoke(): KeymapDao {
        val applicationContext = context.applicationContext
        return (applicationContext as App).getDatabase().keymapDao()
    }
}
