/*
 * Lets the user type a product query, fetches matching products from the remote API and shows them
 * in a paged list. Tapping a row stores the product in the shared session and opens the
 * geolocation screen. session.getPage() picks the request style throughout: value 1 uses an item
 * range sent as a string (searchFirstPage, loadNextPage), and any other value uses a numbered page
 * in a criteria map (searchFirstPageV2, loadNextPageV2). A new search resets products and rebuilds
 * the adapter in showSearchResults. The EndlessScrollListener installed in onCreate then appends
 * further batches to that same list, using the paging counters held in the fields below.
 */
package com.obmetra.vinci_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.adapter.ProductAdapter;
import com.obmetra.vinci_android.fragment.BottomBarFragment;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.listener.ExpandListener;
import com.obmetra.vinci_android.listener.ProductSelectionListener;
import com.obmetra.vinci_android.response.Contents;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.v2.ProductsV2;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import fr.comiteo.cngshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * The activity is its own click, item-click, product-selection, expand and bottom-bar listener,
 * and it is passed to the adapter twice as a listener.
 */
public class SearchActivity extends CustomMenuActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ProductSelectionListener, ExpandListener,
        BottomBarFragment.BottomBarListener {

    private ListView resultsList;
    private TextView resultCountView;
    private EditText searchInput;
    private ImageButton searchButton;
    private ProgressBar searchProgress;
    private RelativeLayout background;
    private MaterialDialog progressDialog;
    /**
     * Current result list: replaced by each new search, appended to by later pages, and read by
     * onItemClick by row position.
     */
    List<Product> products;
    ProductAdapter adapter;
    private final String TAG = "SearchActivity";
    final AppState session = AppState.getInstance();
    final ApiHelper productConverter = new ApiHelper();
    /**
     * Total result count taken from the last Content-Range header; 0 makes showSearchResults show
     * a no-result error and makes onLoadMore return without loading.
     */
    private int maxProducts = 0;
    /**
     * First item index of the next old-API range request; set to products.size() after a search
     * and to endRangeProducts + 1 after each appended page.
     */
    private int startRangeProducts = 0;
    /**
     * Upper item index of the requested window; onLoadMore grows it by 9 and caps it at
     * maxProducts, and reaching maxProducts stops loading for both APIs.
     */
    private int endRangeProducts = 9;
    /**
     * Next page number for the V2 API: a new search requests 1, and each successful response
     * increments it, so loadNextPageV2 asks for 2, then 3, and so on.
     */
    private int currentPage = 1;
    private Boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Must run before setupScrollListener, which uses resultsList found here.
        initViews();

        // The scroll listener starts paging only once the list has an adapter, which is set in
        // showSearchResults after a first search.
        setupScrollListener();

        // The null and empty check keeps Color.parseColor from getting no value; a string it
        // cannot parse still throws IllegalArgumentException.
        if (session.getMenuColor() != null && session.getMenuColor().length() > 0) {
            background.setBackgroundColor(Color.parseColor(session.getMenuColor()));
        }
    }

    /**
     * Shows a cancelable "Erreur" dialog with a single Ok button; any exception while building or
     * showing it is logged, not propagated.
     */
    private void showError(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur");
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Both first-page searches call this inside their try blocks, so a non-numeric total makes
     * parseInt throw and ends in showError rather than a crash.
     */
    private void showSearchResults(Response response) {
        resultsList.setVisibility(View.VISIBLE);
        menuToggleButton.setVisibility(View.VISIBLE);
        actionBarProgress.setVisibility(View.INVISIBLE);
        Log.i(TAG, "response headers: " + response.getHeaders());
        for (Header header : response.getHeaders()) {
            if (header.getName().equalsIgnoreCase("Content-Range")) {
                // The value is split as range/total: "0-9/42" gives ["0-9", "42"] and maxProducts
                // 42. A value without a slash leaves maxProducts as it was after the previous
                // search.
                String[] parts = header.getValue().split("/");
                if (parts.length > 1) {
                    maxProducts = Integer.parseInt(parts[1]);
                    Log.i(TAG, "maxProducts: " + maxProducts);
                    resultCountView.setText("Nombre de résultat: " + maxProducts);
                }
            }
        }
        // Both bounds start at the loaded count: with 10 products the next old-API request starts
        // at 10, and onLoadMore grows the upper bound from 10.
        startRangeProducts = products.size();
        endRangeProducts = products.size();

        // A fresh adapter is built for each search so that the list shows the new products list,
        // not the one from the previous query.
        adapter = new ProductAdapter(getApplicationContext(),
                R.layout.adapter_products, products, true, this,
                this);
        resultsList.setAdapter(adapter);
        loading = false;
        if (maxProducts ==  0) {
            showError("Aucun résultat disponible!");
        }
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.etSearch);
        searchButton = (ImageButton) findViewById(R.id.btSearch);
        searchProgress = (ProgressBar) findViewById(R.id.pbSearch);
        resultsList = (ListView) findViewById(R.id.lvSearch);
        resultCountView = (TextView) findViewById(R.id.tvNombreResultat);
        background = (RelativeLayout) findViewById(R.id.rlSearchBackground);

        searchButton.setOnClickListener(this);
        resultsList.setOnItemClickListener(this);
        searchInput.getBackground().setColorFilter(
                getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);

        Typeface tfBold = Typeface
                .createFromAsset(getApplicationContext().getAssets(),
                        "fonts/Oswald-Bold.ttf");

        Typeface tfRegular = Typeface.createFromAsset(getApplicationContext()
                        .getAssets(),
                "fonts/Oswald-Regular.ttf");

        searchInput.setTypeface(tfBold);
        resultCountView.setTypeface(tfRegular);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search, with the same steps as the search button;
                // returning true consumes every editor action, including those ignored here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // there is data in search
                    if (searchInput.getText().toString().length() > 0) {
                        actionBarProgress.setVisibility(View.VISIBLE);
                        menuToggleButton.setVisibility(View.INVISIBLE);
                        resultsList.setVisibility(View.INVISIBLE);
                        hideKeyboard();
                        if (session.getPage() == 1) {
                            searchFirstPage();
                        } else {
                            searchFirstPageV2();
                        }
                    }
                }
                return true;
            }
        });
    }

    private void setupScrollListener() {
        resultsList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                actionBarProgress.setVisibility(View.VISIBLE);
                menuToggleButton.setVisibility(View.INVISIBLE);

                // The request window comes from endRangeProducts and maxProducts, not from the
                // page argument. Example with maxProducts 42 after 10 products: calls raise the
                // bound to 19, 28, 37, then 46 capped to 42; the next call sees 42 >= 42, restores
                // the toolbar and returns.
                if (endRangeProducts >= maxProducts) {
                    Log.i(TAG, "cannot load more");
                    actionBarProgress.setVisibility(View.INVISIBLE);
                    menuToggleButton.setVisibility(View.VISIBLE);
                    return;
                } else if (endRangeProducts < maxProducts) {
                    endRangeProducts = endRangeProducts + 9;
                    page += 1;

                    if (endRangeProducts >= maxProducts) {
                        endRangeProducts = maxProducts;
                    }
                }

                Log.i(TAG, "startRangeProducts: " + startRangeProducts);
                Log.i(TAG, "endRangeProducts: " + endRangeProducts);

                // Uses the same API switch as the first-page search, so paging matches the request
                // style the list was loaded with.
                if (session.getPage() == 1) {
                    // use the old API
                    loadNextPage();
                } else {
                    // use the new API
                    loadNextPageV2();
                }
            }
        });
    }

    /**
     * Starts a new V2 search at page 1. On success each ProductsV2 is converted by
     * ApiHelper.toProduct, the list is shown and currentPage moves to 2. A failed request shows a
     * toast and closes the activity.
     */
    private void searchFirstPageV2() {
        resultCountView.setText("");
        products = new ArrayList<Product>();
        currentPage = 1;
        loading = true;
        String authToken = "Bearer " + session.getAuthToken();
        Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("query", searchInput.getText().toString());
        criteria.put("page", 1);

        ComiteoClient.getApi().getProductsWithSearchAndRangeV2(authToken, criteria, new retrofit.Callback<List<ProductsV2>>() {
            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, "failure: " + error.getLocalizedMessage());
                Toast.makeText(SearchActivity.this, "Une erreur s'est produite: " + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void success(List<ProductsV2> productsV2s, Response response) {
                handleProductsV2(productsV2s, response);
            }

            private void handleProductsV2(List<ProductsV2> productsV2s, Response response) {
                try {
                    for (ProductsV2 item : productsV2s) {
                        products.add(productConverter.toProduct(item));
                    }
                    showSearchResults(response);
                    // Runs only after showSearchResults returns; if conversion or display throws,
                    // currentPage stays at 1.
                    currentPage += 1;
                } catch (Exception e) {
                    showError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Old-API first search: sends a null range and uses the returned product list directly as
     * products. On failure it reports no results and restores the toolbar controls.
     */
    private void searchFirstPage() {
        resultCountView.setText("");
        products = new ArrayList<Product>();
        loading = true;
        String authToken = "Bearer " + session.getAuthToken();
        ComiteoClient.getApi().getProductsWithSearchAndRange(authToken,
                searchInput.getText().toString(), null, new retrofit.Callback<Contents>() {

                    @Override
                    public void failure(RetrofitError error) {
                        showError("Aucun résultat disponible!");
                        loading = false;
                        actionBarProgress.setVisibility(View.INVISIBLE);
                        menuToggleButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void success(Contents contents, Response response) {
                        try {
                            products = contents.getProducts();
                            showSearchResults(response);
                        } catch (Exception e) {
                            showError(e.getLocalizedMessage());
                        }
                    }
                });
    }

    /* load next page of the product list */
    private void loadNextPageV2() {
        // Requests page currentPage with the query text read from the input at scroll time, so
        // editing the field without searching changes the query used for later pages.
        loading = true;
        Toast.makeText(this, "Chargement...",
                Toast.LENGTH_SHORT).show();

        String authToken = "Bearer " + session.getAuthToken();

        Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("query", searchInput.getText().toString());
        criteria.put("page", currentPage);

        ComiteoClient.getApi().getProductsWithSearchAndRangeV2(authToken, criteria, new retrofit.Callback<List<ProductsV2>>() {

            @Override
            public void failure(RetrofitError error) {
                showError(error.getLocalizedMessage());
                actionBarProgress.setVisibility(View.INVISIBLE);
                menuToggleButton.setVisibility(View.VISIBLE);
                loading = false;
            }

            @Override
            public void success(List<ProductsV2> productsV2s, Response response) {
                handleProductsV2(productsV2s, response);
            }

            private void handleProductsV2(List<ProductsV2> productsV2s, Response response) {
                try {
                    for (ProductsV2 item : productsV2s) {
                        products.add(productConverter.toProduct(item));
                    }
                    // An empty page skips the adapter refresh but still advances currentPage.
                    if (productsV2s.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                    actionBarProgress.setVisibility(View.INVISIBLE);
                    menuToggleButton.setVisibility(View.VISIBLE);
                    loading = false;
                    currentPage += 1;
                } catch (Exception e) {
                    showError(e.getLocalizedMessage());
                }
            }
        });
    }

    /* load next page of the product list */
    private void loadNextPage() {
        loading = true;
        Toast.makeText(this, "Chargement...",
                Toast.LENGTH_SHORT).show();

        String authToken = "Bearer " + session.getAuthToken();
        // Inclusive start-end item indices, for example "10-19" after the first 10 products.
        String productRange = Integer.toString(startRangeProducts) + "-"
                + Integer.toString(endRangeProducts);

        ComiteoClient.getApi().getProductsWithSearchAndRange(authToken,
                searchInput.getText().toString(), productRange, new retrofit.Callback<Contents>() {

                    @Override
                    public void failure(RetrofitError error) {
                        showError(error.getLocalizedMessage());
                        actionBarProgress.setVisibility(View.INVISIBLE);
                        menuToggleButton.setVisibility(View.VISIBLE);
                        loading = false;
                    }

                    @Override
                    public void success(Contents contents, Response response) {
                        try {
                            List<Product> responseProducts = contents.getProducts();
                            for (Product product : responseProducts) {
                                products.add(product);
                                adapter.notifyDataSetChanged();
                            }
                            // The next window starts just after the one requested: after "10-19"
                            // the next request starts at 20, even if fewer items came back.
                            startRangeProducts = endRangeProducts + 1;
                            actionBarProgress.setVisibility(View.INVISIBLE);
                            menuToggleButton.setVisibility(View.VISIBLE);
                            loading = false;
                        } catch (Exception e) {
                            showError(e.getLocalizedMessage());
                        }
                        }
                });
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this

                .getSystemService(INPUT_METHOD_SERVICE);

        // Uses the search field's window token, so the keyboard is hidden for the window that
        // holds the input.
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void setProcessing(Boolean isProcessing) {
        // true shows a non-cancelable, indeterminate dialog kept in progressDialog; false
        // dismisses that dialog, so a false call must follow a true one.
        if (isProcessing) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title("En cours de traitement").content("Merci de patienter...")
                    .progress(true, 0).cancelable(false).show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showOtherCategories() {
    }

    @Override
    public void updateBasketCount() {
        // The basket count refresh uses the same session page switch between the old and V2 APIs
        // as the search.
        if (session.getPage() == 1) {
            refreshBasketCount();
        } else {
            refreshBasketCountV2();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSearch:
                // there is data in search
                if (searchInput.getText().toString().length() > 0) {
                    actionBarProgress.setVisibility(View.VISIBLE);
                    menuToggleButton.setVisibility(View.INVISIBLE);
                    resultsList.setVisibility(View.INVISIBLE);
                    hideKeyboard();
                    if (session.getPage() == 1) {
                        searchFirstPage();
                    } else {
                        searchFirstPageV2();
                    }
                }
                break;

            default:
                Log.i(TAG, "onClick default getting called");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes products, the list handed to the adapter. The chosen product reaches
        // the next screen through the session singleton, not through the intent.
        Product product = products.get(position);
        session.setProduct(product);

        Intent intent = new Intent(getApplicationContext(),
                GeolocalisationActivity.class);
        // Only this boolean flag is added to the intent, to mark that the launch came from the
        // search screen.
        intent.putExtra("fromSearch", true);
        startActivity(intent);
    }

}
