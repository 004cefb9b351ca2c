/*
 * Shows a focusable, wrap-content popup that lists the action types a key can be mapped to, built
 * entirely in the constructor from the dialog_actions_menu layout. Taps on list rows go to an
 * ActionTypeSelector that holds this popup, and the close button dismisses it. The popup is also
 * its own coroutine scope on the main dispatcher. launchAction starts a coroutine in that scope
 * that runs SaveActionJob for the chosen action. keyCode and keymapDao are public, so code holding
 * the popup can read them.
 */
package app.keymap.popup;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diesel.easykeys.adapter.ActionTypeAdapter;
import app.diesel.easykeys.R;
import app.diesel.easykeys.data.ActionItemTypeData;
import app.diesel.easykeys.dao.KeymapDao;
import app.diesel.easykeys.data.KeymapType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ActionsPopup extends PopupWindow implements CoroutineScope {
    public final int keyCode;
    /**
     * Built on first access from a PopupRepositoryProvider made with the constructor's context, so
     * no KeymapDao is created if nothing reads this field.
     */
    public final Lazy<KeymapDao> keymapDao;

    /**
     * Launches with an empty extra context and default start, so the job runs on this popup's own
     * coroutine context. A null popup throws a NullPointerException before anything is launched.
     */
    public static final Job launchAction(ActionsPopup popup, KeymapType action) {
        if (popup == null) {
            throw null;
        }
        return BuildersKt.launch(popup, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SaveActionJob(popup, action).save(continuation));
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Combines the main dispatcher, a Job and ActionsExceptionHandler, so coroutines start on
        // the UI thread and their uncaught exceptions reach handleException below.
        return Dispatchers.getMain().plus(JobKt.Job(null)).plus(new ActionsExceptionHandler(CoroutineExceptionHandler.Key));
    }

    /**
     * attrs is ignored, and keyCode is stored unchanged.
     */
    public ActionsPopup(final int keyCode, final Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask) {
        // bit 8 of defaultsMask means defStyleAttr was left at its default of 0; attrs is never passed on
        super(context, null, (defaultsMask & 8) != 0 ? 0 : defStyleAttr);
        this.keyCode = keyCode;
        this.keymapDao = LazyKt.lazy(new PopupRepositoryProvider(context));

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_actions_menu, null, false);
        this.setContentView(view);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView keyName = view.findViewById(R.id.keyName);
        keyName.setText(
        view.getContext().getString(R.string.select_new_action));
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                dismiss();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter is attached before it has items. The list built below is assigned afterwards
        // and announced with notifyDataSetChanged.
        ActionTypeAdapter adapter = new ActionTypeAdapter(new ActionTypeSelector(this));

        recyclerView.setAdapter(adapter);

        // ugly list preparing
        ArrayList<ActionItemTypeData> list = new ArrayList<>(Arrays.asList(new ActionItemTypeData[] {
                new ActionItemTypeData(R.string.run_app, R.drawable.ic_app),
                new ActionItemTypeData(R.string.call_to, R.drawable.ic_call),
                new ActionItemTypeData(R.string.volume_up, R.drawable.ic_volume_up),
                new ActionItemTypeData(R.string.volume_down, R.drawable.ic_volume_down),
                new ActionItemTypeData(R.string.button_back, R.drawable.ic_back),
                new ActionItemTypeData(R.string.button_home, R.drawable.ic_home)
        }));

        // The first six entries are always present. API 24 and up adds screen touch and split
        // screen, and API 28 and up also adds screenshot. An API 28 device therefore shows 9 rows,
        // an API 24 device 8, and older devices 6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.add(new ActionItemTypeData(R.string.screen_touch, R.drawable.ic_touch));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.add(new ActionItemTypeData(R.string.splitscreen, R.drawable.ic_splitscreen));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            list.add(new ActionItemTypeData(R.string.screenshot, R.drawable.ic_screenshot));
        }

        adapter.items = list;
        // tell the adapter's observers that the data set changed
        adapter.notifyDataSetChanged();
    }

    public static final class ActionsExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
        @Override
        public void handleException(CoroutineContext context, Throwable exception) {
            // Prints the uncaught exception's stack trace to standard error.
            exception.printStackTrace();
            String s = "coroutine scope exception " + exception.toString() + exception.getLocalizedMessage();
            if (s == null) {
                Intrinsics.checkNotNullParameter(s, "s");
                throw null;
            }
        }

        public ActionsExceptionHandler(CoroutineContext.Key<?> key) {
            super(key);
        }
    }
}
