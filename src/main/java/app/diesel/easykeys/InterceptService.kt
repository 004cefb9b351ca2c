/*
 * Intercepts hardware key events as an accessibility service and runs the action of the stored
 * keymap whose key code matches. The action can launch an app or its store page, call a contact,
 * or adjust the volume. It can also post EventBus events that onMessageEvent here turns into
 * global actions or a tap gesture. Keymaps are copied into memory from a database flow collected
 * in this service's coroutine scope. While a key dialog is open, the next key is posted on the bus
 * instead of acted on. When READ_LOGS is granted, logcat lines for a fixed component name are also
 * turned into presses of key code 1082.
 */
package app.diesel.easykeys

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Path
import android.hardware.display.DisplayManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP_MR1
import android.os.Build.VERSION_CODES.N
import android.view.Display
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.ContextCompat
import app.diesel.easykeys.data.AppInfo
import app.diesel.easykeys.data.Contact
import app.diesel.easykeys.data.EventBusManageAction
import app.diesel.easykeys.data.EventType
import app.diesel.easykeys.data.Keymap
import app.diesel.easykeys.data.MessageEvent
import app.diesel.easykeys.data.Mode
import app.diesel.easykeys.data.Touch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.regex.Pattern
import kotlin.concurrent.schedule
import kotlin.coroutines.CoroutineContext

class InterceptService : AccessibilityService(), CoroutineScope {
    /**
     * Resolved on first use, which is the collection launched in onCreate; the application context
     * must be App or the cast throws.
     */
    private val keymapDao by lazy {
            (applicationContext as App).getDatabase().keymapDao()
        }
    /**
     * Work runs on the main thread, and uncaught coroutine failures are only logged, through
     * CoroutineErrorLogger. One job for the service's life, cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob() + CoroutineErrorLogger()

    /**
     * WORK runs keymaps; SETTINGS hands exactly one key to the bus and then switches back to WORK.
     * onMessageEvent sets it from the key dialog's open and close events.
     */
    private var mode = Mode.WORK
    /**
     * Holds at most one pending repeat: each down replaces it and each up cancels it.
     */
    private var keyTimer: Timer? = null
    /**
     * Keeps startReadLogs from starting a second reader; it is set inside the launched coroutine,
     * and the read loop runs while it stays true.
     */
    private var readingLogs = false
    private var logProcess : Process?= null
    /**
     * Parses the year of startDate joined to a line's first two space-separated fields, which must
     * read month-day and time with milliseconds.
     */
    private val logDateFormat = SimpleDateFormat("yyyy MM-dd HH:mm:ss.SSS",
            Locale.getDefault()
        )
    private val yearFormat = SimpleDateFormat("yyyy",
            Locale.getDefault()
        )
    /**
     * Starts as the moment reading began and then becomes the time of the last accepted log event;
     * only log lines later than it can fire a key.
     */
    private var startDate : Date?= null
    private var lastEventDate : Date?= null
    private var logFields: List<String> = ArrayList(3)
    /**
     * The latest snapshot emitted by the DAO flow; handleKey scans it in list order, and the first
     * entry with a matching key code wins.
     */
    private var keymaps: List<Keymap> = listOf()
    private var keymapsJob: Job? = null
    /**
     * Registered for screen on and off broadcasts. Its callback either subscribes to the bus and
     * starts log reading, or unsubscribes and restarts keymap collection.
     */
    private val screenReceiver = ScreenReceiver {
        when (it) {
            EventBusManageAction.REGISTER -> {
                // EventBus throws when an already registered subscriber registers again, hence the
                // check, since onCreate has already registered.
                EventBus.getDefault().also { bus ->
                    if (!bus.isRegistered(this@InterceptService)) {
                        bus.register(this@InterceptService)
                    }
                }
                startReadLogs()
            }
            EventBusManageAction.UNREGISTER -> {
                // While unsubscribed, the events that handleKey posts for touch, back, home,
                // screenshot and split screen reach no handler here.
                EventBus.getDefault().unregister(this@InterceptService)
                collectKeymaps()
            }
        }
    }
    /**
     * Its callback does nothing; registering it with priority 1 only places it ahead of
     * default-priority receivers of ordered media-button broadcasts.
     */
    private val mediaButtonReceiver = MediaButtonReceiver {

    }

