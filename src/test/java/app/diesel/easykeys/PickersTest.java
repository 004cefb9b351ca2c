/*
 * Walks each picker from its start to the stored keymap, under Robolectric with native graphics so
 * that bitmaps really encode and decode. A picker is built from an intent carrying the key code,
 * driven through the TestSupport helpers, and checked by its result code and by stored(). The
 * run-app test starts from MainActivity's popup and sends the picker's result back to it. The
 * contact tests read a fake ContactsProvider registered under the contacts authority, and the
 * touch test returns a generated PNG as the picked image and then taps on it.
 */
package app.diesel.easykeys;

import static app.diesel.easykeys.TestSupport.clickRow;
import static app.diesel.easykeys.TestSupport.findText;
import static app.diesel.easykeys.TestSupport.layOut;
import static app.diesel.easykeys.TestSupport.stored;
import static app.diesel.easykeys.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.diesel.easykeys.activities.AppsActivity;
import app.diesel.easykeys.activities.ContactsActivity;
import app.diesel.easykeys.activities.MainActivity;
import app.diesel.easykeys.activities.TouchCreatorActivity;
import app.diesel.easykeys.adapter.AppInfoAdapter;
import app.diesel.easykeys.data.AppInfo;
import app.diesel.easykeys.data.Contact;
import app.diesel.easykeys.data.Keymap;
import app.diesel.easykeys.data.KeymapType;
import app.diesel.easykeys.data.Touch;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The run-app, call-contact and screen-touch pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {

    /**
     * Activities built here are never destroyed; only EventBus's default instance is cleared
     * between tests.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    /**
     * The pickers read the key code from the keyCode extra and store the choice under it, as the
     * stored key codes 25 and 24 show.
     */
    private static Intent forKey(Class<? extends Activity> picker, int keyCode) {
        return new Intent(RuntimeEnvironment.getApplication(), picker).putExtra("keyCode", keyCode);
    }

    /**
     * Filtering reaches the adapter as soon as setText runs, since the assertions after each
     * search read it without waiting.
     */
    private static void search(Activity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicking the toolbar's search item runs the listener that MaterialSearchView.setMenuItem
        // installed, which makes the search view visible.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        MaterialSearchView searchView = activity.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        ((EditText) searchView.getChildAt(0)).setText(query);
    }

    /**
     * Makes the package manager answer a MAIN/LAUNCHER query with this app, labelled by
     * nonLocalizedLabel.
     */
    private static void installLauncherApp(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void runAppPickerListsSearchesAndStoresTheTappedApp() {
        installLauncherApp("Camera", "com.example.camera");
        installLauncherApp("alarm", "com.example.alarm");
        installLauncherApp("Browser", "com.example.browser");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the action popup for key 24. No window lays out its content here, so layOut
        // measures it before clickRow looks for the Run app row.
        main.showPopup(24);
        View popup = main.getPopupWindow().getContentView();
        layOut(popup);
        clickRow(popup.findViewById(R.id.recyclerView), "Run app");
        // The intent that MainActivity started for a result is reused to build AppsActivity, so
        // the key code arrives as it would in the app.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;

        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AppInfoAdapter adapter = (AppInfoAdapter) list.getAdapter();
        // The apps are sorted by label, ignoring case: alarm, Browser, Camera, Easy Keys. A
        // case-sensitive sort would put alarm last. The app under test lists itself too.
        assertEquals(Arrays.asList(new AppInfo("alarm", "com.example.alarm"), new AppInfo("Browser", "com.example.browser"),
                new AppInfo("Camera", "com.example.camera"), new AppInfo("Easy Keys", "app.diesel.easykeys")), adapter.items);

        // CA keeps only Camera, so matching ignores case. The empty query then brings back all
        // four.
        search(activity, "CA");
        assertEquals(Arrays.asList(new AppInfo("Camera", "com.example.camera")), adapter.items);
        search(activity, "");
        assertEquals(4, adapter.items.size());
        // The tap is made in the filtered list, where Camera is at index 0 instead of index 2, so
        // the stored app must come from the filtered items.
        search(activity, "CA");

        clickRow(list, "Camera");
        waitUntil(activity::isFinishing);
        // The picker finishes with result code 10, and that code is then handed to MainActivity.
        assertEquals(10, shadowOf(activity).getResultCode());
        List<Keymap> keymaps = stored();
        assertEquals(KeymapType.APP, keymaps.get(0).getType());
        assertEquals(24, keymaps.get(0).getKeyCode());
        assertEquals(new AppInfo("Camera", "com.example.camera"), keymaps.get(0).getData());

        // Delivering the result to MainActivity makes it show Action added and refresh its list
        // from the store.
        shadowOf(main).receiveResult(started, 10, null);
        waitUntil(() -> findText(main.getWindow().getDecorView(), "Action added") != null);
        RecyclerView mainList = main.findViewById(R.id.recyclerView);
        waitUntil(() -> mainList.getAdapter().getItemCount() == 1);
        assertEquals("Camera", TestSupport.rowText(mainList, 0, R.id.tvAction));
    }

    /** Three contacts with numbers (one only with a four-digit number, one that no country formats), and one without. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Answers the contacts list with four rows, with Cid marked as having no number. Any other
         * query is treated as a phone lookup whose first selection argument is the contact id: id
         * 1 gives 6505551234, id 2 gives 1234, and any other id gives +0 555 1234.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[] {"1", "Amy", 1});
                contacts.addRow(new Object[] {"2", "Bob", 1});
                contacts.addRow(new Object[] {"3", "Cid", 0});
                contacts.addRow(new Object[] {"4", "Dan", 1});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // args[0] on null args would throw NullPointerException, so the lookup must pass the
            // id as a selection argument.
            phones.addRow(new Object[] {"1".equals(args[0]) ? "6505551234" : "2".equals(args[0]) ? "1234" : "+0 555 1234"});
            return phones;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickerListsContactsWithNumbersAndStoresTheTappedOne() {
        // Registers the fake provider under the contacts authority, so the picker's queries reach
        // it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Both permissions are granted up front, so the picker loads contacts without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, forKey(ContactsActivity.class, 25)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Two rows remain. Cid has no number, and Bob, whose only number has four digits, is
        // dropped too, as the search for bo finding nothing confirms.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Amy", TestSupport.rowText(list, 0, R.id.name));
        // Amy's 6505551234 is shown formatted, while Dan's +0 555 1234 stays as written because no
        // format applies.
        assertEquals("(650) 555-1234", TestSupport.rowText(list, 0, R.id.phone));
        assertEquals("+0 555 1234", TestSupport.rowText(list, 1, R.id.phone));

        search(activity, "bo");
        assertEquals(0, list.getAdapter().getItemCount());
        search(activity, "AM");
        assertEquals(1, list.getAdapter().getItemCount());

        clickRow(list, "Amy");
        waitUntil(activity::isFinishing);
        assertEquals(10, shadowOf(activity).getResultCode());
        Keymap keymap = stored().get(0);
        assertEquals(KeymapType.CONTACT, keymap.getType());
        assertEquals(25, keymap.getKeyCode());
        // The stored contact keeps the raw number, not the formatted one shown in the row.
        assertEquals(new Contact("Amy", "6505551234"), keymap.getData());
    }

    @Test
    public void refusedContactPermissionsAreTold() {
        // Only READ_CONTACTS is granted, so the picker asks for permissions. The answer fed back
        // grants the first and denies the second.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, forKey(ContactsActivity.class, 25)).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A denial shows the permission_denied toast, and no contact rows appear even for a query
        // that would match Amy.
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        search(activity, "A");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void screenTouchPickerStoresTheTappedPoint() throws Exception {
        TouchCreatorActivity activity = Robolectric.buildActivity(TouchCreatorActivity.class, forKey(TouchCreatorActivity.class, 24)).setup().get();
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "");
        ResolveInfo chooserInfo = new ResolveInfo();
        chooserInfo.activityInfo = new ActivityInfo();
        chooserInfo.activityInfo.packageName = "android";
        chooserInfo.activityInfo.name = "ChooserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(chooser, chooserInfo);

        activity.findViewById(R.id.btnAdd).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);

        File screenshot = File.createTempFile("screenshot", ".png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // A blank 40 by 60 bitmap is written as a real PNG and returned as the picked image's
            // file Uri. The add button hiding shows that the activity took it.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot)));
        waitUntil(() -> activity.findViewById(R.id.btnAdd).getVisibility() == View.GONE);

        long now = SystemClock.uptimeMillis();
        View root = activity.findViewById(R.id.flRoot);
        // Down at (120, 200), then move and up at (300, 400). The stored Touch is the down point,
        // not where the finger lifts.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 200f, 0);
        root.dispatchTouchEvent(down);
        down.recycle(); // as Android does once the event is handled; the next event may reuse it
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300f, 400f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300f, 400f, 0));
        waitUntil(activity::isFinishing);
        assertEquals(10, shadowOf(activity).getResultCode());
        Keymap keymap = stored().get(0);
        assertEquals(KeymapType.SCREEN_TOUCH, keymap.getType());
        assertEquals(new Touch(120f, 200f), keymap.getData());
    }
}
