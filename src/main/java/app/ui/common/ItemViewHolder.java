/*
 * Base holder for ItemAdapter. It rejects a null item view, and subclasses fill the view for a
 * given adapter position in bind.
 */
package app.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public abstract void bind(int position);

    public ItemViewHolder(View v) {
        super(v);
        if (v == null) {
            Intrinsics.checkNotNullParameter(v, "v");
            throw null;
        }
    }
}
