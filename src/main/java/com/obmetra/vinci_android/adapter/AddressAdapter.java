/*
 * Shows AdresseV2 items in a spinner-style widget by restyling ArrayAdapter's default row and
 * drop-down views as 14sp light-font text holding each address's name. Both view methods use one
 * typeface field. Any exception while reading the name shows the text "Erreur" instead.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmetra.vinci_android.response.v2.AdresseV2;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<AdresseV2> {

    /**
     * Field initializers run after the super constructor, so getContext() is already set here; the
     * font is loaded once per adapter, not once per row.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf");

    public AddressAdapter(Context context, int resource, List<AdresseV2> addresses) {
        super(context, resource, addresses);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the resource given to the constructor inflates to a TextView.
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(font);
        v.setTextSize(14f);
        try {
            v.setText(getItem(position).getName());
        }catch(Exception e){
            v.setText("Erreur");
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(font);
        v.setTextSize(14f);
        try {
            v.setText(getItem(position).getName());
        }catch(Exception e){
            v.setText("Erreur");
        }
        return v;
    }

}
