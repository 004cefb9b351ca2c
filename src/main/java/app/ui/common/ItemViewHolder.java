package app.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import i.n.c.h_2;

/**
 * Subclasses fill the item view in bind using the adapter position.
 */
public abstract class ItemViewHolder extends RecyclerView.d0 {

    public abstract void bind(int position);

    public ItemViewHolder(View v) {
        super(v);
        if (v == null) {
            h_2.f("v");
            throw null;
        }
    }
}