    override fun onCreate() {
        super.onCreate()
        // Runs on the main dispatcher until the scope is cancelled, so keymaps is only ever
        // replaced on the main thread.
        keymapsJob = launch {
            keymapDao.keymapsFlow.collect {
                keymaps = it
            }
        }
        // Returns at once without READ_LOGS, leaving readingLogs false so later calls can try
        // again.
        startReadLogs()
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        this.registerReceiver(screenReceiver, screenFilter)
        val mediaFilter = IntentFilter()
        mediaFilter.priority = 1
        mediaFilter.addAction(Intent.ACTION_MEDIA_BUTTON)
        this.registerReceiver(mediaButtonReceiver, mediaFilter)
        // Registered last, after the receivers; the screen receiver's later registration is
        // guarded against a duplicate.
        EventBus.getDefault().register(this)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    /**
     * A down runs the action at once, and its result decides whether the key is consumed. Holding
     * the key fires the action once more after one second; for example, a volume-up keymap held
     * for 1.5 s raises the volume two steps. Each auto-repeated down event runs handleKey again
     * and pushes the timer back.
     */
    override fun onKeyEvent(event: KeyEvent): Boolean {
        log("event received ${event}")
        if (event.action == KeyEvent.ACTION_DOWN) {
            keyTimer?.cancel()
            // The repeat is timed on the Timer's own thread and runs on the main thread.
            keyTimer = Timer().apply { schedule(1000L) { launch {
                handleKey(event.keyCode)
                keyTimer = null
            } } }
            return handleKey(event.keyCode)
        } else if (event.action == KeyEvent.ACTION_UP) {
            keyTimer?.cancel()
            keyTimer = null
        }
        // Up and other actions fall through to the default, which consumes nothing.
        return super.onKeyEvent(event)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(screenReceiver)
        unregisterReceiver(mediaButtonReceiver)
        // Killing logcat ends the stream, so the reader's pending readLine can return.
        logProcess?.destroy()
        // Cancels the shared job, which stops both the keymap collection and the log loop before
        // the service is gone.
        cancel()
        super.onDestroy()
    }

    /**
     * Returns true when the key is consumed. In SETTINGS mode any key is consumed and forwarded.
     * In WORK mode only a key with a keymap is consumed, even when the screen is off or the device
     * is locked and no action runs.
     */
    private fun handleKey(keyCode: Int): Boolean {
        if (mode == Mode.SETTINGS) {
            EventBus.getDefault().post(MessageEvent(EventType.KEY_EVENT, keyCode))
            mode = Mode.WORK
            return true
        } else if (mode == Mode.WORK) {
            // The returns inside this lambda leave handleKey itself, so only the first matching
            // keymap is acted on.
            keymaps.forEach { item ->
                if (item.keyCode == keyCode) {
                    // screen off
                    val dm = getSystemService(DISPLAY_SERVICE) as DisplayManager
                    // Counts as off only if every display reports STATE_OFF; a single display in
                    // any other state counts as on.
                    var isScreenOff = true
                    for (display: Display in dm.displays) {
                        if (display.state != Display.STATE_OFF) {
                            isScreenOff = false
                            break
                        }
                    }
                    if (isScreenOff) return true

                    //device locked
                    val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                    // isDeviceLocked exists only from API 22; older releases use the keyguard's
                    // restricted-input check instead.
                    var deviceLocked = SDK_INT >= LOLLIPOP_MR1 && km.isDeviceLocked
                    if (SDK_INT < LOLLIPOP_MR1) {
                        deviceLocked = km.inKeyguardRestrictedInputMode()
                    }
                    if (deviceLocked) return true

                    // action kind of the keymap, by its position in the enum
                    when (item.type.ordinal) {
                        // open app, or its store page when not installed
                        0 -> {
                            (item.data as AppInfo).packageName.also { packageName ->
                                var intent = packageManager.getLaunchIntentForPackage(packageName)
                                // Installed apps get their launch intent; the new-task flag is
                                // required because a service has no task of its own.
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                } else {
                                    // Not installed: opens the store's details page for the
                                    // package name instead.
                                    intent = Intent(Intent.ACTION_VIEW).also {
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        it.data = Uri.parse("market://details?id=$packageName")
                                    }
                                }
                                startActivity(intent)
                            }
                            return true
                        }
                        // call contact
                        1 -> {
                            (item.data as Contact).phone.also {
                                // ACTION_CALL places the call directly, so startActivity throws
                                // SecurityException unless CALL_PHONE is granted.
                                val intent = Intent(Intent.ACTION_CALL)
                                intent.data = Uri.parse("tel:$it")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                            return true
                        }
                        // volume up
                        2 -> {
                            val audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                            // Adjusts whichever stream the system treats as active and shows the
                            // volume panel.
                            audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                            return true
                        }
                        // volume down
                        3 -> {
                            val audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                            audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                            return true
                        }
                        4 -> {
                            // The keymap's data must be a Touch, because the TOUCH handler casts
                            // it.
                            EventBus.getDefault().post(MessageEvent(EventType.TOUCH, item.data))
                            return true
                        }
                        5 -> {
                            // Cases 5 to 8 only post an event and then reach the common return
                            // below.
                            EventBus.getDefault().post(MessageEvent(EventType.BACK, null))
                        }
                        6 -> {
                            EventBus.getDefault().post(MessageEvent(EventType.HOME, null))
                        }
                        7 -> {
                            EventBus.getDefault().post(MessageEvent(EventType.SCREENSHOT, null))
                        }
                        8 -> {
                            EventBus.getDefault().post(MessageEvent(EventType.SPLITSCREEN, null))
                        }
                        else -> return true
                    }
                    return true
                }
            }
        }
        // With no matching keymap the key passes on to the system and other apps.
        return false
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so events posted from
     * handleKey are handled on the main thread before post returns.
     */
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            EventType.KEY_DIALOG -> {
                // Log reading is started here too, so the log-derived key can also be captured
                // while the dialog is open.
                if (!readingLogs) {
                    startReadLogs()
                }
                mode = Mode.SETTINGS
            }
            EventType.KEY_DIALOG_CLOSED -> {
                mode = Mode.WORK
            }
            EventType.HOME -> {
                performGlobalAction(GLOBAL_ACTION_HOME)
            }
            EventType.BACK -> {
                performGlobalAction(GLOBAL_ACTION_BACK)
            }
            EventType.SCREENSHOT -> {
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT)
            }
            EventType.SPLITSCREEN -> {
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN)
            }
            EventType.TOUCH -> {
                // Gesture dispatch needs API 24; on older releases touch keymaps do nothing.
                if (SDK_INT >= N) {
                    val touch = event.data as Touch
                    val gestureBuilder = GestureDescription.Builder()
                    val swipePath = Path()
                    // A path made only of a start point and a 100 ms stroke gives a tap held at
                    // that point.
                    swipePath.moveTo(touch.x, touch.y)
                    dispatchGesture(gestureBuilder.addStroke(GestureDescription.StrokeDescription(swipePath, 0, 100)).build(), null, null)
                }
            }
            else -> {
            }
        }
    }

    private fun startReadLogs() {
        // Reading logcat needs READ_LOGS, which ordinary apps cannot get at runtime, so without it
        // no process is started.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) return
        if (!readingLogs) {
            launch {
                readingLogs = true

                // The process is kept in a field so that onDestroy can destroy it.
                logProcess = Runtime.getRuntime().exec("logcat --regex=com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService")
                val reader = BufferedReader(InputStreamReader(logProcess!!.inputStream))
                // logcat first replays the lines already in its buffer; anchoring at the current
                // time keeps those older entries from firing keys.
                startDate = Date(System.currentTimeMillis())
                while (readingLogs) {
                    // logcat blocks until it has a line, so it is awaited off the main thread.
                    val line = withContext(Dispatchers.IO) { reader.readLine() }
                    if (line != null) {
                        // The component name is masked in the app's own log.
                        log("handle line ${line.replace("com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService", "XXXXXXXXXXXXXXX")}")
                        if (line.contains("com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService")) {

                            // A limit of 3 keeps the date, the time and the rest of the line as
                            // the three fields.
                            logFields = line.split(Pattern.compile(" "), 3)
                            val year = yearFormat.format(startDate!!)
                            try {
                                lastEventDate = logDateFormat.parse(year + " " + logFields[0] + " " + logFields[1])
                            } catch (e: Exception) {
                                // A line whose prefix does not parse is skipped.
                                continue
                            }

                            if (lastEventDate!!.after(startDate)) {
                                // The event must come more than 1000 ms after startDate. With
                                // startDate at 10:00:00.000, a line at 10:00:00.800 is ignored and
                                // leaves startDate as it was. A line at 10:00:01.200 fires and
                                // becomes the new startDate.
                                if (lastEventDate == null || startDate == null || lastEventDate!!.time - startDate!!.time > 1000) {
                                    handleKey(1082)
                                    startDate = lastEventDate
                                }
                            }
                        }
                    } else {
                        // A null line means the stream had nothing to give, so the loop polls
                        // again after 500 ms.
                        delay(500)
                    }
                }
            }
        }
    }

    /**
     * Cancels any running collection first, so only one job ever writes keymaps.
     */
    private fun collectKeymaps() {
        keymapsJob?.cancel()
        keymapsJob = launch {
            keymapDao.keymapsFlow.collect {
                keymaps = it
            }
        }
    }
}
