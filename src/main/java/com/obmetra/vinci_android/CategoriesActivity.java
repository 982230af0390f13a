/*
 * Shows the product categories for the signed-in user and opens the products screen for the one
 * tapped. onCreate binds the views, shows a progress bar in place of the list, tints the
 * background from the session's menu colour, then starts an asynchronous fetch from one of two API
 * versions chosen by the session's page value, and also sends the push token to the push service.
 * Each fetch callback hides the progress bar and shows the list. On success it stores the
 * categories both in this activity and in the shared AppState and installs a CategoryAdapter; on
 * failure it shows an error dialog instead. The item click handler reads the stored list by
 * position, so it depends on a fetch having succeeded first.
 */
package com.obmetra.vinci_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmetra.vinci_android.adapter.CategoryAdapter;
import com.obmetra.vinci_android.fragment.BottomBarFragment;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.httpclient.PushClient;
import com.obmetra.vinci_android.response.Image;
import com.obmetra.vinci_android.response.ProductsSelection;
import com.obmetra.vinci_android.response.ProductsSelectionsResponse;
import com.obmetra.vinci_android.response.ProductsSelectionsResponseV2;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoriesActivity extends CustomMenuActivity implements AdapterView.OnItemClickListener, BottomBarFragment.BottomBarListener {
    /**
     * Log tag used by every log call in this activity.
     */
    private final String tag = "CategoriesActivity";

    /**
     * Process-wide session singleton that holds the auth token, push token, menu colour, page
     * number and selected category used across screens.
     */
    final AppState session = AppState.getInstance();
    TextView introTextView1;
    TextView introTextView2;
    ListView categoriesList;
    ProgressBar progressBar;
    LinearLayout categoriesBackground;

    /**
     * Filled only by a successful fetch callback and read by onItemClick by list position; it is
     * null until then.
     */
    List<ProductsSelection> categories;
    CategoryAdapter adapter;

    /**
     * Shows an error dialog with the given message.
     *
     * @param message the message to display
     */
    private void showError(String message) {
        // Any exception while building or showing the dialog is only logged, so an error report
        // never crashes the screen.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Erreur");
            alert.setMessage(message);
            alert.setCancelable(true);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.create().show();

        } catch (Exception e) {
            Log.i(tag, "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Loads the categories from the first version of the API.
     */
    private void loadCategories() {
        // The API expects the token in bearer form: a stored token abc123 is sent as "Bearer
        // abc123".
        String token = "Bearer " + session.getAuthToken();
        ComiteoClient.getApi().getCategories(token, new Callback<ProductsSelectionsResponse>() {
            @Override
            public void success(ProductsSelectionsResponse productsSelectionsResponse, Response response2) {
                try {
                    // Retrofit delivers these callbacks on the Android main thread, so views can
                    // be changed directly here.
                    progressBar.setVisibility(ProgressBar.GONE);
                    categoriesList.setVisibility(ListView.VISIBLE);
                    // Version one already returns ProductsSelection objects, so the list is used
                    // as is, with no mapping.
                    categories = productsSelectionsResponse.getProductsSelections();
                    for (ProductsSelection cat : categories) {
                        Log.i(tag, "Categorie: " + cat.getObjectId());
                    }
                    // Published to the session so other screens, such as the category picker in
                    // GeolocalisationActivity, list the same categories.
                    session.setProductsSelections(categories);
                    adapter = new CategoryAdapter(getApplicationContext(), R.layout.adapter_categories, categories);
                    categoriesList.setAdapter(adapter);

                } catch (Exception e) {
                    // An exception here, such as the loop hitting a null list, ends in the error
                    // dialog instead of a crash; by then the progress bar is already hidden.
                    showError(e.getLocalizedMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // handle failure
                progressBar.setVisibility(ProgressBar.GONE);
                // The list is made visible again even on failure so the screen is not left on the
                // spinner; it shows no rows because no adapter is set.
                categoriesList.setVisibility(ListView.VISIBLE);
                showError(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads the categories from the second version of the API and maps them to ProductsSelection.
     */
    private void loadCategoriesV2() {
        String token = "Bearer " + session.getAuthToken();
        ComiteoClient.getApi().getCategoriesV2(token, new Callback<List<ProductsSelectionsResponseV2>>() {
            @Override
            public void success(List<ProductsSelectionsResponseV2> productsSelectionsResponseV2s, Response response2) {
                try {
                    progressBar.setVisibility(ProgressBar.GONE);
                    categoriesList.setVisibility(ListView.VISIBLE);
                    // A fresh list is built on each success, so mapped entries never mix with an
                    // earlier result.
                    categories = new ArrayList<ProductsSelection>();
                    // Each version two item is copied field by field: id to object id, title to
                    // name, color to couleur and logo to picto.
                    for (ProductsSelectionsResponseV2 p : productsSelectionsResponseV2s) {
                        ProductsSelection toApp = new ProductsSelection();
                        toApp.setObjectId(p.getId());
                        toApp.setName(p.getTitle());
                        toApp.setCouleur(p.getColor());
                        toApp.setPicto(p.getLogo());

                        // Version two carries a single image value, which is wrapped in an Image
                        // as its square mobile variant, the form the version one model uses.
                        Image img = new Image();
                        img.setSquareMobile(p.getImage());
                        toApp.setImage(img);

                        categories.add(toApp);
                    }
                    // Same publishing step as in loadCategories, so the rest of the app sees one
                    // model whichever API version served it.
                    session.setProductsSelections(categories);
                    adapter = new CategoryAdapter(getApplicationContext(), R.layout.adapter_categories, categories);
                    categoriesList.setAdapter(adapter);
                } catch (Exception e) {
                    showError("ici ha: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // handle failure
                progressBar.setVisibility(ProgressBar.GONE);
                categoriesList.setVisibility(ListView.VISIBLE);
                showError(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Registers the device's push token, if there is one.
     */
    private void registerDevice() {
        // Without a push token nothing is sent, and the request is skipped entirely.
        if (session.getPushToken() != null) {
            // The request body holds two entries: os set to android and token set to the push
            // token.
            Map<String, String> data = new HashMap<String, String>();
            data.put("os", "android");
            data.put("token", session.getPushToken());
            String authToken = "Bearer " + session.getAuthToken();
            // The outcome is only logged; neither success nor failure changes the UI or retries.
            PushClient.getApi().putDevices(authToken, data, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Log.i(tag, "device put success: " + response);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i(tag, "device put failure: " + error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Binds the views and applies the fonts.
     */
    private void initViews() {

        // These ids must exist in activity_categories, which onCreate sets before calling this
        // method; otherwise findViewById returns null and the later calls throw.
        introTextView1 = (TextView) findViewById(R.id.tvIntro1);
        introTextView2 = (TextView) findViewById(R.id.tvIntro2);
        categoriesList = (ListView) findViewById(R.id.lvAccueil);
        progressBar = (ProgressBar) findViewById(R.id.pbCategories);
        categoriesBackground = (LinearLayout) findViewById(R.id.llCategoriesBackground);
        // set fonts
        Typeface OsLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Light.ttf");
        // createFromAsset throws if the font file is not in the app assets.
        Typeface OsBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Bold.ttf");

        // apply fonts
        introTextView1.setTypeface(OsLight);
        introTextView2.setTypeface(OsBold);

        // Row taps are routed to onItemClick on this activity.
        categoriesList.setOnItemClickListener(this);
        // set page
        session.setPage(2);
        // Runs inside initViews, so it happens before onCreate starts the category fetch.
        ComiteoClient.refreshEndpoint();

    }

    /**
     * Required by BottomBarListener; this screen offers no other-categories action, so the method
     * does nothing.
     */
    @Override
    public void showOtherCategories() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_categories);
        initViews();
        // The spinner shows and the list hides until a fetch callback swaps them back.
        progressBar.setVisibility(ProgressBar.VISIBLE);
        categoriesList.setVisibility(ListView.GONE);
        //set background color custom
        if (session.getMenuColor() != null && session.getMenuColor().length() > 0) {
            // The stored colour must be a string Color.parseColor accepts, such as #FF0000, or it
            // throws IllegalArgumentException.
            categoriesBackground.setBackgroundColor(Color.parseColor(session.getMenuColor()));
        }
        // A page value of 1 selects the version one endpoint, and any other value selects version
        // two.
        if (session.getPage() == 1) {
            loadCategories();
        } else {
            loadCategoriesV2();
        }
        // Runs alongside the category fetch; its result does not affect this screen.
        registerDevice();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
        // The position indexes the same list that was given to the adapter, so it matches the
        // tapped row; categories must already be set by a successful fetch.
        ProductsSelection selection = categories.get(position);
        // The choice travels through the session together with a reload flag, because the intent
        // carries no extras.
        session.setProductsSelection(selection);
        session.setReloadProducts(true);
        Intent detailsIntent = new Intent(getApplicationContext(), ProduitsAcitivty.class);
        startActivity(detailsIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
