/*
 * An app's shown label and package; sorting uses the label.
 */
package app.diesel.easykeys.data

data class AppInfo(val label: String, val packageName: String)
