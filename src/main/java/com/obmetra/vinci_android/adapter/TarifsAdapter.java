/*
 * Binds each TarifsV2 into a row with its client-type title, a seat price and a spinner for
 * choosing a number of places. Row views are reused through a holder kept in the view's tag, while
 * the spinner's adapter and listener are replaced on each bind. The spinner index the user picks
 * is written back into the tarif with setPlaceSelected, so the tarif objects in the list hold the
 * choices.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmetra.vinci_android.response.v2.TarifsV2;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import fr.comiteo.cngshop.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TarifsAdapter extends ArrayAdapter<TarifsV2> {

    /**
     * Log tag for the spinner listener's null-pointer messages.
     */
    private final String tag = "TarifsAdapter";
    List<TarifsV2> items;
    Context context;
    int layoutResource;

    final AppState session = AppState.getInstance();
    final ApiHelper formatter = new ApiHelper();

    public TarifsAdapter(Context context, int layoutResource, List<TarifsV2> items) {
        super(context, layoutResource, items);
        this.items = items;
        this.context = context;
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final TarifsV2 tarif = getItem(position);

        TarifsViewHolder viewHolder;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The font is read from assets on every getView call, including for recycled rows.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");

        if(view == null){
            // Inflates adapter_tarifs whatever layoutResource is. Only the title and price get the
            // custom font, not the spinner.
            view = layoutInflater.inflate(R.layout.adapter_tarifs, parent, false);

            viewHolder = new TarifsViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.tvTitre);
            viewHolder.price = (TextView) view.findViewById(R.id.tvPrix);
            viewHolder.placeSpinner = (Spinner) view.findViewById(R.id.spinner);

            viewHolder.title.setTypeface(font);
            viewHolder.price.setTypeface(font);

            view.setTag(viewHolder);
        } else{
            viewHolder = (TarifsViewHolder) view.getTag();
        }

        try{
            // A null tarif throws here and both fields show "Erreur". Example: a montantPlace of
            // 12.5 shows "12,50 €" with the French comma.
            viewHolder.title.setText(formatter.orEmpty(tarif.getNomNatureClient()));
            viewHolder.price.setText(String.format(Locale.FRANCE, "%.2f €", tarif.getMontantPlace()));
        } catch (NullPointerException npe){
            viewHolder.title.setText("Erreur");
            viewHolder.price.setText("Erreur");
        }

        // A new adapter and listener go on every bind, and the tarif's chosen place count is selected
        // again. The listener then always updates the tarif currently shown in this row, not one
        // that used the recycled view earlier.
        FontStringAdapter spinnerArrayAdapter = new FontStringAdapter(getContext(), R.layout.spinner_places, Arrays.asList(context.getResources().getStringArray(R.array.places_array)));
        viewHolder.placeSpinner.setAdapter(spinnerArrayAdapter);
        // The selection is restored before the new listener is attached, and placeSelected must be
        // a valid index into places_array.
        if(tarif != null) viewHolder.placeSpinner.setSelection(tarif.getPlaceSelected(), false);

        viewHolder.placeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                try{
                    // Stores the spinner index, not the text of the chosen entry; a null tarif
                    // only logs.
                    tarif.setPlaceSelected(position);
                } catch (NullPointerException npe){
                    Log.i(tag, "tarif spinner rowitem selected null pointer exception");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                try{
                    // When nothing is selected, the stored index goes back to 0.
                    tarif.setPlaceSelected(0);
                } catch (NullPointerException npe){
                    Log.i(tag, "tarif spinner rowitem nothing selected null pointer exception");
                }
            }
        });

        return view;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private class TarifsViewHolder{
        TextView title;
        TextView price;
        Spinner placeSpinner;
    }
}
