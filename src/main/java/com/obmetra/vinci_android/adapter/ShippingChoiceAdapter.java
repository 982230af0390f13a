/*
 * Shows each ShippingChoice in a spinner as one Oswald Light line at 14sp, both in the closed view
 * and in the drop-down list. The text is the choice's name and VAT-inclusive amount, with the old
 * amount appended when it is present. Both methods build the same string but catch different
 * exceptions before falling back to "Erreur".
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmetra.vinci_android.response.v2.ShippingChoice;

import java.util.List;
import java.util.Locale;

public class ShippingChoiceAdapter extends ArrayAdapter<ShippingChoice> {
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * adapter's context here.
     */
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf");

    public ShippingChoiceAdapter(Context context, int textViewResourceId,
                            List<ShippingChoice> objects) {
        super(context, textViewResourceId, objects);
    }
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // The cast needs textViewResourceId to be a layout whose root is a TextView.
        TextView dropDownView = (TextView) super.getDropDownView(position, cnvtView, prnt);
        dropDownView.setTypeface(typeface);
        dropDownView.setTextSize(14);

        // Locale.FRANCE puts a comma in the decimals, so 12.5 becomes "Standard: 12,50 €". Any
        // exception here shows "Erreur".
        try {
            // If an old price is present, show it next to the current one
            if(getItem(position).getAmountOld() != null)
                dropDownView.setText(String.format(Locale.FRANCE, "%s: %.2f € au lieu de %.2f €", getItem(position).getName(), Double.valueOf(getItem(position).getAmountWithVat()), Double.valueOf(getItem(position).getAmountOld())));
            else
                dropDownView.setText(String.format(Locale.FRANCE, "%s: %.2f €", getItem(position).getName(), Double.valueOf(getItem(position).getAmountWithVat())));
        } catch (Exception e){
            // Example: name "Express", amount 9.9 and old amount 12 give "Express: 9,90 € au lieu
            // de 12,00 €".
            dropDownView.setText("Erreur");
        }

        return dropDownView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same rule as the drop-down: the layout root must be a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typeface);
        view.setTextSize(14);

        // Only NullPointerException is caught here.
        try {

            // If an old price is present, show it next to the current one
            if(getItem(position).getAmountOld() != null)
                view.setText(String.format(Locale.FRANCE, "%s: %.2f € au lieu de %.2f €", getItem(position).getName(), Double.valueOf(getItem(position).getAmountWithVat()), Double.valueOf(getItem(position).getAmountOld())));
            else
                view.setText(String.format(Locale.FRANCE, "%s: %.2f €", getItem(position).getName(), Double.valueOf(getItem(position).getAmountWithVat())));

        } catch (NullPointerException npe){
            view.setText("Erreur");
        }
        return view;
    }
}
