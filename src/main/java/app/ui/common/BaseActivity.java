package app.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertController;

import app.diesel.easykeys.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import d.a.d0;
import d.a.p0;

import e.b.k.h_2;
import e.b.k.r;

import g.c.a.a.f0.o;

import i.j_2;
import i.l.f_2;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Subclasses supply the layout and view setup. onCreate inflates the layout, keeps it in view,
 * makes it the content view, then calls initViews.
 */
public abstract class BaseActivity extends h_2 implements d0 {


    public View view;

    public abstract int getLayoutId2();

    public abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's layout_* attributes are not applied.
        View inflated = LayoutInflater.from(this).inflate(this.getLayoutId2(), null);
        i.n.c.h_2.b(inflated, "LayoutInflater.from(this\u2026late(getLayoutId(), null)");
        this.view = inflated;
        View contentView = this.view;
        if (contentView == null) {
            i.n.c.h_2.g("view");
            throw null;
        } else {
            this.setContentView(contentView);
            // Runs after setContentView so subclasses can look up views in the content.
            this.initViews();
        }
    }

    @Override
    public f_2 k() {
        // Each call builds a new context. Exceptions reaching the handler are printed, not
        // rethrown.
        return p0.b_3.plus(r.a(null, 1)).plus(new BaseExceptionHandler(CoroutineExceptionHandler.c));
    }

    public Dialog dialog;

    public final boolean hasPermission(String permission) {
        // Returns true only when the check yields 0, PackageManager.PERMISSION_GRANTED.
        return e.h.e.a.a(this, permission) == 0;
    }

    /**
     * Only the last dialog from showConfirmDialog is tracked. The field stays set after dismiss.
     */
    public final void dismissDialog() {
        Dialog current = this.dialog;
        if (current != null) {
            current.dismiss();
        }

    }

    /**
     * With withBack false only the title is set. Each action-bar step is skipped when q() returns
     * null.
     */
    public final void setupToolbar(final int titleRes, boolean withBack) {
        this.setTitle(titleRes);
        if (withBack) {
            e.b.k.a actionBar = this.q();
            if (actionBar != null) {
                actionBar.m(true);
            }

            e.b.k.a homeBar = this.q();
            if (homeBar != null) {
                homeBar.n(true);
            }

            // A null drawable is still passed on to o().
            Drawable backArrow = e.h.e.a.d(this, R.drawable.ic_arrow_back);
            if (backArrow != null) {
                backArrow.setTint(e.h.e.a.b(this, R.color.colorAccent));
            }

            e.b.k.a indicatorBar = this.q();
            if (indicatorBar != null) {
                indicatorBar.o(backArrow);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item != null) {
            // 16908332 is android.R.id.home, so the Up button behaves like Back.
            if (item.getItemId() == 16908332) {
                this.onBackPressed();
                handled = true;
                return handled;
            }
        } else {
            i.n.c.h_2.f("item");
            throw null;
        }

        handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * A null action leaves out its button; both null gives a message-only dialog. The new dialog
     * replaces the dialog reference without dismissing the previous one.
     */
    public final void showConfirmDialog(final int message, final i.n.b.a<j_2> negativeAction, final i.n.b.a<j_2> positiveAction) {
        g.c.a.a.v.b builder = new g.c.a.a.v.b(this, R.style.Dialog);
        builder.c = this.getDrawable(R.drawable.bg_dialog);
        builder.a.h = builder.a.getText(message);
        if (positiveAction != null) {
            DialogInterface.OnClickListener okCallback = new DialogInterface.OnClickListener() {


                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    positiveAction.invoke();
                }
            };
            builder.a.i = builder.a.getText(R.string.ok);
            builder.a.j = okCallback;
        }

        if (negativeAction != null) {
            final DialogInterface.OnClickListener cancelCallback = new DialogInterface.OnClickListener() {


                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    negativeAction.invoke();
                }
            };

            builder.a.k = builder.a.getText(R.string.cancel);
            builder.a.l = cancelCallback;
        }
        this.dialog = builder.a();
        this.dialog.show();
    }

    /**
     * This is the default-argument bridge: bit 2 clears negativeAction and bit 4 clears
     * positiveAction. Mask 6 drops both buttons. message has no default.
     */
    public static void showConfirmDialog$default(BaseActivity activity, int message, i.n.b.a negativeAction, i.n.b.a positiveAction, int defaultsMask, Object unused) {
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
        i.n.c.h_2.b(text, "getString(message)");
        View anchor = this.view;
        if (anchor != null) {
            final Snackbar snackbar = Snackbar.h(anchor, text, 0);
            i.n.c.h_2.b(snackbar, "it");
            snackbar.f = true;
            int accentColor = e.h.e.a.b(this, R.color.colorAccent);
            Drawable background = snackbar.c.getBackground();
            if (background != null) {
                // mutate() keeps the tint from reaching other users of the same background
                // drawable.
                Drawable tinted = background.mutate();
                // setTint is used from API 22; older levels fall back to an SRC_IN color filter.
                if (Build.VERSION.SDK_INT >= 22) {
                    tinted.setTint(accentColor);
                } else {
                    tinted.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                }
            }

            ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getMessageView().setTextColor(-16777216);

            // Show the snackbar: pass it to the manager with its effective timeout
            final o manager = o.b();
            // -2 (LENGTH_INDEFINITE) is kept unchanged. Other durations go through
            // getRecommendedTimeoutMillis on API 29 and later.
            int duration = snackbar.e_3;
            int targetDuration = -2;
            if (duration != -2) {
                targetDuration = Build.VERSION.SDK_INT >= 29 ? snackbar.r.getRecommendedTimeoutMillis(duration, 3) : duration;
            }
            final o.b mCallback = snackbar.o_2;
            // All reads and writes of c and d happen under this lock. A match on c updates its
            // duration and clears its queued messages before g runs. Otherwise d is reused or
            // replaced, and h runs only if c is null or a(c, 4) is false.
            synchronized (manager.a) {
                if (manager.c(mCallback)) {
                    manager.c.b = targetDuration;
                    manager.b.removeCallbacksAndMessages(manager.c);
                    manager.g(manager.c);
                } else {
                    if (manager.d(mCallback)) {
                        manager.d.b = targetDuration;
                    } else {
                        manager.d = new o.c(targetDuration, mCallback);
                    }

                    if (manager.c == null || !manager.a(manager.c, 4)) {
                        manager.c = null;
                        manager.h();
                    }
                }
            }
        } else {
            // Calling this before onCreate has set view throws NullPointerException.
            i.n.c.h_2.g("view");
            throw null;
        }
    }

    /**
     * Null is rejected with NullPointerException.
     */
    public final void setView(View view) {
        if (view != null) {
            this.view = view;
        } else {
            i.n.c.h_2.f("<set-?>");
            throw null;
        }
    }


    /**
     * Prints the stack trace and swallows the exception, so the coroutine failure does not
     * propagate further.
     */
    public static final class BaseExceptionHandler extends i.l.a implements CoroutineExceptionHandler {
        @Override
        public void handleException(f_2 context, Throwable exception) {
            exception.printStackTrace();
            StringBuilder text = new StringBuilder();
            text.append("coroutine scope exception ");
            text.append(exception.toString());
            text.append(exception.getLocalizedMessage());
            String s = text.toString();
            if (s == null) {
                i.n.c.h_2.f("s");
                throw null;
            }
        }

        public BaseExceptionHandler(f_2.b key) {
            super(key);
        }
    }
}
