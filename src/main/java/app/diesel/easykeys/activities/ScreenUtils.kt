/*
 * Two helpers: one reports whether the UI mode is television, the other converts dp to pixels,
 * truncating, so 10 dp at density 2.75 gives 27.
 */
package app.diesel.easykeys.activities

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue

fun isTelevision(context: Context): Boolean =
    (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

fun dpToPx(dp: Int, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
