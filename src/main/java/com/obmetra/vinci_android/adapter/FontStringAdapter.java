/*
 * Shows plain strings through ArrayAdapter's default row and drop-down views, changing only the
 * typeface to the light font, which is loaded once when the adapter is created.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontStringAdapter extends ArrayAdapter<String> {

    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf");

    public FontStringAdapter(Context context, int resource, List<String> addresses) {
        super(context, resource, addresses);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the resource inflates to a TextView. ArrayAdapter has already set the
        // string's text.
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(font);
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(font);
        return v;
    }

}
