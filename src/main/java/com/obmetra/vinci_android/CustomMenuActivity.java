/*
 * Activity that hosts a right-hand sliding menu and a branded action bar, and runs the flows
 * shared by its screens: logout, navigation from menu entries, session checks after the app
 * returns from the background, the seance then tarif then basket booking dialogs, and refreshing
 * the basket and unread-notification counts. Shared state lives in the AppState singleton, and its
 * getPage() value picks the path: 1 uses the first set of endpoints, and any other value uses the
 * V2 endpoints. Network calls are asynchronous Retrofit callbacks that update dialog views already
 * on screen. Fresh counts go out on the EventBus as StringHolder (basket quantity) and IntHolder
 * (unread notifications). The activity is registered on the bus only between onStart and onStop,
 * so a NotificationEvent posted in that window triggers a count refresh.
 */
package com.obmetra.vinci_android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.adapter.FontStringAdapter;
import com.obmetra.vinci_android.adapter.SeanceAdapter;
import com.obmetra.vinci_android.adapter.TarifsAdapter;
import com.obmetra.vinci_android.fragment.SelectableNodesFragment;
import com.obmetra.vinci_android.httpclient.ApiHost;
import com.obmetra.vinci_android.httpclient.ComiteoAPI;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.httpclient.PushClient;
import com.obmetra.vinci_android.response.BasketResponse;
import com.obmetra.vinci_android.response.BasketResponseV2;
import com.obmetra.vinci_android.response.LoginPing;
import com.obmetra.vinci_android.response.LoginResponse;
import com.obmetra.vinci_android.response.Menu;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.Seance;
import com.obmetra.vinci_android.response.v2.NotificationDetail;
import com.obmetra.vinci_android.response.v2.SeancesV2;
import com.obmetra.vinci_android.response.v2.TarifsV2;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;
import com.obmetra.vinci_android.util.IntHolder;
import com.obmetra.vinci_android.util.NotificationEvent;
import com.obmetra.vinci_android.util.StringHolder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.okhttp.OkHttpClient;

import fr.comiteo.cngshop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Extends the support FragmentActivity, but initViews places the menu fragment through
 * getFragmentManager, which uses framework fragments (android.app.Fragment).
 */
public class CustomMenuActivity extends FragmentActivity {

