/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package app.diesel.easykeys

import android.util.Log

fun log(message: String) {
    Log.d("EasyKeys", message)
}
