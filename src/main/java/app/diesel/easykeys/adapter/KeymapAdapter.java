/*
 * Lists Keymap entries as swipeable rows, each showing the key that triggers it and an icon and
 * title for the action it maps to. Each view holder wires its listeners once when created: a tap
 * on the row body opens the SwipeLayout, and the remove and edit buttons report the row's current
 * Keymap with a KeymapAction through actionListener. bind turns the key code into a display name,
 * picks an icon and title from the keymap's type and data, collects them in a KeymapPresent and
 * writes them into the row's views. The base ItemAdapter's own item click listener is given a
 * no-op.
 */
package app.diesel.easykeys.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.diesel.easykeys.R;
import app.diesel.easykeys.data.AppInfo;
import app.diesel.easykeys.data.Contact;
import app.diesel.easykeys.data.Keymap;
import app.diesel.easykeys.data.KeymapPresent;

import com.daimajia.swipe.SwipeLayout;

import app.ui.common.ItemAdapter;
import app.ui.common.ItemViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class KeymapAdapter extends ItemAdapter<Keymap> {

    /**
     * Called with the tapped row's Keymap and REMOVE or EDIT; the view holder only calls it when
     * getAdapterPosition gives a real position.
     */
    public final Function2<Keymap, KeymapAction, Unit> actionListener;

    @Override
    public int getLayoutId() {
        return R.layout.item_keymap;
    }

    /**
     * The wildcard listener type is cast to the exact Function2 type so the field can be invoked
     * with a Keymap and a KeymapAction.
     */
    public KeymapAdapter(Function2<? super Keymap, ? super KeymapAction, Unit> actionListener) {
        // no-op item click listener; actions come from the edit and remove buttons
        super(keymap -> Unit.INSTANCE);
        this.actionListener = (Function2<Keymap, KeymapAction, Unit>) actionListener;
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new ItemViewHolder(view) {
            {
                // Listeners are set in the anonymous holder's initializer, so they are attached
                // once per holder rather than on every bind, and each click reads the row through
                // getAdapterPosition when it happens instead of using a position captured earlier.
                LinearLayout content = itemView.findViewById(R.id.content);
                content.setOnClickListener(
                        new View.OnClickListener() {
                            public final void onClick(View view) {
                                // The SwipeLayout is looked up on each tap and opened with both
                                // arguments true; the content tap does not reach actionListener.
                                SwipeLayout swipeLayout = itemView.findViewById(R.id.swipeLayout);
                                swipeLayout.open(true, true);
                            }
                        }
                );

                // Remove reads items at the holder's current adapter position, so a row that moved
                // after binding still reports the Keymap now shown in it.
                final ImageView removeButton = itemView.findViewById(R.id.removeButton);
                removeButton.setOnClickListener(
                        new View.OnClickListener() {
                            public final void onClick(View view) {
                                final int position = getAdapterPosition();
                                // NO_POSITION means the holder currently has no adapter
                                // position. The tap is then ignored instead of indexing items
                                // with -1.
                                if (position != RecyclerView.NO_POSITION) {
                                    actionListener.invoke(items.get(position), KeymapAction.REMOVE);
                                }
                            }
                        }
                );

                final ImageView editButton = itemView.findViewById(R.id.editButton);
                editButton.setOnClickListener(
                        new View.OnClickListener() {
                            public final void onClick(View view) {
                                // Same position guard as remove, reporting EDIT instead.
                                int position = getAdapterPosition();
                                if (position != RecyclerView.NO_POSITION) {
                                    actionListener.invoke(items.get(position), KeymapAction.EDIT);
                                }
                            }
                        }
                );
            }

            @Override
            public void bind(int position) {
                // bind runs each time a row is shown and rebuilds name, icon and title from
                // scratch, so a view recycled from another row is fully overwritten.
                Keymap keymap = items.get(position);

                Context ctx = itemView.getContext();
                String keyName;
                // Known key codes map to fixed string resources; any other code falls to the
                // default, which formats the number into the keyEvent string, e.g. code 85 passes
                // "85" as the argument.
                switch (keymap.getKeyCode()) {
                    case KeyEvent.KEYCODE_CAMERA:
                        keyName = ctx.getString(R.string.camera_button);
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        keyName = ctx.getString(R.string.headset_button);
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        keyName = ctx.getString(R.string.volume_up);
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        keyName = ctx.getString(R.string.volume_down);
                        break;
                    // Key code 1082 has no KeyEvent constant here and is matched by its raw value.
                    case 1082:
                        keyName = ctx.getString(R.string.bixby_button);
                        break;
                    default:
                        keyName = ctx.getString(R.string.keyEvent, String.valueOf(keymap.getKeyCode()));
                }

                Drawable icon;
                final String title;
                // Each type yields an icon and a title; only APP and CONTACT read keymap.getData,
                // and they cast it to AppInfo or Contact, so the data must match the type or a
                // ClassCastException is thrown.
                switch (keymap.getType()) {
                    case APP:
                        AppInfo appInfo = (AppInfo) keymap.getData();
                        String packageName = appInfo.getPackageName();
                        // A null package name throws here before the PackageManager lookup.
                        Intrinsics.checkNotNullParameter(packageName, "packageName");
                        try {
                            // An uninstalled package raises NameNotFoundException; the row then
                            // shows this app's launcher icon while still titled with the stored
                            // label.
                            icon = ctx.getPackageManager().getApplicationIcon(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            // fall back to this app's launcher icon
                            Drawable launcherIcon = ctx.getDrawable(R.mipmap.ic_launcher);
                            if (launcherIcon == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            icon = launcherIcon;
                        }
                        title = appInfo.getLabel();
                        break;
                    case CONTACT:
                        // Contact rows use a fixed call icon and the contact's name as title; a
                        // null drawable ends bind with a NullPointerException, as in every
                        // remaining case.
                        Drawable callIcon = ctx.getDrawable(R.drawable.ic_call);
                        if (callIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = callIcon;
                        }
                        title = ((Contact) keymap.getData()).getName();
                        break;
                    // This and the following cases need no data: each pairs a fixed drawable with
                    // a fixed string resource.
                    case VOLUME_UP:
                        Drawable volumeUpIcon = ctx.getDrawable(R.drawable.ic_volume_up);
                        if (volumeUpIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = volumeUpIcon;
                        }
                        title = ctx.getString(R.string.volume_up);
                        break;
                    case VOLUME_DOWN:
                        Drawable volumeDownIcon = ctx.getDrawable(R.drawable.ic_volume_down);
                        if (volumeDownIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = volumeDownIcon;
                        }
                        title = ctx.getString(R.string.volume_down);
                        break;
                    case SCREEN_TOUCH:
                        Drawable touchIcon = ctx.getDrawable(R.drawable.ic_touch);
                        if (touchIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = touchIcon;
                        }
                        title = ctx.getString(R.string.screen_touch);
                        break;
                    case BUTTON_BACK:
                        Drawable backIcon = ctx.getDrawable(R.drawable.ic_back);
                        if (backIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = backIcon;
                        }
                        title = ctx.getString(R.string.button_back);
                        break;
                    case BUTTON_HOME:
                        Drawable homeIcon = ctx.getDrawable(R.drawable.ic_home);
                        if (homeIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = homeIcon;
                        }
                        title = ctx.getString(R.string.button_home);
                        break;
                    case SCREENSHOT:
                        Drawable screenshotIcon = ctx.getDrawable(R.drawable.ic_screenshot);
                        if (screenshotIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = screenshotIcon;
                        }
                        title = ctx.getString(R.string.screenshot);
                        break;
                    case SPLITSCREEN:
                        Drawable splitscreenIcon = ctx.getDrawable(R.drawable.ic_splitscreen);
                        if (splitscreenIcon == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            icon = splitscreenIcon;
                        }
                        title = ctx.getString(R.string.splitscreen);
                        break;
                    // Any type value without a case above makes bind throw
                    // NoWhenBranchMatchedException, so a new type needs its own case here.
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                // The three values are bundled in a KeymapPresent and read back through its
                // getters to fill the views; the title goes in as the third argument and the text
                // view is filled from getAction.
                KeymapPresent present = new KeymapPresent(keyName, icon, title);

                TextView keyNameView = itemView.findViewById(R.id.tvKeyName);
                keyNameView.setText(present.getKeyName());

                ((ImageView) itemView.findViewById(R.id.ivIcon))
                        .setImageDrawable(present.getIcon());

                TextView tvAction = itemView.findViewById(R.id.tvAction);
                tvAction.setText(present.getAction());
            }
        };
    }

}