    /**
     * Tag used by every Log.i call in this class.
     */
    private final String logTag = "CustomMenuActivity";
    /**
     * Built in onCreate. The toggle button and navigateToMenu open and close it.
     */
    SlidingMenu slidingMenu;
    LinearLayout backgroundLayout;
    ProgressBar actionBarProgress;
    ImageButton menuToggleButton;
    ImageView logoImage;
    Button logoutButton;
    ImageButton notifButton;
    /**
     * AppState singleton cached when the activity is constructed and read by most methods. Some
     * handlers call AppState.getInstance() again locally instead.
     */
    final AppState session = AppState.getInstance();
    /**
     * Created lazily by showLoading, reused on later calls, and dismissed by hideLoading, which
     * onDestroy also calls.
     */
    ProgressDialog loadingDialog;
    /**
     * Replaced by a new dialog on every setProcessing(true). setProcessing(false) dismisses only
     * the most recent one.
     */
    private MaterialDialog processingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs inside one try. Any exception is logged and ends setup at that
        // point, leaving the activity with whatever was configured before the failing step.
        try {
            setContentView(R.layout.activity_test);

            // Right-side menu, opened by a swipe anywhere on screen, with its offset and shadow
            // taken from dimension resources and a 0.35 fade while sliding.
            slidingMenu = new SlidingMenu(this);
            slidingMenu.setMode(SlidingMenu.RIGHT);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
            slidingMenu.setShadowDrawable(R.drawable.shadow);
            slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
            slidingMenu.setFadeDegree(0.35f);
            // SLIDING_WINDOW attaches the menu to the whole window, so the action bar slides along
            // with the content.
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
            slidingMenu.setMenu(R.layout.activity_menu);

            // getActionBar() returns null when the theme has no action bar. The setCustomView call
            // would then throw, and the outer catch would end setup here.
            final ActionBar actionBar = getActionBar();
            actionBar.setCustomView(R.layout.actionbar_custom_view_home);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Fills the view fields. It must run before the listeners and colour calls below,
            // which would otherwise dereference null fields.
            initViews();

            // Color.parseColor throws IllegalArgumentException for an unrecognised string, for
            // example "#12". This inner catch skips only the background, so the listeners below
            // are still attached. A value such as "#FF0000" parses to red.
            try {
                if (session.getMenuColor() != null && session.getMenuColor().length() > 0)
                    backgroundLayout.setBackgroundColor(Color.parseColor(session.getMenuColor()));
            } catch (IllegalArgumentException e) {
                Log.i(logTag, "" + e.getLocalizedMessage());
            }

            // Logout. unregisterDevice runs first because it builds its bearer header and
            // push-token payload from the session before those values are cleared below.
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unregisterDevice();
                    // Empties the credentials. With an empty token, onResume skips session
                    // verification.
                    AppState session = AppState.getInstance();
                    session.setAuthToken("");
                    session.setUserId(0);
                    session.setSessionId("");
                    session.setLogin("");
                    session.setPassword("");
                    Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                    // LoginActivity in the task and returns to it.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }
            });

            menuToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (slidingMenu.isMenuShowing()) {
                        slidingMenu.showContent();
                    } else {
                        slidingMenu.showMenu();
                    }
                }
            });

            // Picasso loads the logo asynchronously, resized to 250x60 pixels.
            Picasso.with(getApplicationContext())
                    .load(session.getLogoUrl())
                    .resize(250, 60)
                    .into(logoImage);

            // Unlike the background colour, these parseColor calls have no inner try. A bad value
            // is caught by the outer handler, and since this is the last step, nothing after it is
            // lost.
            if (session.getButtonColor() != null && session.getButtonColor().length() > 0) {
                logoutButton.setTextColor(Color.parseColor(session.getButtonColor()));
                menuToggleButton.setBackgroundColor(Color.parseColor(session.getButtonColor()));
                notifButton.setBackgroundColor(Color.parseColor(session.getButtonColor()));
            }
        } catch (Exception e) {
            Log.i(logTag, "" + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the verification dialog before the window goes away. A dialog still attached
        // when its activity is destroyed is reported as a leaked window.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with stopBackgroundTimer in onResume. MyApplication's inBackground flag is read
        // there before the timer is stopped.
        super.onPause();
        MyApplication app = (MyApplication) getApplication();
        app.startBackgroundTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication app = (MyApplication) getApplication();

        // The session is checked only after a return from the background and only if a token
        // exists. Without a token (for example after logout), nothing is verified.
        if (app.inBackground) {
            Log.i(logTag, "app was in background, must check session validity if token present");
            if (session.getAuthToken().length() > 0) {
                verifySessionOnResume();
            }
        }
        app.stopBackgroundTimer();

        // Page 1 uses the first basket endpoint. Any other page uses V2, which also stores the
        // basket id.
        if (session.getPage() == 1)
            refreshBasketCount();
        else
            refreshBasketCountV2();

        // Called directly with a null event. The method never reads its argument, so null is
        // acceptable.
        getNotificationsCount(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While registered, any NotificationEvent posted on the default bus calls
        // getNotificationsCount. onStop unregisters before super.onStop, so a stopped activity
        // gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Dispatches on the menu title, compared ignoring case. Three fixed titles open their
     * activities, and both spellings of the logout title sign out. Any other title opens a web
     * view only when its url has more than one character. For example, a url of "/" (length 1)
     * just closes the menu. A null title throws here.
     */
    public void navigateToMenu(Menu menu) {
        if (menu.getTitle().equalsIgnoreCase("Accueil")) {
            slidingMenu.showContent();
            startActivity(new Intent(getApplicationContext(), CategoriesActivity.class));
        } else if (menu.getTitle().equalsIgnoreCase("Articles")) {
            slidingMenu.showContent();
            startActivity(new Intent(getApplicationContext(), ArticlesActivity.class));
        } else if (menu.getTitle().equalsIgnoreCase("Mon Compte")) {
            slidingMenu.showContent();
            startActivity(new Intent(getApplicationContext(), MonCompteActivity.class));
        } else if (menu.getTitle().equalsIgnoreCase("Déconnexion") || menu.getTitle().equalsIgnoreCase("Deconnexion")) {
            // Same sign-out sequence as the logout button, except that the menu is closed before
            // LoginActivity starts.
            unregisterDevice();
            AppState session = AppState.getInstance();
            session.setAuthToken("");
            session.setUserId(0);
            session.setSessionId("");
            session.setLogin("");
            session.setPassword("");
            slidingMenu.showContent();
            Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        } else {
            slidingMenu.showContent();
            if (menu.getUrl() != null && menu.getUrl().length() > 1) {
                // The url is handed over through the session rather than the intent, and
                // DynamicWebviewActivity is started right after.
                session.setMenuUrl(menu.getUrl());
                startActivity(new Intent(getApplicationContext(), DynamicWebviewActivity.class));
            }
        }
    }

    /**
     * The dialog is built and shown at once, with "Chargement..." and a spinner. The seance
     * request fills its list later. Page 1 asks for seances by the product's object id. Other
     * pages ask the V2 endpoint by the product's sku and convert each SeancesV2 into a Seance, so
     * one SeanceAdapter serves both paths.
     */
    public void showSeancesDialog(final Product product) {
        final Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Regular.ttf");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CustomMenuActivity.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar));
        builder.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_list_ticketnet, null);
        final TextView titleView = (TextView) view.findViewById(R.id.tvChoisirSeance);
        titleView.setTypeface(tf);

        // The header colour accepts "#RRGGBB" (7 chars) or bare "RRGGBB" (6 chars, prefixed here).
        // For example, "1A2B3C" becomes "#1A2B3C". Other lengths, such as "#ABC", keep the
        // layout's default background.
        if (session.getProductsSelection() != null && session.getProductsSelection().getCouleur() != null) {
            String hex = session.getProductsSelection().getCouleur();

            if (hex.length() == 7 && hex.contains("#"))
                titleView.setBackgroundColor(Color.parseColor(hex));
            else if (hex.length() == 6 && !hex.contains("#"))
                titleView.setBackgroundColor(Color.parseColor("#" + hex));
        }

        titleView.setText("Chargement...");
        final ProgressBar bar = (ProgressBar) view.findViewById(R.id.pbTicketnet);
        bar.setVisibility(View.VISIBLE);
        final ListView seancesList = (ListView) view.findViewById(R.id.lvTicketnet);
        // The chosen seance and product are stored in the session for the next step. Page 1
        // continues in TicketnetWebViewActivity. Other pages open the tarif dialog above this one.
        seancesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Seance seance = (Seance) seancesList.getAdapter().getItem(position);
                session.setSeance(seance);
                session.setSelectedProduct(product);

                if (session.getPage() == 1) {
                    Intent mainIntent = new Intent(getApplicationContext(), TicketnetWebViewActivity.class);
                    startActivity(mainIntent);
                } else {
                    showTarifsDialog(seance);
                }
            }
        });

        // Every authenticated call in this class sends the session token as a "Bearer "
        // authorisation value.
        String token = "Bearer " + session.getAuthToken();

        if (session.getPage() == 1) {
            ComiteoClient.getApi().getSeances(token, product.getObjectId().toString(), new retrofit.Callback<List<Seance>>() {
                @Override
                public void success(List<Seance> seances, Response response) {
                    titleView.setText("CHOISIR LA SÉANCE");
                    bar.setVisibility(View.INVISIBLE);
                    SeanceAdapter adapter = new SeanceAdapter(getApplicationContext(), R.layout.adapter_ticketnet, seances);
                    seancesList.setAdapter(adapter);
                }

                @Override
                public void failure(RetrofitError error) {
                    bar.setVisibility(View.INVISIBLE);
                    showError(error.getLocalizedMessage());
                }
            });
        } else {
            // For a sku equal to "vide" (ignoring case), no request is made and an error is shown.
            // The dialog below is still created and stays in its loading state.
            if (product.getSku().equalsIgnoreCase("vide")) {
                showError("L'id de la séance n'a pas pu être récupérée.");
            } else {
                ComiteoClient.getApi().getSeancesV2(token, product.getSku(), new retrofit.Callback<List<SeancesV2>>() {
                    @Override
                    public void success(List<SeancesV2> seancesV2s, Response response) {
                        titleView.setText("CHOISIR LA SÉANCE");
                        bar.setVisibility(View.INVISIBLE);

                        // Ids and the eticket value are turned into strings with String.valueOf.
                        // showTarifsDialog later treats eticket as true only when that string is
                        // "true", ignoring case.
                        List<Seance> seances = new ArrayList<Seance>();
                        for (SeancesV2 seance : seancesV2s) {
                            Seance newSeance = new Seance();
                            newSeance.setFormatedDate(seance.getDate());
                            newSeance.setHeure(seance.getHeure());
                            newSeance.setNom(seance.getNom());
                            newSeance.setIdManifestation(String.valueOf(seance.getIdManifestation()));
                            newSeance.setIdSeance(String.valueOf(seance.getIdSeance()));
                            newSeance.setEticket(String.valueOf(seance.getEticket()));
                            seances.add(newSeance);
                        }

                        SeanceAdapter adapter = new SeanceAdapter(getApplicationContext(), R.layout.adapter_ticketnet, seances);
                        seancesList.setAdapter(adapter);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        bar.setVisibility(View.INVISIBLE);
                        showError(error.getLocalizedMessage());
                    }
                });
            }
        }

        // The callbacks above run on the main thread after this method returns, so they update
        // views that are by then inside the shown dialog.
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Shows tarifs for one seance and lets the user choose place counts, plus an e-ticket option
     * when the seance allows it. The Valider button gathers the chosen tarifs and passes them to
     * addTicketsToBasket together with this dialog, which is dismissed on success.
     */
    private void showTarifsDialog(final Seance seance) {
        Typeface tfLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Bold.ttf");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CustomMenuActivity.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar));
        builder.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_list_tarifs, null);
        final TextView titleView = (TextView) view.findViewById(R.id.tvChoisirTarif);

        if (session.getProductsSelection() != null && session.getProductsSelection().getCouleur() != null) {
            String hex = session.getProductsSelection().getCouleur();

            if (hex.length() == 7 && hex.contains("#"))
                titleView.setBackgroundColor(Color.parseColor(hex));
            else if (hex.length() == 6 && !hex.contains("#"))
                titleView.setBackgroundColor(Color.parseColor("#" + hex));
        }

        titleView.setText("Chargement...");
        final ProgressBar titleProgress = (ProgressBar) view.findViewById(R.id.pbTarif);
        titleProgress.setVisibility(View.VISIBLE);
        final ListView listViewTarif = (ListView) view.findViewById(R.id.lvTarifs);

        final Spinner spinner = (Spinner) view.findViewById(R.id.spinnerBillet);
        final RelativeLayout spinnerLayout = (RelativeLayout) view.findViewById(R.id.rlSpinner);

        // Boolean.valueOf yields true only for "true", ignoring case. Any other value, including
        // null, hides the e-ticket choice.
        if (Boolean.valueOf(seance.getEticket()))
            spinnerLayout.setVisibility(View.VISIBLE);
        else
            spinnerLayout.setVisibility(View.GONE);

        int textViewResourceId = R.layout.spinner_places;
        // The spinner entries come from the billet_array resource. Their order matters, because
        // only the first entry means e-ticket on.
        List<String> billetsList = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.billet_array));

        spinner.setAdapter(new FontStringAdapter(getApplicationContext(), textViewResourceId, billetsList));
        // Nothing happens on selection. The choice is read when Valider is pressed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String token = "Bearer " + session.getAuthToken();
        Log.i(logTag, "manifestation: " + seance.getIdManifestation());
        Log.i(logTag, "seance: " + seance.getIdSeance());

        // Both seance ids are sent as strings. On success the header switches from the loading
        // text and the tarif list is filled.
        ComiteoClient.getApi().getTarifsV2(token, seance.getIdManifestation(), seance.getIdSeance(), new retrofit.Callback<List<TarifsV2>>() {
            @Override
            public void success(List<TarifsV2> tarifs, Response response) {
                titleView.setText("CHOISIR LE TARIF");
                titleProgress.setVisibility(View.INVISIBLE);

                TarifsAdapter adapter = new TarifsAdapter(getApplicationContext(), R.layout.adapter_tarifs, tarifs);
                listViewTarif.setAdapter(adapter);
            }

            @Override
            public void failure(RetrofitError error) {
                titleProgress.setVisibility(View.INVISIBLE);
                showError(error.getLocalizedMessage());
            }
        });

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The button is wired after show(). It belongs to the inflated layout, so finding it works
        // before or after the dialog appears.
        final Button validerButton = (Button) view.findViewById(R.id.btValider);
        titleView.setTypeface(tfLight);
        validerButton.setTypeface(tfBold);
        validerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only tarifs with more than zero places selected are kept. The adapter null check
                // is repeated on each pass, so a click before the tarifs load gives an empty list
                // and the "no place" error.
                List<TarifsV2> selectedProducts = new ArrayList<TarifsV2>();

                // Get all valid data to add to the basket
                for (int i = 0; listViewTarif.getAdapter() != null && i < listViewTarif.getAdapter().getCount(); i++) {
                    TarifsV2 currentProduct = (TarifsV2) listViewTarif.getAdapter().getItem(i);

                    if (currentProduct.getPlaceSelected() > 0)
                        selectedProducts.add(currentProduct);
                }

                if (selectedProducts.size() > 0) {
                    // Defaults to eticket_off. When the spinner is visible, item id 0 (the first
                    // entry) gives eticket_on and any other id gives eticket_off.
                    String eTicket = "eticket_off";
                    if (spinnerLayout.getVisibility() == View.VISIBLE)
                        eTicket = spinner.getSelectedItemId() == 0 ? "eticket_on" : "eticket_off";
                    addTicketsToBasket(seance.getFormatedDate(), selectedProducts, eTicket, dialog);
                } else {
                    showError("Aucune place choisi!");
                }
            }
        });
    }

    /**
     * offerId comes from the product that showSeancesDialog stored when the seance was picked. The
     * payload is built inside a try, so a formatting or lookup exception appears as an error
     * dialog instead of a crash.
     */
    private void addTicketsToBasket(String date, List<TarifsV2> products, String eTicket, final AlertDialog dialog) {
        int offerId = session.getSelectedProduct().getObjectId();

        try {
            Map<String, List<String>> reservations = new HashMap<String, List<String>>();
            List<String> stringToAdd = new ArrayList<String>();
            String categoryCode = "";

            for (TarifsV2 product : products) {
                categoryCode = product.getCategorieCode();
                // Locale.UK makes %f use a dot and six decimals. For example, seance 12, tarif 3,
                // code "A", short "Cat A", nature 1 "Adulte", 2 places at 15.5 gives "12|3|A|Cat
                // A|1|Adulte|2|15.500000". Each %d requires an integral value, or String.format
                // throws.
                String myString = String.format(Locale.UK, "%d|%d|%s|%s|%d|%s|%d|%f", product.getIdSeance(), product.getIdTarif(), product.getCategorieCode(), product.getCategorieShort(), product.getIdNatureClient(), product.getNomNatureClient(), product.getPlaceSelected(), product.getMontantPlace());
                stringToAdd.add(myString);
            }

            // All strings go under one key: the categorie code of the last product in the loop.
            // Tarifs with codes "A" then "B" are both stored under "B".
            reservations.put(categoryCode, stringToAdd);

            // Raw map with the keys offerId, reservations, date and eTicket, serialised by the
            // Retrofit converter.
            Map data = new HashMap();
            data.put("offerId", offerId);
            data.put("reservations", reservations);
            data.put("date", date);
            data.put("eTicket", eTicket);

            Log.i(logTag, "MAAAAP: " + data.toString());

            // The non-cancellable processing dialog stays up until one of the callbacks below
            // calls setProcessing(false).
            setProcessing(true);

            String token = "Bearer " + session.getAuthToken();
            ComiteoClient.getApi().postTicketnetToBasketV2(token, data, new retrofit.Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Log.i(logTag, "Ticketnet add success");

                    setProcessing(false);
                    Toast.makeText(getApplicationContext(), "Produit ajouté au panier!", Toast.LENGTH_LONG).show();
                    // Flags the product list for reloading. The tarif dialog is then closed, and
                    // this activity is finished and relaunched with its own intent so the screen
                    // starts fresh.
                    session.setReloadProducts(true);
                    dialog.dismiss();
                    finish();
                    startActivity(getIntent());
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i(logTag, "Ticketnet add failure: " + error.getLocalizedMessage());

                    setProcessing(false);
                    // Falls back to the exception message. When the response exists and its body
                    // is a TypedByteArray, the raw body bytes, decoded with the platform default
                    // charset, are shown instead.
                    String errorMessage = error.getLocalizedMessage();
                    try {
                        errorMessage = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    } catch (Exception e) {
                        Log.i(logTag, "Error message exception on post to ticketnet v2");
                    }

                    showError(errorMessage);
                }
            });
        } catch (Exception e) {
            showError(e.getLocalizedMessage());
        }
    }

    /**
     * true creates and shows a new indeterminate, non-cancellable dialog. false dismisses the last
     * one created, so a false call needs a prior true. A null argument fails when unboxed.
     */
    public void setProcessing(Boolean willBeDisplayed) {
        if (willBeDisplayed) {
            // Showing processing
            processingDialog = new MaterialDialog.Builder(this)
                    .title("En cours de traitement")
                    .content("Merci de patienter...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        } else {
            // Dismiss processing
            processingDialog.dismiss();
        }
    }

    /**
     * Pings the server with the token. On failure, it logs in again with the stored login and
     * password. A successful re-login stores the new token and user id. A failed one clears the
     * session and returns to LoginActivity. Every final callback calls hideLoading, which closes
     * the dialog opened by verifySessionOnResume.
     */
    private void validateSession(String token) {
        ComiteoClient.getApi().getLoginPing(token, new retrofit.Callback<LoginPing>() {
            @Override
            public void success(LoginPing loginPing, Response response) {
                Log.i(logTag, "loginValidity success");
                hideLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Map data = new HashMap();
                data.put("login", session.getLogin());
                data.put("password", session.getPassword());

                ComiteoClient.getApi().postLogin(data, new retrofit.Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginResponse, Response response) {
                        Log.i(logTag, "session refreshed!!");
                        hideLoading();

                        AppState session = AppState.getInstance();
                        session.setAuthToken(loginResponse.getToken());
                        // The user id is reached through payload and user. If either is null, the
                        // callback throws before the id is stored.
                        session.setUserId(loginResponse.getPayload().getUser().getId());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading();
                        Log.i(logTag, "session failure: " + error.getLocalizedMessage());

                        try {
                            AppState session = AppState.getInstance();
                            session.setAuthToken("");
                            session.setUserId(0);
                            session.setSessionId("");
                            session.setLogin("");
                            session.setPassword("");
                            Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);
                        } catch(Exception e) {
                            Log.i(logTag, "Exception: " + e.getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same ping, re-login and sign-out flow as validateSession, but through a RestAdapter built on
     * each call against the ApiHost endpoint, with Retrofit logging off and an OkHttp client.
     */
    private void validateSessionV2(String token) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ApiHost.of("https://api.shop.example/api/shop/v1"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        // Kept final so the ping failure callback can reuse the same client for the login request.
        final ComiteoAPI comiteoApi = restAdapter.create(ComiteoAPI.class);

        comiteoApi.getLoginPing(token, new retrofit.Callback<LoginPing>() {
            @Override
            public void success(LoginPing loginPing, Response response) {
                Log.i(logTag, "loginValidity success");
                hideLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                Map data = new HashMap();
                data.put("login", session.getLogin());
                data.put("password", session.getPassword());

                comiteoApi.postLogin(data, new retrofit.Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginResponse, Response response) {
                        Log.i(logTag, "session refreshed!!");
                        hideLoading();

                        AppState session = AppState.getInstance();
                        session.setAuthToken(loginResponse.getToken());
                        session.setUserId(loginResponse.getPayload().getUser().getId());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading();
                        Log.i(logTag, "session failure: " + error.getLocalizedMessage());

                        try {
                            AppState session = AppState.getInstance();
                            session.setAuthToken("");
                            session.setUserId(0);
                            session.setSessionId("");
                            session.setLogin("");
                            session.setPassword("");
                            Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);
                        } catch(Exception e) {
                            Log.i(logTag, "Exception: " + e.getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a one-button error dialog. The try logs any exception from show(), for example a
     * WindowManager.BadTokenException thrown when the activity's window is already gone.
     */
    private void showError(String message) {
        try {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(CustomMenuActivity.this);
            dlgAlert.setTitle("Erreur");
            dlgAlert.setMessage(message);
            dlgAlert.setCancelable(true);
            dlgAlert.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dlgAlert.create().show();
        } catch(Exception e) {
            Log.i(logTag, "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * The dialog is created once and reused. It cannot be cancelled by the user, so only
     * hideLoading closes it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(CustomMenuActivity.this);
            loadingDialog.setMessage("Vérification connexion");
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Shows the blocking dialog first, then starts the asynchronous check for the current page.
     * The check's callbacks close the dialog.
     */
    private void verifySessionOnResume() {
        AppState appState = AppState.getInstance();
        String token = "Bearer " + appState.getAuthToken();
        showLoading();

        if (appState.getPage() == 1)
            validateSession(token);
        else
            validateSessionV2(token);
    }

    /**
     * Fetches the views used by onCreate. It then puts a SelectableNodesFragment into the
     * R.id.fragment container, tagged with its class name. commit() is asynchronous, so the
     * fragment is attached later.
     */
    private void initViews() {
        Typeface tfBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Bold.ttf");

        actionBarProgress = (ProgressBar) findViewById(R.id.pbMenuActionBar);
        menuToggleButton = (ImageButton) findViewById(R.id.btMenuActionBar);
        logoImage = (ImageView) findViewById(R.id.ivLogoActionBar);
        logoutButton = (Button) findViewById(R.id.btDeconnexionActionBar);
        backgroundLayout = (LinearLayout) findViewById(R.id.llMenuBackground);
        notifButton = (ImageButton) findViewById(R.id.btMenuSendNotif);

        logoutButton.setTypeface(tfBold);

        Fragment page = Fragment.instantiate(this,
                SelectableNodesFragment.class.getName());

        getFragmentManager().beginTransaction()
                .replace(R.id.fragment, page, SelectableNodesFragment.class.getName())
                .commit();
    }

    /**
     * Asks the push service to remove this device's token for "android". The result is only
     * logged. The header and body are built before the request is sent, so the session can be
     * cleared straight after this call.
     */
    private void unregisterDevice() {
        String token = "Bearer " + session.getAuthToken();
        Map<String, String> data = new HashMap();
        data.put("os", "android");
        data.put("token", session.getPushToken());

        PushClient.getApi().deleteDevices(token, data, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Log.i(logTag, "xxxxx Device delete success");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(logTag, "xxxxx Device delete failure: " + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Runs for each NotificationEvent while the activity is registered and is also called from
     * onResume. It asks for unread notifications (read=false). The count comes from
     * ApiHelper.parseTotalCount on the HTTP response, not from the list size. The count is stored
     * as a string and posted as an IntHolder.
     */
    @Subscribe
    public void getNotificationsCount(NotificationEvent message) {
        String token = "Bearer " + session.getAuthToken();

        Map<String, Object> data = new HashMap();
        data.put("read", false);

        PushClient.getApi().getNotifications(token, data, new retrofit.Callback<List<NotificationDetail>>() {
            @Override
            public void success(List<NotificationDetail> notifications, Response response) {
                ApiHelper helper = new ApiHelper();
                int newCount = helper.parseTotalCount(response);

                session.setNotificationCount(Integer.toString(newCount));
                IntHolder holder = new IntHolder(newCount);
                EventBus.getDefault().post(holder);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(logTag, "xxx unreadnotif failed: " + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Page 1 basket count. The server's basketItems string is stored and posted unchanged as a
     * StringHolder. Errors, including exceptions inside success such as a null body, appear as an
     * error dialog.
     */
    public void refreshBasketCount() {
        String token = "Bearer " + session.getAuthToken();
        ComiteoClient.getApi().getBasketCount(token, new retrofit.Callback<BasketResponse>() {
            @Override
            public void success(BasketResponse basketResponse, Response response) {
                try {
                    String newQuantity = basketResponse.getBasketItems();
                    session.setQuantity(newQuantity);

                    StringHolder holder = new StringHolder(newQuantity);
                    EventBus.getDefault().post(holder);
                } catch (Exception e) {
                    showError(e.getLocalizedMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error.getLocalizedMessage());
            }
        });
    }

    /**
     * V2 basket count. The integer itemsCount is stored as a string, the basket id is saved for
     * later basket calls, and the same count is posted as a StringHolder. For example, 3 items in
     * basket 42 store "3" and "42".
     */
    public void refreshBasketCountV2() {
        Log.i(logTag, "panier count called");

        String token = "Bearer " + session.getAuthToken();
        ComiteoClient.getApi().getBasketCountV2(token, new retrofit.Callback<BasketResponseV2>() {
            @Override
            public void success(BasketResponseV2 basketResponse, Response response) {
                try {
                    String newQuantity = Integer.toString(basketResponse.getItemsCount());
                    String basketId = Integer.toString(basketResponse.getId());

                    session.setQuantity(newQuantity);
                    session.setBasketId(basketId);

                    StringHolder holder = new StringHolder(String.valueOf(basketResponse.getItemsCount()));
                    EventBus.getDefault().post(holder);
                } catch (Exception e) {
                    showError(e.getLocalizedMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error.getLocalizedMessage());
            }
        });
    }

}
