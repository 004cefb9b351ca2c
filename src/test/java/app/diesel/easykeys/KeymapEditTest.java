/*
 * Drives MainActivity, and where needed a live InterceptService, under Robolectric to check the
 * keymap screens end to end. Covered are capturing a key, choosing and editing its action in the
 * popup, removing it, and the picker activities started for actions that need more input. Other
 * tests check how the activity opens the accessibility settings and rechecks the service on
 * return, including on a television, and the manufacturer-dependent button that opens
 * BixbySettingsActivity. The service counts as on through the accessibility entries in
 * Settings.Secure; stored keymaps are read back through TestSupport.stored.
 */
package app.diesel.easykeys;

import static app.diesel.easykeys.TestSupport.clickRow;
import static app.diesel.easykeys.TestSupport.findText;
import static app.diesel.easykeys.TestSupport.layOut;
import static app.diesel.easykeys.TestSupport.stored;
import static app.diesel.easykeys.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.diesel.easykeys.activities.AppsActivity;
import app.diesel.easykeys.activities.BixbySettingsActivity;
import app.diesel.easykeys.activities.ContactsActivity;
import app.diesel.easykeys.activities.MainActivity;
import app.diesel.easykeys.activities.TouchCreatorActivity;
import app.diesel.easykeys.data.Keymap;
import app.diesel.easykeys.data.KeymapType;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** Settings, adding, choosing, editing and removing keymaps, the Bixby screen. */
@RunWith(RobolectricTestRunner.class)
public class KeymapEditTest {
    /**
     * Built by start; tearDown pauses, stops and destroys whichever activity it holds last.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Null unless the test started with the service on.
     */
    private ServiceController<InterceptService> service;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        if (service != null) {
            service.destroy();
        }
        // Clears EventBus so subscribers from this test do not receive the next test's events.
        TestSupport.resetEventBus();
    }

    /**
     * Marks accessibility as enabled and lists InterceptService's component as an enabled service.
     * The activity's service check reads these entries; the switch test writes them just before
     * returning from the settings.
     */
    private static void enableServiceInSettings() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "app.diesel.easykeys/app.diesel.easykeys.InterceptService");
    }

    private MainActivity start(boolean serviceOn) {
        if (serviceOn) {
            enableServiceInSettings();
            // Created before the activity, so the service is running when the activity posts
            // KEY_DIALOG.
            service = Robolectric.buildService(InterceptService.class).create();
        }
        // setup runs create through resume and makes the window visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Unlike InterceptServiceTest's helper, this one ignores whether the key was consumed.
     */
    private static void press(InterceptService service, int keyCode) {
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Lays out the popup's content first, so the RecyclerView has bound its rows before they are
     * searched.
     */
    private static RecyclerView popupList(MainActivity activity) {
        View content = activity.getPopupWindow().getContentView();
        layOut(content);
        return content.findViewById(R.id.recyclerView);
    }

    /**
     * Clicks the row with the given text, then waits until exactly one keymap is stored, with the
     * expected type. Choosing again for the same key therefore replaces the stored row instead of
     * adding one.
     */
    private static void choose(MainActivity activity, String action, KeymapType expected) {
        clickRow(popupList(activity), action);
        waitUntil(() -> {
            List<Keymap> keymaps = stored();
            return keymaps.size() == 1 && keymaps.get(0).getType() == expected;
        });
        // Choosing an action closes the popup.
        assertFalse(activity.getPopupWindow().isShowing());
    }

    @Test
    public void addChooseEditAndRemoveAKeymap() {
        MainActivity activity = start(true);
        // With the service on, Add posts KEY_DIALOG and shows the press-a-key dialog.
        activity.findViewById(R.id.btnAddKeymap).performClick();
        assertTrue(activity.dialog.isShowing());

        // The captured key closes the dialog and opens the action popup for VOLUME_DOWN.
        press(service.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(activity.dialog.isShowing());
        assertTrue(activity.getPopupWindow().isShowing());
        assertNotNull(findText(activity.getPopupWindow().getContentView(), "Select a new action"));
        // Nine rows, as many as KeymapType has values.
        assertEquals(9, popupList(activity).getAdapter().getItemCount());

        choose(activity, "Volume up", KeymapType.VOLUME_UP);
        // The stored key is the captured one, VOLUME_DOWN, not the key the chosen action names.
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, stored().get(0).getKeyCode());
        // The confirmation text appears in the activity's own window.
        waitUntil(() -> findText(activity.getWindow().getDecorView(), "Action added") != null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for the list to show its one row, then lays it out so row 0 exists as a child
        // view.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        View row = list.getChildAt(0);

        // Tapping the row slides its content left, uncovering the edit and remove buttons.
        row.findViewById(R.id.content).performClick();
        assertTrue(row.findViewById(R.id.content).getTranslationX() < 0);

        // Edit reopens the popup for the row's key; choosing Home changes the type while the count
        // stays one.
        row.findViewById(R.id.editButton).performClick();
        assertTrue(activity.getPopupWindow().isShowing());
        choose(activity, "Home", KeymapType.BUTTON_HOME);

        // Remove deletes the keymap from the database.
        row.findViewById(R.id.removeButton).performClick();
        waitUntil(() -> stored().isEmpty());
    }

    @Test
    public void closingTheKeyDialogStopsTheCapture() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.btnAddKeymap).performClick();
        ((AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal and the posted event on the main looper before the key is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The capture has ended and no keymap exists, so the camera key is not consumed.
        assertFalse(service.get().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        service.get().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        // No popup was ever created, so getPopupWindow is still null.
        assertEquals(null, activity.getPopupWindow());
    }

    @Test
    public void popupPickersStartWithTheKey() {
        // The service is off; the popup is opened directly with showPopup.
        MainActivity activity = start(false);
        activity.showPopup(24);
        ShadowActivity shadow = shadowOf(activity);
        Class<?>[] pickers = {AppsActivity.class, ContactsActivity.class, TouchCreatorActivity.class};
        String[] rows = {"Run app", "Call to", "Screen touch"};
        for (int i = 0; i < rows.length; i++) {
            activity.showPopup(24);
            clickRow(popupList(activity), rows[i]);
            // Each picker row starts its activity for a result, with the key as the keyCode extra
            // and request code 0; here that key is 24 for all three.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(pickers[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(24, started.intent.getIntExtra("keyCode", -1));
            assertEquals(0, started.requestCode);
        }
    }

    @Test
    public void withTheServiceOffAddTellsSoAndOffersTheSettings() {
        MainActivity activity = start(false);
        activity.findViewById(R.id.btnAddKeymap).performClick();
        // With the service off, Add shows the not-started text instead of the press-a-key dialog.
        assertNotNull(findText(activity.dialog.getWindow().getDecorView(),
                activity.getString(R.string.service_not_started_dialog)));
        ((AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the accessibility settings for a result with request code 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void switchAndAlertOpenTheSettingsAndComingBackRechecks() {
        MainActivity activity = start(false);
        Switch serviceSwitch = activity.findViewById(R.id.swServiceLauncher);
        long now = SystemClock.uptimeMillis();
        // A down event alone starts nothing; only the up event that completes the tap opens the
        // settings.
        serviceSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        serviceSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);
        // The settings screen is addressed through the system settings package.
        assertEquals("com.android.settings", settings.intent.getComponent().getPackageName());

        // The alert text opens the same settings with the same request code.
        activity.findViewById(R.id.tvServiceAlert).performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);

        // The service is enabled before the result comes back as RESULT_CANCELED. The recheck
        // reads the settings and not the result code, so the switch turns on and the alert is
        // hidden.
        enableServiceInSettings();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(serviceSwitch.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.tvServiceAlert).getVisibility());
    }

    @Test
    public void onATelevisionComingBackFromTheSettingsDoesNotOpenThemAgain() {
        // Switches the UI mode to television, which isTelevision then reports.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity activity = start(false);
        Switch serviceSwitch = activity.findViewById(R.id.swServiceLauncher);
        // A click on the switch opens the settings with request code 1, as on other devices.
        serviceSwitch.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);

        // Returning with the service still off leaves the switch off, and nothing is started a
        // second time.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(serviceSwitch.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void bixbyButtonOnSamsungOnlyOpensItsScreen() {
        // With a manufacturer the activity does not match, the button is hidden.
        ShadowBuild.setManufacturer("Google");
        assertEquals(View.GONE, start(false).findViewById(R.id.btnBixby).getVisibility());
        // Destroys the first activity so that start can build a second one; tearDown destroys that
        // second one.
        controller.pause().stop().destroy();

        // With the matching manufacturer, the button shows and a click starts
        // BixbySettingsActivity.
        ShadowBuild.setManufacturer("samsung");
        MainActivity activity = start(false);
        View bixby = activity.findViewById(R.id.btnBixby);
        assertEquals(View.VISIBLE, bixby.getVisibility());
        bixby.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BixbySettingsActivity.class.getName(), started.getComponent().getClassName());

        BixbySettingsActivity screen = Robolectric.buildActivity(BixbySettingsActivity.class, started).setup().get();
        // Without READ_LOGS, the screen shows the not-granted text.
        assertNotNull(findText(screen.getWindow().getDecorView(), screen.getString(R.string.read_logs_not_granted)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_LOGS);
        // The text is set in onResume, so a fresh activity built after the grant shows the granted
        // text.
        screen = Robolectric.buildActivity(BixbySettingsActivity.class, started).setup().get();
        assertNotNull(findText(screen.getWindow().getDecorView(), screen.getString(R.string.read_logs_granted)));
    }
}
