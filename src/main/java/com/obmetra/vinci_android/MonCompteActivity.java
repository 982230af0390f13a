/*
 * Shows the account screen from data already held in AppState: the user's first and last names,
 * the client name, and the client site URL. The site URL is also the label of a button that opens
 * it. Nothing is fetched here; onCreate reads the payload stored at login and the menu color set
 * from the committee, so the screen depends on the login flow having filled AppState. Errors from
 * filling the views or opening the link appear in a dialog.
 */
package com.obmetra.vinci_android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmetra.vinci_android.response.Client;
import com.obmetra.vinci_android.response.User;
import com.obmetra.vinci_android.util.ApiHelper;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import java.util.Locale;

public class MonCompteActivity extends CustomMenuActivity implements View.OnClickListener {

    ProgressBar progressBar;
    TextView companyNameTextView;
    TextView userNameTextView;
    TextView firstNameTextView;
    Button siteButton;
    Button logoutButton;
    ImageView logoImage;
    LinearLayout backgroundLayout;

    final AppState appState = AppState.getInstance();
    String tag = "MonCompteActivity";

    /**
     * Cancelable dialog with one Ok button; any exception while showing it is only logged.
     */
    private void showError(String error){
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Erreur");
            alert.setMessage(error);

            alert.setCancelable(true);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.create().show();
        }
        catch (Exception e){
            Log.i(tag, "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Must run after setContentView. Only the site button is registered with this activity's
     * onClick. Fonts are applied to the three text views and that button.
     */
    private void initViews(){
        progressBar = (ProgressBar) findViewById(R.id.pbMonCompte);
        companyNameTextView = (TextView) findViewById(R.id.tvNomEntreprise);
        userNameTextView = (TextView) findViewById(R.id.tvNomUtilisateur);
        firstNameTextView = (TextView) findViewById(R.id.tvPrenomUtilisateur);
        siteButton = (Button) findViewById(R.id.btSiteEntreprise);
        logoutButton = (Button) findViewById(R.id.btDeconnexionActionBar);
        logoImage = (ImageView) findViewById(R.id.ivLogoActionBar);

        backgroundLayout = (LinearLayout) findViewById(R.id.llMonCompteBackground);

        siteButton.setOnClickListener(this);


        // Fonty
        Typeface tfReg = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Oswald-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Bold.ttf");

        companyNameTextView.setTypeface(tfBold);
        userNameTextView.setTypeface(tfBold);
        firstNameTextView.setTypeface(tfReg);
        siteButton.setTypeface(tfReg);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()){
            case R.id.btSiteEntreprise:
                // The button text doubles as the URL, so an empty label makes the tap do nothing.
                // A URL that no installed app can open is reported through showError.
                if (siteButton.getText().toString().length() > 0){
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(siteButton.getText().toString()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showError(e.getLocalizedMessage());
                    }
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mon_compte);

        initViews();

        // Couleurs
        if (appState.getMenuColor() != null && appState.getMenuColor().length() > 0){
            // The menu color, either the default or the committee theme color, tints the
            // background. Null or empty leaves the layout color, and parseColor throws on a value
            // it cannot parse.
            backgroundLayout.setBackgroundColor(Color.parseColor(appState.getMenuColor()));
        }




        // Each part is filled only when present, so a payload without a user or client leaves
        // those views as laid out. Any exception is shown in a dialog instead of ending the
        // screen.
        try {

                if (appState.getPayload() != null)
                {
                    if (appState.getPayload().getUser() != null) {
                        User user = appState.getPayload().getUser();
                        // The labels use fixed French prefixes. A null name prints as the text
                        // null, because %s formats null that way.
                        firstNameTextView.setText( String.format(Locale.FRANCE,"Prénom: %s",user.getFirstName()));
                        userNameTextView.setText( String.format(Locale.FRANCE,"Nom: %s",user.getLastName()));
                    }

                    if (appState.getPayload().getClient() != null){
                        Client client = appState.getPayload().getClient();
                        companyNameTextView.setText(String.format(Locale.FRANCE,"%s",client.getName()));
                        // The site value passes through ApiHelper.orEmpty before becoming the
                        // label that onClick opens.
                        siteButton.setText(String.format(Locale.FRANCE,"%s",new ApiHelper().orEmpty(client.getUrlSiteCe())));
                    }
                }

        } catch (Exception e) {
            showError(e.getLocalizedMessage());
        }
    }
}
