/*
 * Lets the user pick a screenshot, shows it full screen and saves the first point they press on it
 * as a screen-touch keymap for the key code passed in the intent. initViews reads the key code and
 * wires the pick button and the touch listener. onActivityResult decodes the chosen image off the
 * main thread, shows it and hides the button. The first ACTION_DOWN on the root builds a Keymap
 * with one Touch, inserts it through the DAO, sets result 10 and finishes. Without a key code no
 * listeners are attached, so nothing can be saved.
 */
package app.diesel.easykeys.activities

import android.content.Intent
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import app.diesel.easykeys.App
import app.diesel.easykeys.R
import app.diesel.easykeys.data.Keymap
import app.diesel.easykeys.data.KeymapType
import app.diesel.easykeys.data.Touch
import app.ui.common.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TouchCreatorActivity : BaseActivity() {
    /**
     * The database is only reached on first use, which is the first saved touch.
     */
    val keymapDao = lazy {
        (application as App).getDatabase().keymapDao()
    }
    /**
     * -1 means the intent carried no key code; initViews then returns before wiring any listener.
     */
    var keyCode = -1

    private fun openImagePicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        val chooser = Intent.createChooser(intent, getString(R.string.select_screenshot))
        if (chooser.resolveActivity(packageManager) != null) {
            // Request code 3 is the one onActivityResult matches; if no app can pick images,
            // nothing is started.
            startActivityForResult(chooser, 3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == 3) {
            // Decode the picked screenshot off the main thread, then show it
            launch(Dispatchers.IO) {
                // A result with no URI ends the coroutine without touching the views.
                val uri = if (data?.data != null) data?.data else return@launch
                try {
                    val bitmap =
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            MediaStore.Images.Media.getBitmap(this@TouchCreatorActivity.contentResolver, uri)

                        } else {
                            val source =
                                ImageDecoder.createSource(this@TouchCreatorActivity.contentResolver, uri!!)
                            ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                                decoder.isMutableRequired = true
                            }
                        }
                    // Views may only be changed on the main thread, so the result is applied
                    // there.
                    withContext(Dispatchers.Main) {
                        findViewById<ImageView>(R.id.ivScreenShot).setImageBitmap(bitmap)
                        findViewById<Button>(R.id.btnAdd).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // A failed decode leaves the screen as it was, with the pick button still
                    // shown.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flags are set before super.onCreate so the layout fills the whole display, under the
        // status and navigation bars.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_touch_creator
    }

    override fun initViews() {
        keyCode = intent.getIntExtra("keyCode", -1)
        if (keyCode == -1) {
            return
        }

        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            openImagePicker()
        }
       findViewById<FrameLayout>(R.id.flRoot).setOnTouchListener(TouchListener())
    }

    inner class TouchListener() : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // The x and y are relative to flRoot, the view this listener is attached to. They are
            // read here, as the event is recycled once onTouch returns.
            val touch = Touch(event.x, event.y)
            // The press stores the point; the moves and the lift of the same touch store nothing.
            if (event.action == MotionEvent.ACTION_DOWN) launch {
                val keymap =
                    Keymap(
                        keyCode,
                        KeymapType.SCREEN_TOUCH,
                        System.currentTimeMillis()
                    )

                keymap.addTouch(touch)
                keymapDao.value.insert(keymap)
                // The caller receives result code 10 once the activity finishes.
                setResult(10)
                withContext(Dispatchers.Main) { finish() }

            }

            // Returning true consumes the event, so the moves and the lift of the same touch also
            // reach this listener.
            v.performClick()
            return true
        }
    }
}
