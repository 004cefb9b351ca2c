package app.diesel.easykeys.apps

import app.diesel.easykeys.data.AppInfo

/**
 * Orders apps by label, ignoring case.
 */
class AppInfoComparator : Comparator<AppInfo> {
    override fun compare(first: AppInfo, second: AppInfo): Int = first.label.compareTo(second.label, ignoreCase = true)
}
