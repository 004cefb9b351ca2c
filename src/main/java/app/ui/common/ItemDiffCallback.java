package app.ui.common;

import e.p.d.n;

import i.n.c.h_2;

import java.util.List;

/**
 * a compares the pair with h_2.a, b compares references with ==. Both read newItems at the new
 * position and oldItems at the old one.
 */
public final class ItemDiffCallback extends n.b {
    public final List<?> newItems;
    public final List<?> oldItems;

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        return h_2.a(this.newItems.get(newItemPosition), this.oldItems.get(oldItemPosition));
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        return this.newItems.get(newItemPosition) == this.oldItems.get(oldItemPosition);
    }

    public ItemDiffCallback(List<?> newItems, List<?> oldItems) {
        super();
        // oldItems must be non-null; newItems is stored as given.
        if (oldItems == null) {
            h_2.f("oldItems");
            throw null;
        } else {
            this.newItems = newItems;
            this.oldItems = oldItems;
        }
    }
}
