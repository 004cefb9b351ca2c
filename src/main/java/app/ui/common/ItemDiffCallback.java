/*
 * Tells DiffUtil how an old and a new list differ, using list sizes, item identity and item
 * equality.
 */
package app.ui.common;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * areContentsTheSame compares the pair with Intrinsics.areEqual, areItemsTheSame compares
 * references with ==. Both read newItems at the new position and oldItems at the old one.
 */
public final class ItemDiffCallback extends DiffUtil.Callback {
    public final List<?> newItems;
    public final List<?> oldItems;

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Intrinsics.areEqual(this.newItems.get(newItemPosition), this.oldItems.get(oldItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Checks identity only. An equal but newly created object counts as a different item, and
        // DiffUtil dispatches it as a removal plus an insertion.
        return this.newItems.get(newItemPosition) == this.oldItems.get(oldItemPosition);
    }

    @Override
    public int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return this.newItems.size();
    }

    public ItemDiffCallback(List<?> newItems, List<?> oldItems) {
        super();
        // A null oldItems throws a NullPointerException.
        if (oldItems == null) {
            Intrinsics.checkNotNullParameter(oldItems, "oldItems");
            throw null;
        } else {
            this.newItems = newItems;
            this.oldItems = oldItems;
        }
    }
}
