/*
 * Holds two resource IDs, a name string and an icon.
 */
package app.diesel.easykeys.data

data class ActionItemTypeData(val nameRes: Int, val iconRes: Int)
