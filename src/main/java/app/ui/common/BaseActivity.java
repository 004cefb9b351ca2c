/*
 * Gives activities a common skeleton. onCreate inflates the layout named by getLayoutId(), keeps
 * it in view, sets it as the content and only then calls initViews(). The activity is also a
 * coroutine scope on the main dispatcher, and its uncaught coroutine failures go to
 * BaseExceptionHandler. Helpers cover permission checks, the toolbar title and back arrow, and Up
 * handling. A confirm dialog is remembered in dialog so dismissDialog can close it, and a long
 * snackbar is anchored to view and tinted with the accent color.
 */
package app.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.diesel.easykeys.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public abstract class BaseActivity extends AppCompatActivity implements CoroutineScope {


    /**
     * Root of the inflated layout. showSnackbar uses it as the anchor and throws while it is still
     * null, so onCreate or setView must set it first.
     */
    public View view;

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent. setContentView then attaches it as the whole content of the
        // activity.
        View inflated = LayoutInflater.from(this).inflate(this.getLayoutId(), null);
        this.view = inflated;
        View contentView = this.view;
        if (contentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        } else {
            this.setContentView(contentView);
            // Runs after setContentView, so findViewById calls inside initViews already see the
            // inflated views.
            this.initViews();
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Main dispatcher plus a Job and BaseExceptionHandler, so launched coroutines run on the
        // UI thread. Their uncaught exceptions go to that handler rather than the thread's default
        // handler.
        return Dispatchers.getMain().plus(JobKt.Job(null)).plus(new BaseExceptionHandler(CoroutineExceptionHandler.Key));
    }

    /**
     * Holds the last dialog made by showConfirmDialog. A new call overwrites it, so dismissDialog
     * reaches only the latest one.
     */
    public Dialog dialog;

    public final boolean hasPermission(String permission) {
        // True only when the permission is currently granted. A denied permission returns false.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void dismissDialog() {
        // Nothing happens when no dialog has been shown yet.
        Dialog current = this.dialog;
        if (current != null) {
            current.dismiss();
        }

    }

    /**
     * With withBack false only the title is set. Each action-bar step is skipped when
     * getSupportActionBar() returns null.
     */
    public final void setupToolbar(final int titleRes, boolean withBack) {
        this.setTitle(titleRes);
        if (withBack) {
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            ActionBar homeBar = this.getSupportActionBar();
            if (homeBar != null) {
                homeBar.setDisplayShowHomeEnabled(true);
            }

            // A null drawable is still passed on to setHomeAsUpIndicator().
            Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            if (backArrow != null) {
                // Tints the arrow with the accent color before it becomes the Up indicator.
                backArrow.setTint(ContextCompat.getColor(this, R.color.colorAccent));
            }

            ActionBar indicatorBar = this.getSupportActionBar();
            if (indicatorBar != null) {
                indicatorBar.setHomeAsUpIndicator(backArrow);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item != null) {
            // The Up button behaves like Back.
            if (item.getItemId() == android.R.id.home) {
                this.onBackPressed();
                handled = true;
                return handled;
            }
        } else {
            // A null item throws a NullPointerException.
            Intrinsics.checkNotNullParameter(item, "item");
            throw null;
        }

        // Any item other than home falls through to the default handling and its result.
        handled = super.onOptionsItemSelected(item);

        return handled;
    }

    public final void showConfirmDialog(final int message, final Function0<Unit> negativeAction, final Function0<Unit> positiveAction) {
        // Uses the Dialog style and the bg_dialog background.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.Dialog);
        builder.setBackground(this.getDrawable(R.drawable.bg_dialog));
        builder.setMessage(message);
        // A null action leaves its button out entirely. With both actions null, the dialog shows
        // only the message.
        if (positiveAction != null) {
            DialogInterface.OnClickListener okCallback = new DialogInterface.OnClickListener() {


                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    positiveAction.invoke();
                }
            };
            builder.setPositiveButton(R.string.ok, okCallback);
        }

        if (negativeAction != null) {
            final DialogInterface.OnClickListener cancelCallback = new DialogInterface.OnClickListener() {


                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    negativeAction.invoke();
                }
            };

            builder.setNegativeButton(R.string.cancel, cancelCallback);
        }
        // The dialog is created and shown at once, and kept in dialog so dismissDialog can close
        // it.
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Fills in defaults. Bit 2 of defaultsMask clears negativeAction and bit 4 clears
     * positiveAction, whatever was passed. With defaultsMask 6 both become null and the dialog has
     * no buttons. The last argument is not read.
     */
    public static void showConfirmDialog$default(BaseActivity activity, int message, Function0 negativeAction, Function0 positiveAction, int defaultsMask, Object unused) {
        if ((defaultsMask & 2) != 0) {
            negativeAction = null;
        }

        if ((defaultsMask & 4) != 0) {
            positiveAction = null;
        }

        activity.showConfirmDialog(message, negativeAction, positiveAction);
    }

    public final void showSnackbar(int message) {
        String text = this.getString(message);
        View anchor = this.view;
        if (anchor != null) {
            final Snackbar snackbar = Snackbar.make(anchor, text, Snackbar.LENGTH_LONG);
            // Keeps the snackbar from being lifted above the gesture navigation inset.
            snackbar.setGestureInsetBottomIgnored(true);
            int accentColor = ContextCompat.getColor(this, R.color.colorAccent);
            Drawable background = snackbar.getView().getBackground();
            if (background != null) {
                // mutate() gives this snackbar its own drawable state, so the tint does not spread
                // to other users of the same background.
                Drawable tinted = background.mutate();
                // setTint is used from API 22 on. Older versions fall back to a SRC_IN color
                // filter with the same accent color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    tinted.setTint(accentColor);
                } else {
                    tinted.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                }
            }

            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView().setTextColor(Color.BLACK);

            snackbar.show();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
    }

    /**
     * A null view throws a NullPointerException. Otherwise this replaces the anchor that
     * showSnackbar uses.
     */
    public final void setView(View view) {
        if (view != null) {
            this.view = view;
        } else {
            Intrinsics.checkNotNullParameter(view, "<set-?>");
            throw null;
        }
    }


    public static final class BaseExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
        @Override
        public void handleException(CoroutineContext context, Throwable exception) {
            // Prints the uncaught exception's stack trace to standard error.
            exception.printStackTrace();
            StringBuilder text = new StringBuilder();
            text.append("coroutine scope exception ");
            text.append(exception.toString());
            text.append(exception.getLocalizedMessage());
            String s = text.toString();
            if (s == null) {
                Intrinsics.checkNotNullParameter(s, "s");
                throw null;
            }
        }

        public BaseExceptionHandler(CoroutineContext.Key<?> key) {
            super(key);
        }
    }
}
