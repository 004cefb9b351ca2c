/*
 * Drives MainActivity and the keymap DAO under Robolectric against the app's Room database. Tests
 * seed rows through dao(), start the activity through start(), and poll with waitUntil, because
 * Room delivers query results on its own thread and posts them to the main looper. The controller
 * field links start() to tearDown, which shuts down the last started activity. The store is read
 * back through stored() and, once, through raw SQL on the same database.
 */
package app.diesel.easykeys;

import static app.diesel.easykeys.TestSupport.dao;
import static app.diesel.easykeys.TestSupport.rowText;
import static app.diesel.easykeys.TestSupport.stored;
import static app.diesel.easykeys.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.diesel.easykeys.activities.MainActivity;
import app.diesel.easykeys.data.AppInfo;
import app.diesel.easykeys.data.Contact;
import app.diesel.easykeys.data.Keymap;
import app.diesel.easykeys.data.KeymapType;
import app.diesel.easykeys.data.Touch;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen lists the stored keymaps, reset clears them, and the rules of the store. */
@RunWith(RobolectricTestRunner.class)
public class KeymapStorageTest {
    /**
     * Holds the controller of the activity that start() last built. tearDown shuts it down, and it
     * stays null in a test that never calls start().
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        // Null in tableOfTheWrongShapeIsRefusedOnOpen, which only touches the database.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.resetEventBus();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist when the test reads them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void mainScreenListsKeymapsOldestFirstAndFollowsChanges() {
        // The third argument decides row order. Volume down at 1000 is listed before Camera button
        // at 2000, though it is inserted second.
        Keymap camera = new Keymap(KeyEvent.KEYCODE_CAMERA, KeymapType.CONTACT, 2000);
        camera.setContact(new Contact("Ann", "5551234"));
        dao().insert(camera);
        dao().insert(new Keymap(KeyEvent.KEYCODE_VOLUME_DOWN, KeymapType.BUTTON_HOME, 1000));

        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills from Room's background query, so the count is polled instead of read
        // right away.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Volume down", rowText(list, 0, R.id.tvKeyName));
        assertEquals("Home", rowText(list, 0, R.id.tvAction));
        ImageView icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivIcon);
        // The icon is checked by the drawable resource it was created from, which Robolectric's
        // shadow records.
        assertEquals(R.drawable.ic_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Camera button", rowText(list, 1, R.id.tvKeyName));
        assertEquals("Ann", rowText(list, 1, R.id.tvAction));
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());

        // a new action for a key replaces its row
        dao().insert(new Keymap(KeyEvent.KEYCODE_VOLUME_DOWN, KeymapType.VOLUME_UP, 3000));
        // Storing Volume down again, now at 3000, replaces its row instead of adding one. The
        // count stays 2, and the row moves below Camera button, so row 1 now reads Volume up.
        waitUntil(() -> "Volume up".equals(rowText(list, 1, R.id.tvAction)));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Camera button", rowText(list, 0, R.id.tvKeyName));
    }

    @Test
    public void keyNamesForKnownAndOtherKeys() {
        // Labels come from the key code. This code shows as Bixby button, while a code with no
        // label of its own, such as 85, falls back to Key followed by the number.
        dao().insert(new Keymap(1082, KeymapType.BUTTON_BACK, 1));
        dao().insert(new Keymap(KeyEvent.KEYCODE_HEADSETHOOK, KeymapType.SCREENSHOT, 2));
        dao().insert(new Keymap(85, KeymapType.SPLITSCREEN, 3));
        RecyclerView list = start().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Bixby button", rowText(list, 0, R.id.tvKeyName));
        assertEquals("Headset button", rowText(list, 1, R.id.tvKeyName));
        assertEquals("Key 85", rowText(list, 2, R.id.tvKeyName));
        assertEquals("Split screen", rowText(list, 2, R.id.tvAction));
    }

    @Test
    public void resetAfterConfirmationOnly() {
        dao().insert(new Keymap(KeyEvent.KEYCODE_VOLUME_UP, KeymapType.SCREENSHOT, 1));
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // The menu item opens a confirmation held in the activity's dialog field. The negative
        // button must leave the one stored row in place.
        shadowOf(activity).clickMenuItem(R.id.resetAllSettings);
        ((AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, stored().size());

        shadowOf(activity).clickMenuItem(R.id.resetAllSettings);
        ((AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button clears the store off the main thread. Once the empty-state text
        // shows, the list is hidden and nothing remains stored.
        waitUntil(() -> activity.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void serviceSwitchFollowsAccessibilitySettings() {
        MainActivity off = start();
        assertFalse(((Switch) off.findViewById(R.id.swServiceLauncher)).isChecked());
        assertEquals(View.VISIBLE, off.findViewById(R.id.tvServiceAlert).getVisibility());
        controller.pause().stop().destroy();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names. This app's
        // service is listed second, yet with ACCESSIBILITY_ENABLED unset the switch stays off.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.app.Service:app.diesel.easykeys/app.diesel.easykeys.InterceptService");
        MainActivity listedButDisabled = start();
        assertFalse(((Switch) listedButDisabled.findViewById(R.id.swServiceLauncher)).isChecked());
        controller.pause().stop().destroy();

        // Turning on the global accessibility flag, with the service still listed, is what checks
        // the switch and hides the alert. Each state is read by a freshly started activity.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        MainActivity on = start();
        assertTrue(((Switch) on.findViewById(R.id.swServiceLauncher)).isChecked());
        assertEquals(View.GONE, on.findViewById(R.id.tvServiceAlert).getVisibility());
    }

    @Test
    public void storeKeepsOneKeymapPerKeyTheTypeByNameAndTheData() {
        // Each type carries its own payload (an app, a contact or a touch point), and getData
        // returns it in row order 1, 2, 3.
        Keymap app = new Keymap(24, KeymapType.APP, 1);
        app.setAppInfo(new AppInfo("Camera", "com.example.camera"));
        dao().insert(app);
        Keymap contact = new Keymap(25, KeymapType.CONTACT, 2);
        contact.setContact(new Contact("Bob", "+1 555 0100"));
        dao().insert(contact);
        Keymap touch = new Keymap(27, KeymapType.SCREEN_TOUCH, 3);
        touch.addTouch(new Touch(12.5f, 40f));
        dao().insert(touch);

        List<Keymap> keymaps = stored();
        assertEquals(3, keymaps.size());
        assertEquals(new AppInfo("Camera", "com.example.camera"), keymaps.get(0).getData());
        assertEquals(new Contact("Bob", "+1 555 0100"), keymaps.get(1).getData());
        assertEquals(new Touch(12.5f, 40f), keymaps.get(2).getData());

        // Key 24 again, with order 4 and no payload. The APP row is replaced and the count stays
        // 3. The row moves to index 2 because 4 is now the largest order value, and getData is
        // null.
        dao().insert(new Keymap(24, KeymapType.VOLUME_DOWN, 4));
        keymaps = stored();
        assertEquals(3, keymaps.size());
        assertEquals(KeymapType.VOLUME_DOWN, keymaps.get(2).getType());
        assertEquals(null, keymaps.get(2).getData());
        // Raw SQL on the same database shows that the type column holds the enum constant's name
        // as text.
        Cursor cursor = ((App) RuntimeEnvironment.getApplication()).getDatabase()
                .query("SELECT type FROM Keymap WHERE keyCode = ?", new Object[] {24});
        assertTrue(cursor.moveToFirst());
        assertEquals("VOLUME_DOWN", cursor.getString(0));
        cursor.close();

        // Delete matches on the key code alone. This Keymap's type and order differ from the
        // stored contact row, yet that row is removed.
        dao().delete(new Keymap(25, KeymapType.BUTTON_HOME, 0));
        assertEquals(2, stored().size());
        dao().deleteAll();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void tableOfTheWrongShapeIsRefusedOnOpen() {
        // Writes the file before the app opens it. The name must be the one the app's Room
        // database uses, or Room would open a fresh file and nothing would throw.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("keymaps"), null);
        db.execSQL("CREATE TABLE Keymap (keyCode INTEGER PRIMARY KEY, type TEXT)");
        db.setVersion(1);
        db.close();
        // Room opens the file on first use and checks the Keymap table against its schema, so the
        // two-column table surfaces as an IllegalStateException from the first insert.
        assertThrows(IllegalStateException.class, () -> dao().insert(new Keymap(24, KeymapType.APP, 1)));
    }
}
