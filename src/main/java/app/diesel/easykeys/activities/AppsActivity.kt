/*
 * Lets the user pick an installed app while a key code is being configured. The key code comes
 * from the launching intent; without one the screen stops after setting up the toolbar and shows
 * nothing. The app list is built once, on first use: launcher activities are queried, turned into
 * label and package pairs, and sorted. Both the initial display and every search read that same
 * cached list, and search results are applied to the adapter as a computed diff.
 */
package app.diesel.easykeys.activities

import android.content.Intent
import android.view.Menu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.diesel.easykeys.App
import app.diesel.easykeys.R
import app.diesel.easykeys.adapter.AppInfoAdapter
import app.diesel.easykeys.apps.AppInfoComparator
import app.diesel.easykeys.apps.AppInfoSource
import app.ui.common.BaseActivity
import app.ui.common.ItemDiffCallback
import app.diesel.easykeys.dao.KeymapDao
import app.diesel.easykeys.data.AppInfo
import com.miguelcatalan.materialsearchview.MaterialSearchView
import kotlinx.android.synthetic.main.activity_apps.*

class AppsActivity : BaseActivity() {
    val keymapDao: Lazy<KeymapDao> = lazy { (application as App).getDatabase().keymapDao() }
    private val adapter: AppInfoAdapter by lazy { AppInfoAdapter(AppInfoSource(this)) }
    // Built on first access and then reused, so every search filters the same snapshot.
    private val appList: List<AppInfo> by lazy {
        val apps = getLauncherActivities()
        val list = apps.map { AppInfo(it.loadLabel(packageManager).toString(), it.activityInfo.packageName) }
        // With zero or one entry there is nothing to sort.
        if (list.size > 1) list.sortedWith(AppInfoComparator()) else list.toList()
    }
    // Stays -1 when the intent has no "keyCode" extra.
    var keyCode: Int = -1

    companion object {
        /**
         * Finds activities that accept MAIN with the LAUNCHER category, so an app with two
         * launcher activities shows up twice.
         */
        private fun AppsActivity.getLauncherActivities() = packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN, null).apply { addCategory(Intent.CATEGORY_LAUNCHER) }, 0)

        private fun AppsActivity.filterApps(query: String) {
            // Matching ignores case: "cam" becomes "CAM" and matches "CAMERA". An empty query
            // keeps every app.
            val filtered = appList.filter { it.label.toUpperCase().contains(query.toUpperCase()) }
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

    override fun getLayoutId() = R.layout.activity_apps

    override fun initViews() {
        setSupportActionBar(toolbar)
        setupToolbar(R.string.select_app, true)
        keyCode = intent.getIntExtra("keyCode", -1)

        if (keyCode == -1) {
            return
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@AppsActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@AppsActivity.adapter
        }

        // The list is filled only after the early return above, so a missing key code leaves it
        // empty.
        adapter.setItems(appList)
        adapter.notifyDataSetChanged()

        searchView.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                filterApps(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                filterApps(query)

                return false
            }
        })
    }
}
