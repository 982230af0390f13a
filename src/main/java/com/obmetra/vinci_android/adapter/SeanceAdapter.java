/*
 * Turns each Seance into a list row showing its name, a day and a time, and reuses row views
 * through a holder kept in each view's tag. The day depends on the shared AppState page. On page 1
 * the numeric date is formatted and capitalized by ApiHelper, and on other pages the item's
 * preformatted date is shown. Any missing value hides the day. The time is split from an "HH:MM"
 * string, shown as hours, the letter H, then minutes, and hidden for midnight.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmetra.vinci_android.response.Seance;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import fr.comiteo.cngshop.R;

import java.util.List;

public class SeanceAdapter extends ArrayAdapter<Seance> {

    List<Seance> items;
    Context context;
    int layoutResource;

    /**
     * Shared AppState singleton; only its page number is read here, to choose where the day text
     * comes from.
     */
    final AppState session = AppState.getInstance();
    final ApiHelper formatter = new ApiHelper();

    public SeanceAdapter(Context context, int layoutResource, List<Seance> items) {
        super(context, layoutResource, items);
        this.items = items;
        this.context = context;
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final Seance show = getItem(position);

        SeanceViewHolder viewHolder;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");

        // With no recycled row, adapter_ticketnet is inflated (not layoutResource) and its three
        // TextViews are cached. Fonts are applied only here because recycled rows keep theirs.
        if(view == null){
            view = layoutInflater.inflate(R.layout.adapter_ticketnet, parent, false);

            viewHolder = new SeanceViewHolder();
            viewHolder.dayText = (TextView) view.findViewById(R.id.tvJourSeance);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tvHeureSeance);
            viewHolder.titleText = (TextView) view.findViewById(R.id.tvTitreSeance);

            viewHolder.dayText.setTypeface(font);
            viewHolder.timeText.setTypeface(font);
            viewHolder.titleText.setTypeface(font);

            view.setTag(viewHolder);
        } else{
            viewHolder = (SeanceViewHolder) view.getTag();
        }

        // Set title
        viewHolder.titleText.setText(show.getNom());

        // Set day
        viewHolder.dayText.setVisibility(View.VISIBLE);
        // The day view was just made visible because a recycled row may have been hidden for an
        // earlier item; each branch below hides it again if its value is missing.
        if(session.getPage() == 1){
            if (show.getDate() != null) {
                // The date is narrowed to int before formatting, and a null result from
                // formatTimestamp counts as missing.
                String day = formatter.formatTimestamp(show.getDate().intValue());
                if (day != null) {
                    viewHolder.dayText.setText(formatter.capitalize(day));
                } else {
                    viewHolder.dayText.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.dayText.setVisibility(View.INVISIBLE);
            }
        } else{
            if(show.getFormatedDate() != null){
                viewHolder.dayText.setText(show.getFormatedDate());
            } else{
                viewHolder.dayText.setVisibility(View.INVISIBLE);
            }
        }

        // Set time
        String[] split = show.getHeure().split(":");
        // With no colon the split has one part, so the time view keeps the text and visibility of
        // whatever item used this row before. Example: "14:30" gives "14H30".
        if(split.length > 1){
            String hours = split[0];
            String minutes = split[1];

            viewHolder.timeText.setVisibility(View.VISIBLE);
            // Midnight hides the time view, though its text is still set.
            if(hours.equalsIgnoreCase("00") && minutes.equalsIgnoreCase("00")){
                viewHolder.timeText.setVisibility(View.INVISIBLE);
            }

            viewHolder.timeText.setText(hours+"H"+minutes);
        }

        return view;
    }

    private class SeanceViewHolder{
        TextView dayText;
        TextView timeText;
        TextView titleText;
    }
}
