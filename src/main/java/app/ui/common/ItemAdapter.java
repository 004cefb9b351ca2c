/*
 * Generic RecyclerView adapter. onCreateViewHolder inflates getLayoutId() into the parent without
 * attaching it, then wraps the view with the subclass's createViewHolder. It also adds a click
 * listener that passes the item at the holder's current position to itemClickDelegate. Binding is
 * left to ItemViewHolder.bind(position), and the item count is the size of items, so holders and
 * clicks index the same list the adapter reports.
 */
package app.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Subclasses provide the item layout and the holder. items starts as an empty list and can be
 * replaced; observers must then be notified.
 */
public abstract class ItemAdapter<V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Function1<V, Unit> itemClickDelegate;
    public List<? extends V> items;

    public abstract ItemViewHolder createViewHolder(View layout);

    public abstract int getLayoutId();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is expected to come from createViewHolder, so the cast to ItemViewHolder
        // holds.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        if (itemHolder != null) {
            itemHolder.bind(position);
        } else {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent != null) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(this.getLayoutId(), parent, false);
            final ItemViewHolder holder = this.createViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    // Read at click time rather than bind time, so the lookup follows moves made
                    // since the row was bound.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the holder has no current position. The click is then
                    // dropped instead of indexing items with -1.
                    if (position != RecyclerView.NO_POSITION) {
                        itemClickDelegate.invoke(items.get(position));
                    }
                }
            });
            return holder;
        } else {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * A click delegate that ignores the item and returns Unit. It suits adapters that need no
     * click handling.
     */
    public static final class EmptyClickHandler extends Lambda implements Function1 {

        public static final EmptyClickHandler INSTANCE = new EmptyClickHandler();

        public EmptyClickHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object item) {
            return Unit.INSTANCE;
        }
    }

    public ItemAdapter(Function1<? super V, Unit> itemClickDelegate) {
        super();
        // A null delegate throws a NullPointerException. items starts empty, so getItemCount
        // returns 0 until the list is replaced.
        if (itemClickDelegate == null) {
            Intrinsics.checkNotNullParameter(itemClickDelegate, "itemClickDelegate");
            throw null;
        } else {
            this.itemClickDelegate = (Function1<V, Unit>) itemClickDelegate;
            this.items = (List) CollectionsKt.emptyList();
        }
    }
}
