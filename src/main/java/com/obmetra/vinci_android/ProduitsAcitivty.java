/*
 * Shows the products of the session's current selection in a list, with region, rubrique and
 * sub-rubrique filters chosen through three cascading pickers in a criteria dialog. The choice
 * between two loading modes comes from session.getPage(). Page 1 uses filtered requests, reads the
 * total from the Content-Range header and appends further slices by item range as the list
 * scrolls. Any other page value uses the V2 endpoint, which appends numbered pages mapped to
 * Product by ApiHelper. All loads share the products list, the loading flag, the selected and
 * applied filters and the range and page counters. onCreate must bind the views and dialogs before
 * onResume or the other-categories OK button start a load.
 */
package com.obmetra.vinci_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.adapter.ProductAdapter;
import com.obmetra.vinci_android.fragment.BottomBarFragment;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.listener.ExpandListener;
import com.obmetra.vinci_android.listener.ProductSelectionListener;
import com.obmetra.vinci_android.response.Facet;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.Products;
import com.obmetra.vinci_android.response.ProductsSelection;
import com.obmetra.vinci_android.response.v2.ProductsV2;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Acts as listener for its own views and pickers, and is passed twice to ProductAdapter so the
 * adapter can call back into it.
 */
public class ProduitsAcitivty extends CustomMenuActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        NumberPicker.OnValueChangeListener,
        ProductSelectionListener, ExpandListener,
        BottomBarFragment.BottomBarListener {

    private final String logTag = "ProduitsActivity";

    TextView categoryText;
    ListView productsList;
    ImageView categoryImage;
    NumberPicker regionPicker;
    NumberPicker rubriquePicker;
    NumberPicker subRubriquePicker;
    ProgressBar productsProgress;
    ProgressBar filtersProgress;
    Button criteriaButton;
    Button criteriaOkButton;
    Button otherCategoriesOkButton;
    Button regionOkButton;
    Button rubriqueOkButton;
    Button subRubriqueOkButton;
    ProductAdapter productsAdapter;
    /**
     * The list the adapter is built on: full reloads replace it and showProducts then builds a new
     * adapter on it, while range and V2 loads append to it in place and notify the adapter.
     */
    List<Product> products;
    LinearLayout criteriaLayout;
    RelativeLayout logoBackground;
    RelativeLayout productsBackground;
    /**
     * Built once in initViews, and its pickers and OK buttons are fields reused by every facet
     * round.
     */
    private Dialog criteriaDialog;
    /**
     * Stays null when the session has no category selections, so showing it then throws.
     */
    private Dialog otherCategoriesDialog;
    /**
     * Holds the dialog from the last setProcessing(true) call, which setProcessing(false)
     * dismisses.
     */
    private MaterialDialog progressDialog;

    // "- Toutes -" means no filter on that criterion
    private String selectedRegion = "- Toutes -";
    private String selectedRubrique = "- Toutes -";
    private String selectedSubRubrique = "- Toutes -";
    // Filters of the list shown (null means no filter), which the range loads keep to
    private String appliedRegion = null;
    private String appliedRubrique = null;
    private String appliedSubRubrique = null;
    /**
     * Total product count read from Content-Range in showProducts; scroll loads stop once endRange
     * reaches it.
     */
    private int maxProducts = 0;
    /**
     * Start index of the next range request. showProducts sets it to the list size and each
     * successful range load sets it to endRange + 1.
     */
    private int startRange = 0;
    /**
     * End index of the next range request, advanced by 9 per scroll and capped at maxProducts.
     * Example: 10 items shown and a total of 25 give "10-19", then "20-25", then no further
     * request.
     */
    private int endRange = 9;
    /**
     * Next V2 page to request: loadProductsV2Initial resets it to 1 and each handled V2 response
     * increases it.
     */
    private int currentPage = 1;
    /**
     * True while a product request is running; it blocks the criteria and other-categories dialogs
     * from opening.
     */
    private Boolean loading = false;

    /**
     * Session singleton holding the auth token, the current selection, the page mode and the
     * reload flag shared with other screens.
     */
    final AppState session = AppState.getInstance();
    /**
     * Converts each V2 response item into the Product type the adapter displays.
     */
    final ApiHelper productMapper = new ApiHelper();

    /**
     * Only the criteria button is handled here. While a load is running, a toast replaces the
     * dialog so filters cannot change mid-request.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btSelectionnerCriteres:
                if (loading) {
                    Toast.makeText(getApplicationContext(), "Requête en cours. Merci de patienter.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        criteriaDialog.show();
                    } catch (Exception ex) {
                        showError(ex.getLocalizedMessage());
                    }
                }
                break;
            default:
                Log.i(logTag, "onClick default getting called");
                break;
        }
    }

    /**
     * Level 10 shows only the region picker, 20 adds rubrique and 30 adds sub-rubrique, and only
     * the picker of that level is refilled. Other levels leave visibility alone but still rewire
     * the buttons. Lists from handleFacets always hold at least "- Toutes -", so the size check
     * passes on that path.
     */
    private void showFilterPickers(int level, List<String> listRegions, List<String> listRubriques, List<String> listSousRubriques) {
        try {
            if ((listRegions.size() > 0) || (listRubriques.size() > 0) || (listSousRubriques.size() > 0)) {

                final List<String> regions = listRegions;
                final List<String> rubriques = listRubriques;
                final List<String> sousRubriques = listSousRubriques;

                // Level 10 comes from a category change or a reload, 20 from the region OK button
                // and 30 from the rubrique OK button.
                if (level == 10) {
                    regionPicker.setVisibility(View.VISIBLE);
                    regionOkButton.setVisibility(View.VISIBLE);
                    rubriquePicker.setVisibility(View.INVISIBLE);
                    rubriqueOkButton.setVisibility(View.INVISIBLE);
                    subRubriquePicker.setVisibility(View.INVISIBLE);
                    subRubriqueOkButton.setVisibility(View.INVISIBLE);
                    initRegionPicker(regions);
                } else if (level == 20) {
                    regionPicker.setVisibility(View.VISIBLE);
                    regionOkButton.setVisibility(View.VISIBLE);
                    rubriquePicker.setVisibility(View.VISIBLE);
                    rubriqueOkButton.setVisibility(View.VISIBLE);
                    subRubriquePicker.setVisibility(View.INVISIBLE);
                    subRubriqueOkButton.setVisibility(View.INVISIBLE);
                    initRubriquePicker(rubriques);
                } else if (level == 30) {
                    regionPicker.setVisibility(View.VISIBLE);
                    regionOkButton.setVisibility(View.VISIBLE);
                    rubriquePicker.setVisibility(View.VISIBLE);
                    rubriqueOkButton.setVisibility(View.VISIBLE);
                    subRubriquePicker.setVisibility(View.VISIBLE);
                    subRubriqueOkButton.setVisibility(View.VISIBLE);
                    initSubRubriquePicker(sousRubriques);
                }

                // Setting a listener replaces the previous one, so repeated facet rounds do not
                // stack handlers. Both buttons close the dialog and run a full reload with the
                // current selection.
                criteriaOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        criteriaDialog.dismiss();
                        loadProducts();
                    }
                });

                subRubriqueOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        criteriaDialog.dismiss();
                        loadProducts();
                    }
                });
            }
        } catch (Exception ex) {
            Log.i(logTag, "exceptionne getMessage: " + ex.getMessage());
            Log.i(logTag, "exceptionne getCause: " + ex.getCause());
            Log.i(logTag, "exceptionne getStackTrace: " + ex.getStackTrace());
            Log.i(logTag, "exceptionne getClass: " + ex.getClass());
            Log.i(logTag, "exceptionne getLocalizedMessage: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Walks the view tree depth-first and sets the font on each TextView leaf. Callers pass a
     * picker's root view, so the whole dialog window is covered. Any exception is swallowed, and
     * the typeface is loaded again on every recursive call.
     */
    private void applyFont(final Context context, final View root) {
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        try {
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                    applyFont(context, viewGroup.getChildAt(i));
            } else if (root instanceof TextView)
                ((TextView) root).setTypeface(myFont);
            else if (root instanceof Button)
                ((Button) root).setTypeface(myFont);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a cancelable alert with a single Ok button. If the alert cannot be shown, the
     * exception is only logged.
     */
    private void showError(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erreur");
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            Log.i(logTag, "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Index i of the picker maps to values.get(i), so the OK handler reads the selection from the
     * same list. An empty list hides the picker but still wires the button.
     */
    private void initRegionPicker(final List<String> values) {
        if (values.size() > 0) {
            regionPicker.setMinValue(0);
            // Displayed values are cleared before the range changes so the previous array,
            // possibly shorter than the new range, is never paired with it. The new array then
            // covers exactly 0 to size - 1.
            regionPicker.setDisplayedValues(null);
            regionPicker.setMaxValue(values.size() - 1);
            regionPicker.setDisplayedValues(values.toArray(new String[values.size()]));
            regionPicker.setWrapSelectorWheel(false);
            regionPicker.setValue(0);
            applyFont(this, regionPicker.getRootView());
        } else {
            regionPicker.setVisibility(View.INVISIBLE);
        }

        // Example: values ["- Toutes -", "X"] with the picker on 1 set selectedRegion to "X". The
        // lower levels are then reset and hidden, and their facets are fetched again narrowed by
        // that region.
        regionOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int idxFiltreRegion = regionPicker.getValue();
                selectedRegion = values.get(idxFiltreRegion);

                selectedRubrique = "- Toutes -";
                selectedSubRubrique = "- Toutes -";

                regionPicker.setVisibility(View.VISIBLE);
                regionOkButton.setVisibility(View.VISIBLE);
                rubriquePicker.setVisibility(View.INVISIBLE);
                rubriqueOkButton.setVisibility(View.INVISIBLE);
                subRubriquePicker.setVisibility(View.INVISIBLE);
                subRubriqueOkButton.setVisibility(View.INVISIBLE);
                loadFacets(20);
            }
        });
    }

    /**
     * Runs after a full reload (page 1) or the first V2 page. It swaps the spinner for the list,
     * reads the total and rebuilds the adapter.
     */
    private void showProducts(Response response) {
        productsProgress.setVisibility(View.GONE);
        productsList.setVisibility(View.VISIBLE);
        // The criteria row belongs only to the filtered mode; the V2 paths hide it.
        if (session.getPage() == 1) {
            criteriaLayout.setVisibility(View.VISIBLE);
        }
        Log.i(logTag, "response headers: " + response.getHeaders());

        // Content-Range carries the total number of products after the "/"
        for (Header h : response.getHeaders()) {
            if (h.getName().equalsIgnoreCase("Content-Range")) {
                // Example: a value of "0-9/42" splits into ["0-9", "42"] and gives maxProducts 42.
                String contents[] = h.getValue().split("/");
                if (contents.length > 0) {
                    maxProducts = Integer.parseInt(contents[1]);
                    Log.i(logTag, "maxProducts: " + maxProducts);
                }
            }
        }

        // Both bounds start at the number of items received, so the next scroll asks for the items
        // after them.
        startRange = products.size();
        endRange = products.size();

        productsAdapter = new ProductAdapter(getApplicationContext(), R.layout.adapter_products, products, false, ProduitsAcitivty.this,
                ProduitsAcitivty.this);
        productsList.setAdapter(productsAdapter);
        loading = false;

        // A total of zero shows a message, while the list itself stays visible and empty.
        if (maxProducts == 0) {
            showError("Aucun résultat disponible!");
        }
    }

    /**
     * Asks for facet counts of the current universe, narrowed by the selected filters rather than
     * the applied ones. "- Toutes -" is sent as null. The spinner stays up and the criteria OK
     * button stays hidden until a reply arrives; level is carried through to handleFacets.
     */
    private void loadFacets(final int level) {
        filtersProgress.setVisibility(View.VISIBLE);
        criteriaOkButton.setVisibility(View.GONE);
        final String myToken = "Bearer " + session.getAuthToken();
        final Integer univers = session.getProductsSelection().getObjectId();
        final String attrRegionLk = ((selectedRegion.equalsIgnoreCase("- Toutes -")) ? null : selectedRegion);
        final String attrRubriqueS = ((selectedRubrique.equalsIgnoreCase("- Toutes -")) ? null : selectedRubrique);
        final String attrSousRubriqueS = ((selectedSubRubrique.equalsIgnoreCase("- Toutes -")) ? null : selectedSubRubrique);
        ComiteoClient.getApi().getProductsFacets(myToken, univers, attrRegionLk, attrRubriqueS, attrSousRubriqueS,
                new Callback<Facet>() {
                    @Override
                    public void success(Facet facet, Response response) {
                        handleFacets(level, facet, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        filtersProgress.setVisibility(View.GONE);
                        criteriaOkButton.setVisibility(View.VISIBLE);
                        showError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Each scroll-triggered load hides the menu toggle behind the action bar progress until the
     * load ends. A request is made only while endRange is below maxProducts.
     */
    private void setupScrollListener() {
        productsList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                actionBarProgress.setVisibility(View.VISIBLE);
                menuToggleButton.setVisibility(View.INVISIBLE);

                // Everything is already loaded, so the indicators are restored at once and no
                // request is sent.
                if (endRange >= maxProducts) {
                    Log.i(logTag, "must NOT load more");
                    actionBarProgress.setVisibility(View.INVISIBLE);
                    menuToggleButton.setVisibility(View.VISIBLE);
                } else {
                    if (endRange < maxProducts) {
                        endRange += 9;
                        page = page + 1;
                        if (endRange >= maxProducts) {
                            endRange = maxProducts;
                        }
                    }
                    Log.i(logTag, "startRangeProducts: " + startRange);
                    Log.i(logTag, "endRangeProducts: " + endRange);

                    // Both modes are gated by the same range check, but only the page-1 mode sends
                    // the range; V2 requests currentPage instead.
                    if (session.getPage() == 1) {
                        loadProductsWithRange();
                    } else {
                        loadProductsV2();
                    }
                }
            }
        });
    }

    /**
     * Same refill as the region picker. Here the OK button keeps the region, resets the
     * sub-rubrique and fetches facets at level 30. Exceptions are only logged.
     */
    private void initRubriquePicker(final List<String> values) {
        try {
            if (values.size() > 0) {
                rubriquePicker.setMinValue(0);
                rubriquePicker.setDisplayedValues(null);
                rubriquePicker.setMaxValue(values.size() - 1);
                rubriquePicker.setDisplayedValues(values.toArray(new String[values.size()]));
                rubriquePicker.setWrapSelectorWheel(false);
                rubriquePicker.setValue(0);
                applyFont(this, rubriquePicker.getRootView());
            } else {
                rubriquePicker.setVisibility(View.INVISIBLE);
            }

            rubriqueOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int idxFiltreRubrique = rubriquePicker.getValue();
                    selectedRubrique = values.get(idxFiltreRubrique);
                    selectedSubRubrique = "- Toutes -";

                    regionPicker.setVisibility(View.VISIBLE);
                    regionOkButton.setVisibility(View.VISIBLE);
                    rubriquePicker.setVisibility(View.VISIBLE);
                    rubriqueOkButton.setVisibility(View.VISIBLE);
                    subRubriquePicker.setVisibility(View.INVISIBLE);
                    subRubriqueOkButton.setVisibility(View.INVISIBLE);
                    loadFacets(30);
                }
            });
        } catch (Exception e) {
            Log.i(logTag, "exceptionne init picker: " + e.getLocalizedMessage());
        }
    }

    /**
     * Has no OK handler of its own: showFilterPickers wires subRubriqueOkButton to a full reload,
     * and onValueChange records the chosen value.
     */
    private void initSubRubriquePicker(final List<String> values) {
        try {
            if (values.size() > 0) {
                subRubriquePicker.setMinValue(0);
                subRubriquePicker.setDisplayedValues(null);
                subRubriquePicker.setMaxValue(values.size() - 1);
                subRubriquePicker.setDisplayedValues(values.toArray(new String[values.size()]));
                subRubriquePicker.setWrapSelectorWheel(false);
                subRubriquePicker.setValue(0);
                applyFont(this, subRubriquePicker.getRootView());
            } else {
                subRubriquePicker.setVisibility(View.INVISIBLE);
                subRubriqueOkButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.i(logTag, "exceptionne 22 getLocalizedMessage: " + e.getLocalizedMessage());
        }
    }

    /**
     * Binds the activity views and builds the criteria dialog. onCreate must run it before
     * initOtherCategoriesDialog and setupScrollListener, since both use the views bound here.
     */
    private void initViews() {
        Typeface myFontRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Oswald-Regular.ttf");

        categoryText = (TextView) findViewById(R.id.tvChosenCategorie);
        productsList = (ListView) findViewById(R.id.lvProduits);
        categoryImage = (ImageView) findViewById(R.id.ivChosenCategorie);
        productsProgress = (ProgressBar) findViewById(R.id.pbProduits);
        criteriaButton = (Button) findViewById(R.id.btSelectionnerCriteres);
        criteriaLayout = (LinearLayout) findViewById(R.id.llSelectionnerCriteres);
        logoBackground = (RelativeLayout) findViewById(R.id.rlLogoBackgroundCat);
        productsBackground = (RelativeLayout) findViewById(R.id.rlProduitsBackground);

        // The pickers and buttons below are looked up in the dialog's content, so its layout has
        // to be set first.
        criteriaDialog = new Dialog(this);
        criteriaDialog.setTitle("Critères de tri");
        criteriaDialog.setContentView(R.layout.layout_selection_criteres);

        regionPicker = (NumberPicker) criteriaDialog.findViewById(R.id.pickerRegion);
        rubriquePicker = (NumberPicker) criteriaDialog.findViewById(R.id.pickerRubrique);
        subRubriquePicker = (NumberPicker) criteriaDialog.findViewById(R.id.pickerSousRubrique);
        filtersProgress = (ProgressBar) criteriaDialog.findViewById(R.id.pbFiltres);
        criteriaOkButton = (Button) criteriaDialog.findViewById(R.id.btOKSelectionnerCriteres);

        regionOkButton = (Button) criteriaDialog.findViewById(R.id.btOKRegion);
        rubriqueOkButton = (Button) criteriaDialog.findViewById(R.id.btOKRubrique);
        subRubriqueOkButton = (Button) criteriaDialog.findViewById(R.id.btOKSousRubrique);

        // All three pickers report to onValueChange, which tells them apart by view id.
        regionPicker.setOnValueChangedListener(this);
        rubriquePicker.setOnValueChangedListener(this);
        subRubriquePicker.setOnValueChangedListener(this);

        categoryText.setTypeface(myFontRegular);
        criteriaButton.setTypeface(myFontRegular);

        productsList.setOnItemClickListener(this);

        criteriaButton.setOnClickListener(this);
    }

    /**
     * Builds the other-categories dialog from the session's selections. When the list is null or
     * empty, only an error is shown and the dialog is never created. showOtherCategories then
     * reports the failure to open it through its catch.
     */
    private void initOtherCategoriesDialog() {
        final List<ProductsSelection> selections = session.getProductsSelections();

        if (selections != null) {
            if (selections.size() > 0) {
                List<String> names = new ArrayList<>();
                for (ProductsSelection selection : session.getProductsSelections()) {
                    names.add(selection.getName());
                }

                otherCategoriesDialog = new Dialog(this);
                otherCategoriesDialog.setTitle("Autres catégories");
                otherCategoriesDialog.setContentView(R.layout.layout_autres_categories);

                final NumberPicker picker = (NumberPicker) otherCategoriesDialog.findViewById(R.id.pickerAutresCategories);
                picker.setMinValue(0);
                // names holds at least one entry here, so the maximum is never below the minimum
                // of 0.
                picker.setMaxValue(names.size() - 1);
                picker.setDisplayedValues(names.toArray(new String[names.size()]));
                picker.setWrapSelectorWheel(false);
                applyFont(this, picker.getRootView());

                otherCategoriesOkButton = (Button) otherCategoriesDialog.findViewById(R.id.btOKAutresCategories);
                otherCategoriesOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker index matches selections because names was built from the
                        // same list in the same order.
                        int idxProductSelection = picker.getValue();
                        ProductsSelection newProductsSelection = selections.get(idxProductSelection);
                        session.setProductsSelection(newProductsSelection);
                        otherCategoriesDialog.dismiss();

                        // Filters chosen for the previous category are reset before anything loads
                        // for the new one.
                        selectedRegion = "- Toutes -";
                        selectedRubrique = "- Toutes -";
                        selectedSubRubrique = "- Toutes -";

                        updateHeader();

                        // The filtered mode refetches region facets and runs a full reload; the V2
                        // mode restarts from page 1 without a criteria row.
                        if (session.getPage() == 1) {
                            loadFacets(10);
                            loadProducts();
                        } else {
                            loadProductsV2Initial();
                            criteriaLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                showError("La liste des catégories est vide!");
            }
        } else {
            showError("La liste des catégories n'a pas pu être récupérer!");
        }
    }

    /**
     * Puts the selection's name, colour and icon into the header. The logo background must be a
     * GradientDrawable for the casts below to succeed.
     */
    private void updateHeader() {
        String chosenCategoryItem = session.getProductsSelection().getName();

        categoryText.setText(chosenCategoryItem);

        Resources res = getApplicationContext().getResources();

        if (session.getProductsSelection() != null) {
            if (session.getProductsSelection().getCouleur() != null) {
                if (session.getProductsSelection().getCouleur().isEmpty()) {
                    GradientDrawable shape = (GradientDrawable) logoBackground.getBackground();
                    shape.setColor(res.getColor(R.color.transparent));
                } else {
                    GradientDrawable shape = (GradientDrawable) logoBackground.getBackground();
                    String couleur = session.getProductsSelection().getCouleur();
                    // Accepts "#RRGGBB" as is and six characters without '#' with one prepended,
                    // for example "1A2B3C" becomes "#1A2B3C". Any other form leaves the shape's
                    // colour unchanged.
                    if ((couleur.length() == 7) && (couleur.contains("#"))) {
                        shape.setColor(Color.parseColor(couleur));
                    } else if ((couleur.length() == 6) && (!couleur.contains("#"))) {
                        String myColor = "#" + couleur;
                        shape.setColor(Color.parseColor(myColor));
                    }
                }
            }

            if (session.getProductsSelection().getPicto() != null) {
                // In the filtered mode the picto is an image URL loaded at 60x60 with a
                // transparent placeholder. In the other mode it is an icon name for the Iconics
                // library.
                if (session.getPage() == 1) {
                    Picasso
                            .with(this)
                            .load(session.getProductsSelection().getPicto())
                            .resize(60, 60)
                            .placeholder(res.getDrawable(R.mipmap.transparent_placeholder))
                            .error(res.getDrawable(R.mipmap.transparent_placeholder))
                            .into(categoryImage);
                } else {
                    // The "fa-" prefix becomes "faw-", and "faw-bank" is then replaced, so
                    // "fa-bank" ends up as "faw-university".
                    String icon = session.getProductsSelection().getPicto().replace("fa-", "faw-");

                    if (icon.equalsIgnoreCase("faw-bank")) {
                        icon = "faw-university";
                    }

                    Drawable drawableIcon = new com.mikepenz.iconics.IconicsDrawable(this, icon).colorRes(R.color.white).actionBar();
                    categoryImage.setImageDrawable(drawableIcon);
                }
            }
        }
    }

    /**
     * position indexes products directly, which holds because the adapter is built on that same
     * list. The tapped product is stored in the session before GeolocalisationActivity starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product p = products.get(position);
        session.setProduct(p);
        Intent intent = new Intent(getApplicationContext(), GeolocalisationActivity.class);
        startActivity(intent);
    }

    /**
     * true shows a non-cancelable indeterminate dialog and stores it. false must follow a true
     * call, since it dismisses the stored dialog.
     */
    @Override
    public void setProcessing(Boolean processing) {
        if (processing) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title("En cours de traitement")
                    .content("Merci de patienter...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Refused with a toast while a load is running, as is the criteria dialog.
     */
    @Override
    public void showOtherCategories() {
        if (loading) {
            Toast.makeText(getApplicationContext(), "Requête en cours. Merci de patienter.", Toast.LENGTH_SHORT).show();
        } else {
            try {
                otherCategoriesDialog.show();
            } catch (Exception ex) {
                showError(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * The refresh method is chosen by the session's page mode, matching the API used for products.
     */
    @Override
    public void updateBasketCount() {
        if (session.getPage() == 1) {
            refreshBasketCount();
        } else {
            refreshBasketCountV2();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(logTag, "yep back button pressed, must stop all requests");
    }

    /**
     * Reloads only when the session reloadProducts flag is set. The flag is cleared on every resume, so
     * each time it is set, it triggers a single reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (session.getReloadProducts()) {
            updateHeader();
            selectedRegion = "- Toutes -";
            selectedRubrique = "- Toutes -";
            selectedSubRubrique = "- Toutes -";

            if (session.getPage() == 1) {
                loadFacets(10);
                loadProducts();
            } else {
                loadProductsV2Initial();
                criteriaLayout.setVisibility(View.GONE);
            }
        }
        session.setReloadProducts(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, whose lookups search this layout.
        setContentView(R.layout.activity_produits_acitivty);

        initViews();
        initOtherCategoriesDialog();
        setupScrollListener();

        if (session.getMenuColor() != null && session.getMenuColor().length() > 0) {
            // session.getMenuColor() is parsed as a colour string, and an invalid value throws here.
            productsBackground.setBackgroundColor(Color.parseColor(session.getMenuColor()));
        }
    }

    /**
     * Changing a level hides every level below it and clears their choices. Those levels then
     * have to be fetched again through their OK buttons.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker.getId() == R.id.pickerRegion) {
            rubriquePicker.setVisibility(View.INVISIBLE);
            rubriqueOkButton.setVisibility(View.INVISIBLE);
            subRubriquePicker.setVisibility(View.INVISIBLE);
            subRubriqueOkButton.setVisibility(View.INVISIBLE);

            selectedRegion = picker.getDisplayedValues()[picker.getValue()];
            selectedRubrique = "- Toutes -";
            selectedSubRubrique = "- Toutes -";

        } else if (picker.getId() == R.id.pickerRubrique) {
            subRubriquePicker.setVisibility(View.INVISIBLE);
            subRubriqueOkButton.setVisibility(View.INVISIBLE);
            selectedRubrique = picker.getDisplayedValues()[picker.getValue()];
            selectedSubRubrique = "- Toutes -";

        } else if (picker.getId() == R.id.pickerSousRubrique) {
            // Only records the choice; it takes effect when an OK button runs loadProducts.
            String arr[] = picker.getDisplayedValues();
            Log.i("LOGTAG", "chosenFiltreSousRubrique: " + arr[picker.getValue()]);
            selectedSubRubrique = arr[picker.getValue()];

        }
    }

    /**
     * Turns the three facet maps into picker lists for the given level. Only the keys are used and
     * the counts are ignored. Keys are listed in the maps' iteration order, and null or empty keys
     * are skipped. A missing facet section throws, and the error is reported through showError.
     */
    private void handleFacets(final int level, final Facet facet, final Response response) {
        try {
            filtersProgress.setVisibility(View.GONE);
            criteriaOkButton.setVisibility(View.VISIBLE);

            Map<String, Double> regionMap = facet.getFacet().getFacetFields().getAttrRegionLk();
            Map<String, Double> rubriqueMap = facet.getFacet().getFacetFields().getAttrRubriqueS();
            Map<String, Double> sousRubriqueMap = facet.getFacet().getFacetFields().getAttrSousRubriqueS();

            final List<String> listRegions = new ArrayList<>();
            final List<String> listRubriques = new ArrayList<>();
            final List<String> listSousRubriques = new ArrayList<>();

            // Index 0 of every list is the no-filter entry, so a picker at 0 clears that criterion
            // and no list is ever empty.
            listRegions.add("- Toutes -");
            listRubriques.add("- Toutes -");
            listSousRubriques.add("- Toutes -");

            for (Map.Entry<String, Double> entry : regionMap.entrySet()) {
                if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                    listRegions.add(entry.getKey());
                }
            }

            for (Map.Entry<String, Double> entry : rubriqueMap.entrySet()) {
                if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                    listRubriques.add(entry.getKey());
                }
            }

            for (Map.Entry<String, Double> entry : sousRubriqueMap.entrySet()) {
                if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                    listSousRubriques.add(entry.getKey());
                }
            }

            Log.i(logTag, "regionCount: " + listRegions.size());
            Log.i(logTag, "rubriqueCount: " + listRubriques.size());
            Log.i(logTag, "sousRubriqueCount: " + listSousRubriques.size());

            showFilterPickers(level, listRegions, listRubriques, listSousRubriques);

        } catch (Exception ex) {
            showError(ex.getLocalizedMessage());
        }
    }

    /**
     * Appends the next slice using the applied filters, so new items match those already shown
     * even if the dialog selection has changed since.
     */
    private void loadProductsWithRange() {
        loading = true;

        Toast.makeText(ProduitsAcitivty.this, "Chargement...", Toast.LENGTH_SHORT).show();
        final String myToken = "Bearer " + session.getAuthToken();
        final Integer univers = session.getProductsSelection().getObjectId();
        final String attrRegionLk = appliedRegion;
        final String attrRubriqueS = appliedRubrique;
        final String attrSousRubriqueS = appliedSubRubrique;

        // Example: startRange 10 and endRange 19 give "10-19".
        final String myRange = Integer.toString(startRange) + "-" + Integer.toString(endRange);

        ComiteoClient.getApi().getProductsWithFiltersAndRange(myToken, univers, attrRegionLk, attrRubriqueS, attrSousRubriqueS, myRange,
                new Callback<Products>() {
                    @Override
                    public void success(Products productsWrapper, Response response) {
                        try {
                            for (Product product : productsWrapper.getProducts()) {
                                products.add(product);
                                productsAdapter.notifyDataSetChanged();
                            }
                            Log.i(logTag, "listProducts NEW: " + products.size());
                            // The next slice starts right after this one. On failure startRange is
                            // left unchanged while endRange stays advanced, so the next scroll
                            // requests from the same start to a larger end.
                            startRange = endRange + 1;
                            actionBarProgress.setVisibility(View.INVISIBLE);
                            menuToggleButton.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "Terminé!", Toast.LENGTH_SHORT).show();
                            loading = false;
                        } catch (Exception ex) {
                            showError(ex.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showError(error.getLocalizedMessage());
                        actionBarProgress.setVisibility(View.INVISIBLE);
                        menuToggleButton.setVisibility(View.VISIBLE);
                        loading = false;
                    }
                });
    }

    /**
     * Requests page currentPage of the V2 list. The page only advances in handleProductsV2, so
     * after a failure the next scroll asks for the same page again.
     */
    private void loadProductsV2() {
        loading = true;

        Toast.makeText(ProduitsAcitivty.this, "Chargement...", Toast.LENGTH_SHORT).show();
        final String myToken = "Bearer " + session.getAuthToken();
        final Integer univers = session.getProductsSelection().getObjectId();

        Map<String, Object> params = new HashMap<>();
        params.put("univers", Integer.toString(univers));
        params.put("page", currentPage);

        Log.i(logTag, "pazzzzz: " + currentPage);

        ComiteoClient.getApi().getProductsV2(myToken, params, new Callback<List<ProductsV2>>() {
            @Override
            public void success(List<ProductsV2> productsList, Response response) {
                handleProductsV2(productsList, response);
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error.getLocalizedMessage());
                actionBarProgress.setVisibility(View.INVISIBLE);
                menuToggleButton.setVisibility(View.VISIBLE);
                loading = false;
            }
        });
    }

    /**
     * Full reload with the selected filters, hiding the list and the criteria row until a reply
     * arrives.
     */
    private void loadProducts() {
        loading = true;

        productsProgress.setVisibility(View.VISIBLE);
        productsList.setVisibility(View.GONE);
        criteriaLayout.setVisibility(View.GONE);

        final String myToken = "Bearer " + session.getAuthToken();
        final Integer univers = session.getProductsSelection().getObjectId();
        final String attrRegionLk = ((selectedRegion.equalsIgnoreCase("- Toutes -")) ? null : selectedRegion);
        final String attrRubriqueS = ((selectedRubrique.equalsIgnoreCase("- Toutes -")) ? null : selectedRubrique);
        final String attrSousRubriqueS = ((selectedSubRubrique.equalsIgnoreCase("- Toutes -")) ? null : selectedSubRubrique);
        ComiteoClient.getApi().getProductsWithFilters(myToken, univers, attrRegionLk, attrRubriqueS, attrSousRubriqueS,
                new Callback<Products>() {
                    @Override
                    public void success(Products productsWrapper, Response response) {
                        // Applied filters change only after a successful reload, so a failed one
                        // leaves range loads on the previous filters.
                        appliedRegion = attrRegionLk;
                        appliedRubrique = attrRubriqueS;
                        appliedSubRubrique = attrSousRubriqueS;
                        handleProducts(productsWrapper, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure, the error is shown, the previous list and criteria row are
                        // shown again and loading is released.
                        showError(error.getLocalizedMessage());
                        productsProgress.setVisibility(View.GONE);
                        productsList.setVisibility(View.VISIBLE);
                        criteriaLayout.setVisibility(View.VISIBLE);
                        loading = false;
                    }
                });
    }

    /**
     * Maps each V2 item and appends it. The adapter is notified only when items arrived, but
     * currentPage advances even for an empty page.
     */
    private void handleProductsV2(final List<ProductsV2> productsList, final Response response) {
        try {
            for (ProductsV2 prod : productsList) {
                Product p = productMapper.toProduct(prod);
                products.add(p);
            }

            if (productsList.size() > 0) {
                productsAdapter.notifyDataSetChanged();
            }

            actionBarProgress.setVisibility(View.INVISIBLE);
            menuToggleButton.setVisibility(View.VISIBLE);
            loading = false;
            currentPage++;
        } catch (Exception ex) {
            showError(ex.getLocalizedMessage());
        }
    }

    /**
     * Replaces the list reference with the response's list; showProducts then builds a new adapter
     * on it and resets the ranges from its size.
     */
    private void handleProducts(final Products productsWrapper, final Response response) {
        try {
            products = productsWrapper.getProducts();
            showProducts(response);
        } catch (Exception ex) {
            showError(ex.getLocalizedMessage());
        }
    }

    /**
     * Starts the V2 mode over with an empty list and page 1. On failure the activity shows a toast
     * and closes, so loading is not reset on that path.
     */
    private void loadProductsV2Initial() {
        loading = true;
        products = new ArrayList<>();
        currentPage = 1;

        productsProgress.setVisibility(View.VISIBLE);
        productsList.setVisibility(View.GONE);
        final String myToken = "Bearer " + session.getAuthToken();
        final Integer univers = session.getProductsSelection().getObjectId();

        Map<String, Object> params = new HashMap<>();
        params.put("univers", Integer.toString(univers));
        params.put("page", currentPage);

        ComiteoClient.getApi().getProductsV2(myToken, params, new Callback<List<ProductsV2>>() {
            @Override
            public void success(List<ProductsV2> productsList, Response response) {
                handleProductsV2Initial(productsList, response);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(logTag, "failure: " + error.getLocalizedMessage());
                productsProgress.setVisibility(View.GONE);
                Toast.makeText(ProduitsAcitivty.this, "Une erreur s'est produite: " + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * showProducts reads the total, sets both ranges to the item count and binds a new adapter.
     * currentPage then becomes 2, so the first scroll asks for the second page.
     */
    private void handleProductsV2Initial(final List<ProductsV2> productsList, final Response response) {
        try {
            for (ProductsV2 prod : productsList) {
                Product p = productMapper.toProduct(prod);
                products.add(p);
            }
            showProducts(response);
            currentPage++;
        } catch (Exception ex) {
            showError(ex.getLocalizedMessage());
        }
    }
}
