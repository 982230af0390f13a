/*
 * Shows the history screen, with its title in the regular font and its background tinted by the
 * session's menu colour when one is set.
 */
package com.obmetra.vinci_android;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

public class HistoriqueActivity extends CustomMenuActivity {
    final AppState session = AppState.getInstance();

    TextView titleText;
    RelativeLayout historiqueBackground;

    /**
     * Binds the views and applies the font.
     */
    private void initViews() {
        // The layout must already be set when these lookups run, which onCreate ensures by calling
        // setContentView first.
        titleText = (TextView) findViewById(R.id.tvHistorique);
        historiqueBackground = (RelativeLayout) findViewById(R.id.rlHistoriqueBackground);
        // Set fonts
        Typeface OsRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Regular.ttf");
        // The font is loaded from app assets, and createFromAsset throws if the file is missing.
        titleText.setTypeface(OsRegular);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique);
        initViews();
        // set background color custom
        if (session.getMenuColor() != null && session.getMenuColor().length() > 0) {
            historiqueBackground.setBackgroundColor(Color.parseColor(session.getMenuColor()));
        }
    }
}
