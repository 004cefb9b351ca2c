/*
 * Shows a list of AppInfo entries, each row with the entry's label and the installed icon for its
 * package name. The base ItemAdapter supplies the layout through getLayoutId, keeps the click
 * listener passed to the constructor, and holds the items list that setItems replaces and bind
 * reads by position.
 */
package app.diesel.easykeys.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.diesel.easykeys.R;
import app.diesel.easykeys.data.AppInfo;

import app.ui.common.ItemAdapter;
import app.ui.common.ItemViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AppInfoAdapter extends ItemAdapter<AppInfo> {
    /**
     * Swaps the backing list by reference; a null list throws in the parameter check before items
     * changes.
     */
    public void setItems(List<AppInfo> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        items = data;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_app;
    }

    public AppInfoAdapter(Function1<? super AppInfo, Unit> clickListener) {
        super(clickListener);
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new ItemViewHolder(view) {
            @Override
            public void bind(int position) {
                AppInfo item = items.get(position);

                TextView name = itemView.findViewById(R.id.name);
                name.setText(item.getLabel());

                ImageView icon = itemView.findViewById(R.id.icon);
                Context context = itemView.getContext();

                String packageName = item.getPackageName();
                Intrinsics.checkNotNullParameter(packageName, "packageName");
                Drawable appIcon;
                try {
                    // The icon is looked up through PackageManager on every bind; a package that
                    // is not installed raises NameNotFoundException and the launcher icon is used
                    // instead.
                    appIcon = context.getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // fall back to this app's launcher icon
                    appIcon = context.getDrawable(R.mipmap.ic_launcher);
                    // If even the launcher drawable comes back null, binding stops with a
                    // NullPointerException.
                    if (appIcon == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
                icon.setImageDrawable(appIcon);
            }
        };
    }
}
