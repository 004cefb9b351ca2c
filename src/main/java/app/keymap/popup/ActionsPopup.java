package app.keymap.popup;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ViewIds;
import app.diesel.easykeys.adapter.ActionTypeAdapter;
import app.diesel.easykeys.R;
import app.diesel.easykeys.data.ActionItemTypeData;
import app.diesel.easykeys.data.KeymapType;

import d.a.d0;
import d.a.g1;
import d.a.p0;

import e.b.k.r;

import i.l.f_2;
import i.n.c.h_2;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Popup listing the action types. A choice is routed through ActionTypeSelector, and the popup
 * runs its own coroutine scope.
 */
public final class ActionsPopup extends PopupWindow implements d0 {
    public final int anchorMode;
    public final i.b lazyAction;

    /**
     * A null popup throws NullPointerException. The job runs in the popup's own scope.
     */
    public static final g1 launchAction(ActionsPopup popup, KeymapType action) {
        if (popup == null) {
            throw null;
        }
        return r.K0(popup, null, null, new SaveActionJob(popup, action, null), 3, null);
    }

    @Override
    public f_2 k() {
        return p0.b_3.plus(r.a(null, 1)).plus(new ActionsExceptionHandler(CoroutineExceptionHandler.c));
    }

    /**
     * attrs is ignored, and anchorMode is stored unchanged.
     */
    public ActionsPopup(final int anchorMode, final Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask) {
        // bit 8 of defaultsMask means defStyleAttr was left at its default of 0; attrs is never passed on
        super(context, null, (defaultsMask & 8) != 0 ? 0 : defStyleAttr);
        this.anchorMode = anchorMode;
        // The provider is wrapped lazily, so nothing is created until first use.
        this.lazyAction = r.M0(new PopupRepositoryProvider(context));

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_actions_menu, null, false);
        this.setContentView(view);
        // Focusable so the popup takes input focus and the back key dismisses it.
        this.setFocusable(true);
        // -2 is WRAP_CONTENT for both width and height.
        this.setWidth(-2);
        this.setHeight(-2);
        h_2.b(view, "view");
        TextView keyName = (TextView) view.findViewById(ViewIds.keyName);
        h_2.b(keyName, "view.keyName");
        keyName.setText(
        view.getContext().getString(R.string.select_new_action));
        ((ImageView) view.findViewById(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                dismiss();
            }
        });

        RecyclerView layoutTarget = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        h_2.b(layoutTarget, "view.recyclerView");
        layoutTarget.setLayoutManager(new LinearLayoutManager(view.getContext()));
        ActionTypeAdapter adapter = new ActionTypeAdapter(new ActionTypeSelector(this));

        RecyclerView adapterTarget = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        h_2.b(adapterTarget, "view.recyclerView");
        adapterTarget.setAdapter(adapter);

        // ugly list preparing
        ArrayList list = new ArrayList<>(new i.k.a(new ActionItemTypeData[] {
                new ActionItemTypeData(R.string.run_app, R.drawable.ic_app),
                new ActionItemTypeData(R.string.call_to, R.drawable.ic_call),
                new ActionItemTypeData(R.string.volume_up, R.drawable.ic_volume_up),
                new ActionItemTypeData(R.string.volume_down, R.drawable.ic_volume_down),
                new ActionItemTypeData(R.string.button_back, R.drawable.ic_back),
                new ActionItemTypeData(R.string.button_home, R.drawable.ic_home)
        }, true));

        // The extra entries depend on the SDK level, so list length and positions vary: 6 items
        // below API 24, 8 on 24–27, 9 on 28 and later.
        if (Build.VERSION.SDK_INT >= 24) {
            list.add(new ActionItemTypeData(R.string.screen_touch, R.drawable.ic_touch));
        }

        if (Build.VERSION.SDK_INT >= 24) {
            list.add(new ActionItemTypeData(R.string.splitscreen, R.drawable.ic_splitscreen));
        }

        if (Build.VERSION.SDK_INT >= 28) {
            list.add(new ActionItemTypeData(R.string.screenshot, R.drawable.ic_screenshot));
        }

        adapter.items = list;
        // tell the adapter's observers that the data set changed
        adapter.a_3.b();
    }

    /**
     * Prints the stack trace and swallows the exception, as in BaseActivity.
     */
    public static final class ActionsExceptionHandler extends i.l.a implements CoroutineExceptionHandler {
        @Override
        public void handleException(f_2 context, Throwable exception) {
            exception.printStackTrace();
            String s = "coroutine scope exception " + exception.toString() + exception.getLocalizedMessage();
            if (s == null) {
                h_2.f("s");
                throw null;
            }
        }

        public ActionsExceptionHandler(f_2.b key) {
            super(key);
        }
    }
}
