package app.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import i.j_2;
import i.n.b.l;
import i.n.c.h_2;
import i.n.c.i_2;

import java.util.List;

/**
 * Subclasses provide the item layout and the holder. items starts as i.k.d_2.e and can be
 * replaced; observers must then be notified.
 */
public abstract class ItemAdapter<V> extends RecyclerView.g_2 {
    public final l<V, j_2> itemClickDelegate;
    public List<? extends V> items;

    public abstract ItemViewHolder createViewHolder(View layout);

    public abstract int getLayoutId();

    @Override
    public void c(RecyclerView.d0 holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        if (itemHolder != null) {
            itemHolder.bind(position);
        } else {
            h_2.f("holder");
            throw null;
        }
    }

    @Override
    public RecyclerView.d0 d(ViewGroup parent, int viewType) {
        if (parent != null) {
            // The parent supplies layout params, but attachToRoot is false because RecyclerView
            // attaches holder views itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(this.getLayoutId(), parent, false);
            h_2.b(view, "view");
            final ItemViewHolder holder = this.createViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    int position = holder.e();
                    // -1 means the holder has no current position. The click is then dropped
                    // instead of indexing items with -1.
                    if (position != -1) {
                        // items is read at click time, so a replaced list is used.
                        itemClickDelegate.i(items.get(position));
                    }
                }
            });
            return holder;
        } else {
            h_2.f("parent");
            throw null;
        }
    }

    @Override
    public int a() {
        return this.items.size();
    }

    /**
     * Shared no-op click handler that accepts any item.
     */
    public static final class EmptyClickHandler extends i_2 implements l {

        public static final EmptyClickHandler INSTANCE = new EmptyClickHandler();

        public EmptyClickHandler() {
            super(1);
        }

        @Override
        public Object i(Object item) {
            return j_2.a;
        }
    }

    public ItemAdapter(l<? super V, j_2> _itemClickDelegate) {
        super();
        if (_itemClickDelegate == null) {
            h_2.f("itemClickDelegate");
            throw null;
        } else {
            // Unchecked cast from a handler of ? super V to one of V.
            this.itemClickDelegate = (l<V, j_2>) _itemClickDelegate;
            this.items = (List) i.k.d_2.e;
        }
    }
}
