package app.diesel.easykeys.data

import android.graphics.drawable.Drawable

/**
 * A keymap row as shown: the key's name, the action's icon and the action's title.
 */
class KeymapPresent(val keyName: String, val icon: Drawable, val action: String)
