/*
 * Drives InterceptService under Robolectric. Each test stores keymaps through the DAO, starts the
 * service and waits until its private keymaps list holds the stored count. It then sends key
 * events straight to onKeyEvent and checks the started intents, gestures, volume calls and global
 * actions that Robolectric's shadows record. Two tests write target/logcat.txt and expect the
 * service to act on key lines read from it once READ_LOGS is granted. tearDown destroys the
 * service and resets EventBus, so a test must leave controller holding the live service or null.
 */
package app.diesel.easykeys;

import static app.diesel.easykeys.TestSupport.dao;
import static app.diesel.easykeys.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;

import app.diesel.easykeys.data.AppInfo;
import app.diesel.easykeys.data.Contact;
import app.diesel.easykeys.data.Keymap;
import app.diesel.easykeys.data.KeymapType;
import app.diesel.easykeys.data.Touch;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDisplay;

/** A mapped key press, or the Bixby key read from the log, runs its action. */
@RunWith(RobolectricTestRunner.class)
public class InterceptServiceTest {
    /**
     * Set by start; tearDown destroys it, so a test that destroys the service itself sets this to
     * null first.
     */
    private ServiceController<InterceptService> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        // The service registers on the default EventBus, as the log test checks, so a leftover
        // subscriber would reach into the next test.
        TestSupport.resetEventBus();
    }

    /**
     * Stores one keymap. The payload's class picks the setter, and a null payload leaves dataJson
     * unset for actions that carry none. The key code doubles as the time, and it differs per key
     * within a test.
     */
    private static void store(int keyCode, KeymapType type, Object data) {
        Keymap keymap = new Keymap(keyCode, type, keyCode);
        if (data instanceof AppInfo) {
            keymap.setAppInfo((AppInfo) data);
        } else if (data instanceof Contact) {
            keymap.setContact((Contact) data);
        } else if (data instanceof Touch) {
            keymap.addTouch((Touch) data);
        }
        dao().insert(keymap);
    }

    /** Starts the service as Android does and waits until it has collected the stored keymaps. */
    private InterceptService start(int stored) throws Exception {
        // create() runs onCreate; the keymaps list may fill after it returns, so the size is
        // waited for instead of read once.
        controller = Robolectric.buildService(InterceptService.class).create();
        InterceptService service = controller.get();
        // keymaps is private, so it is read by reflection; renaming that field breaks every test
        // here.
        Field keymaps = InterceptService.class.getDeclaredField("keymaps");
        keymaps.setAccessible(true);
        // start(10) waits for ten entries, start(0) for an empty list.
        waitUntil(() -> {
            try {
                return ((List<?>) keymaps.get(service)).size() == stored;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return service;
    }

    /**
     * Only the down event's result is returned, telling whether the service consumed the key. The
     * up event completes the press, which stops a held-key repeat, as the hold test shows.
     */
    private static boolean press(InterceptService service, int keyCode) {
        boolean consumed = service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return consumed;
    }

    private static List<Integer> globalActions(InterceptService service) {
        // Robolectric records each performGlobalAction call on the service's shadow, in call
        // order.
        return shadowOf(service).getGlobalActionsPerformed();
    }

    /** Robolectric's audio manager keeps no volume for adjustVolume: this one records the calls. */
    @Implements(AudioManager.class)
    public static class VolumeShadow extends ShadowAudioManager {
        /**
         * Static, so it outlives a single test; the test clears it before its volume presses.
         */
        static final List<Integer> adjustments = new ArrayList<>();

        @Implementation
        protected void adjustVolume(int direction, int flags) {
            // Only the direction is kept; flags are ignored.
            adjustments.add(direction);
        }
    }

    @Test
    @Config(shadows = VolumeShadow.class)
    public void mappedKeysRunTheirActions() throws Exception {
        // Gives this package a launcher activity, so the service can resolve a launch intent for
        // it. The second app's package is never registered.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, launcher);
        store(KeyEvent.KEYCODE_CAMERA, KeymapType.APP, new AppInfo("Camera", "com.example.camera"));
        // An app that is not installed, so its key must fall back to the store's details page.
        store(KeyEvent.KEYCODE_HEADSETHOOK, KeymapType.APP, new AppInfo("Gone", "com.example.missing"));
        // The contact keymap's number must end up in the tel: URI unchanged.
        store(KeyEvent.KEYCODE_CALL, KeymapType.CONTACT, new Contact("Amy", "6505551234"));
        // The volume keys are mapped crosswise, so VOLUME_DOWN must raise and VOLUME_UP must
        // lower: the stored type decides, not the key.
        store(KeyEvent.KEYCODE_VOLUME_DOWN, KeymapType.VOLUME_UP, null);
        store(KeyEvent.KEYCODE_VOLUME_UP, KeymapType.VOLUME_DOWN, null);
        store(KeyEvent.KEYCODE_F1, KeymapType.SCREEN_TOUCH, new Touch(120f, 200f));
        store(KeyEvent.KEYCODE_F2, KeymapType.BUTTON_HOME, null);
        store(KeyEvent.KEYCODE_F3, KeymapType.BUTTON_BACK, null);
        store(KeyEvent.KEYCODE_F4, KeymapType.SCREENSHOT, null);
        store(KeyEvent.KEYCODE_F5, KeymapType.SPLITSCREEN, null);
        // Ten keymaps were stored above, so start waits for ten.
        InterceptService service = start(10);

        // Each mapped press must return true, meaning the service consumed the key and it goes no
        // further.
        assertTrue(press(service, KeyEvent.KEYCODE_CAMERA));
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(camera, started.getComponent());
        // A service has no task of its own, so an activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(press(service, KeyEvent.KEYCODE_HEADSETHOOK));
        started = shadowOf(service).getNextStartedActivity();
        // The missing package is looked up on the market details page instead of failing silently.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.missing", started.getDataString());

        assertTrue(press(service, KeyEvent.KEYCODE_CALL));
        started = shadowOf(service).getNextStartedActivity();
        // ACTION_CALL dials at once instead of opening the dialer.
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:6505551234", started.getDataString());

        // Clears calls left over from earlier tests, since the list is static.
        VolumeShadow.adjustments.clear();
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        // The VOLUME_DOWN key (action VOLUME_UP) gives ADJUST_RAISE first, then the VOLUME_UP key
        // gives ADJUST_LOWER.
        assertEquals(List.of(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), VolumeShadow.adjustments);

        assertTrue(press(service, KeyEvent.KEYCODE_F1));
        // The touch keymap at (120, 200) is sent as exactly one gesture.
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
        for (int key : new int[] {KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F3, KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F5}) {
            assertTrue(press(service, key));
        }
        // Global actions arrive in press order: F2 home, F3 back, F4 screenshot, F5 split screen.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                globalActions(service));

        // An unmapped key returns false, so the system handles it as usual.
        assertFalse(press(service, KeyEvent.KEYCODE_F12));
    }

    @Test
    public void screenOffOrLockedConsumesTheKeyWithoutAction() throws Exception {
        // One home keymap; both presses below must be consumed yet run nothing.
        store(KeyEvent.KEYCODE_F2, KeymapType.BUTTON_HOME, null);
        InterceptService service = start(1);
        // The shadow of the default display lets the test switch the screen state.
        Display display = ((DisplayManager) service.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        ShadowDisplay shadowDisplay = (ShadowDisplay) org.robolectric.shadow.api.Shadow.extract(display);
        shadowDisplay.setState(Display.STATE_OFF);
        // Screen off: the key is consumed and no action runs.
        assertTrue(press(service, KeyEvent.KEYCODE_F2));
        shadowDisplay.setState(Display.STATE_ON);
        // Screen on again but the device locked: still consumed, still no action.
        shadowOf((android.app.KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceLocked(true);
        assertTrue(press(service, KeyEvent.KEYCODE_F2));
        // No global action ran in either case.
        assertEquals(Collections.emptyList(), globalActions(service));
    }

    @Test
    public void aHeldKeyRunsAgainAfterASecondUnlessReleased() throws Exception {
        store(KeyEvent.KEYCODE_F2, KeymapType.BUTTON_HOME, null);
        InterceptService service = start(1);
        // A down with no up: the key counts as held.
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2)));
        // 1500 ms leaves room for one repeat at the one-second mark but not a second one at two.
        Thread.sleep(1500);
        // Runs main-looper tasks posted in the meantime, so a repeat handed to the main thread has
        // executed before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // One action on the down plus one repeat gives 2.
        assertEquals(2, globalActions(service).size());
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2));

        // A full press adds one action, and after the up no repeat follows, so the total is 3, not
        // 4.
        press(service, KeyEvent.KEYCODE_F2);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, globalActions(service).size());
    }

    @Test
    public void bixbyKeyFromTheLogAtMostOnceASecondAfterTheScreenTurnsOn() throws Exception {
        // Maps the code the service reports for the key it reads from the log to Home.
        store(1082, KeymapType.BUTTON_HOME, null);
        InterceptService service = start(1);
        // After screen off, the service must no longer be subscribed to EventBus.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EventBus.getDefault().isRegistered(service));

        // The service needs READ_LOGS to read the log, so it is granted before the screen turns
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_LOGS);
        // The same stamp layout as logcat's time format: month-day, then the time with
        // milliseconds.
        SimpleDateFormat stamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
        long start = System.currentTimeMillis();
        String component = "com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService";
        try (FileWriter log = new FileWriter("target/logcat.txt")) {
            // Offsets in ms from now. -5000 is older than the screen-on and is ignored. 1500 runs.
            // 2000 comes 500 ms after it and is dropped. 3000 comes 1500 ms after it and runs.
            // That makes two actions.
            for (long offset : new long[] {-5000, 1500, 2000, 3000}) {
                log.write(stamp.format(new Date(start + offset)) + " 1000 1000 I Wink: start " + component + "\n");
                // Each key line is followed by a line from another tag, which must not count.
                log.write(stamp.format(new Date(start + offset)) + " 1000 1000 I Other: unrelated line\n");
            }
        }
        // Screen on: the service rejoins EventBus and acts on the log lines.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Waits for both the re-registration and the two expected actions.
        waitUntil(() -> EventBus.getDefault().isRegistered(service) && globalActions(service).size() == 2);
        // Gives any extra action time to land before the final count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, globalActions(service).size());
    }

    @Test
    public void theLogIsAwaitedOffTheMainThreadAndLetGoWhenTheServiceStops() throws Exception {
        // A log that stays silent until the test writes to it, as the device's logcat does.
        File log = new File("target/logcat.txt");
        // Removes the file left by the previous test, so mkfifo can create the pipe at that path.
        log.delete();
        // A named pipe keeps its reader waiting until data is written, while a plain file reaches
        // its end at once; mkfifo must exit with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", log.getPath()).start().waitFor());
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean written = new AtomicBoolean();
        Thread writer = new Thread(() -> {
            // Opening read-write returns at once on Linux even with no reader yet. The writer then
            // keeps the pipe open, so a reader sees no end of file.
            try (RandomAccessFile out = new RandomAccessFile(log, "rw")) {
                // Writes only when released, or after 5 s at the latest.
                release.await(5, TimeUnit.SECONDS);
                written.set(true);
                out.write("12-17 00:00:00.000 1000 1000 I Wink: end\n".getBytes());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        writer.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_LOGS);
            // start returns once the empty keymap list is loaded, while the pipe is still silent.
            InterceptService service = start(0);
            // written still false shows start returned before the writer's 5 s ran out, so the
            // wait on the log does not hold up the thread that started the service.
            assertFalse(written.get());
            // logProcess holds the Process the service reads the log from; reflection lets the
            // test watch it end.
            Field field = InterceptService.class.getDeclaredField("logProcess");
            field.setAccessible(true);
            Process logcat = (Process) field.get(service);
            // Destroying the service must end that process; controller is nulled so tearDown does
            // not destroy the service a second time.
            controller.destroy();
            controller = null;
            // waitFor returns true only if the process exits within a second.
            assertTrue(logcat.waitFor(1, TimeUnit.SECONDS));
        } finally {
            // Unblocks and joins the writer and removes the pipe even when an assertion fails.
            release.countDown();
            writer.join();
            log.delete();
        }
    }
}
