/*
 * Lists Contact entries as rows showing the name and a phone number formatted for the device's
 * default locale. The constructor passes the click listener to the base ItemAdapter, and bind
 * reads each contact by its position in items.
 */
package app.diesel.easykeys.adapter;

import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;

import app.diesel.easykeys.R;
import app.diesel.easykeys.data.Contact;

import app.ui.common.ItemAdapter;
import app.ui.common.ItemViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class ContactAdapter extends ItemAdapter<Contact> {

    @Override
    public int getLayoutId() {
        return R.layout.item_contact;
    }

    public ContactAdapter(Function1<? super Contact, Unit> clickListener) {
        super(clickListener);
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new ItemViewHolder(view) {
            @Override
            public void bind(int position) {
                Contact contact = items.get(position);

                TextView name = itemView.findViewById(R.id.name);
                name.setText(contact.getName());

                TextView phone = itemView.findViewById(R.id.phone);
                // The phone string must be non-null; the check throws before any formatting if it
                // is null.
                String formatPhone = contact.getPhone();
                Intrinsics.checkNotNullParameter(formatPhone, "$this$formatPhone");
                Locale locale = null;
                // format non-empty numbers for the current locale's country
                if (!formatPhone.isEmpty()) {
                    // The country of Locale.getDefault is read on every bind, so a locale change
                    // shows up when rows are bound again; an empty number skips formatting and is
                    // shown as an empty string.
                    locale = Locale.getDefault();
                    String formatNumber = PhoneNumberUtils.formatNumber(formatPhone, locale.getCountry());
                    // formatNumber returns null for a number it cannot format, which is then shown
                    // as stored.
                    if (formatNumber != null) {
                        formatPhone = formatNumber;
                    }
                }
                phone.setText(formatPhone);
            }
        };
    }

}
