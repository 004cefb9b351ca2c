package app.diesel.easykeys.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.diesel.easykeys.R;
import app.diesel.easykeys.data.ActionItemTypeData;

import app.ui.common.ItemAdapter;
import app.ui.common.ItemViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One row per action type, showing its title and icon. The click listener is handed unchanged to
 * ItemAdapter.
 */
public final class ActionTypeAdapter extends ItemAdapter<ActionItemTypeData> {

    @Override
    public int getLayoutId() {
        return R.layout.item_action_type;
    }

    public ActionTypeAdapter(
            Function1<? super ActionItemTypeData, Unit> clickListener
    ) {
        super(clickListener);
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new ItemViewHolder(view) {

            @Override
            public void bind(int position) {
                ActionItemTypeData type = items.get(position);

                TextView name = itemView.findViewById(R.id.name);
                name.setText(type.getNameRes());

                ImageView ivIcon = itemView.findViewById(R.id.ivIcon);
                ivIcon.setImageResource(type.getIconRes());

                // the last row has no divider line
                // The position is compared with the list size at bind time. If items are appended
                // later, the former last row stays without a divider until it is bound again.
                int background = position == ActionTypeAdapter.this.items.size() - 1
                        ? android.R.color.transparent
                        : R.drawable.bg_bottom_line;
                itemView.setBackgroundResource(background);
            }
        };
    }

}
