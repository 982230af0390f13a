/*
 * Hosts a ProduitsFragment for the product held in the session and offers a dialog to jump to
 * another category. onCreate reads the fromSearch extra, adds the fragment, builds the category
 * picker from the list an earlier screen stored in the session, then tints the background.
 * Choosing a category writes it and a reload flag to the session and finishes this activity, so
 * the choice reaches the screen below only through shared state. The bottom bar's other-categories
 * action opens the picker only when it could be built. Basket count updates pick one of two
 * inherited refresh methods by the session's page value.
 */
package com.obmetra.vinci_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmetra.vinci_android.fragment.BottomBarFragment;
import com.obmetra.vinci_android.fragment.ProduitsFragment;
import com.obmetra.vinci_android.listener.ProductSelectionListener;
import com.obmetra.vinci_android.response.ProductsSelection;
import com.obmetra.vinci_android.util.AppState;

import fr.comiteo.cngshop.R;

import java.util.ArrayList;
import java.util.List;

public class GeolocalisationActivity extends CustomMenuActivity implements ProductSelectionListener, BottomBarFragment.BottomBarListener, ProduitsFragment.ProduitsFragListener {

    private final String tag = "GeolocalisationActivity";
    final AppState session = AppState.getInstance();

    Button okButton;
    RelativeLayout geolocalisationBackground;
    /**
     * Whether the screen was opened from a search; it is read from the intent and passed to the
     * fragment.
     */
    private boolean fromSearch;

    /**
     * Stays null when the category list is missing or empty, and in that case showOtherCategories
     * does nothing.
     */
    private Dialog pickerDialog;

    // Recursively applies the regular font to the text views under the given view
    private void applyFont(Context context, View v) {
        // Walks the view tree depth first: view groups recurse into their children, and leaf text
        // views get the regular font.
        Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFont(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(regular);
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(regular);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Shows an error dialog with the given message.
     *
     * @param message the message to display
     */
    private void showError(String message) {
        // A failure to build or show the dialog is only logged and never propagates.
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

    private void addProductFragment() {
        // Looked up here because onCreate tints this layout right after this method returns.
        geolocalisationBackground = (RelativeLayout) findViewById(R.id.rlGeolocalisationBackground);
        ProduitsFragment fragment = new ProduitsFragment();
        // commit only schedules the transaction, so setProduct runs on the fragment instance
        // before it is attached.
        getSupportFragmentManager().beginTransaction().add(R.id.fragProduits, fragment).commit();
        // set listener and data for promotion.
        fragment.setProduct(session.getProduct(), fromSearch, true, this);
    }

    private void initOtherCategoriesDialog() {
        // get products (categories)
        final List<ProductsSelection> productsSelections = session.getProductsSelections();
        // A null list and an empty list each get their own error dialog and leave pickerDialog
        // null.
        if (productsSelections != null) {
            if (productsSelections.size() > 0) {
                // Titles follow list order, so a picker value is also the index of its category.
                List<String> titles = new ArrayList<String>();
                for (ProductsSelection selection : session.getProductsSelections()) {
                    titles.add(selection.getName());
                }
                // setup picker dialog
                pickerDialog = new Dialog(this);
                pickerDialog.setTitle("Autres catégories");
                pickerDialog.setContentView(R.layout.layout_autres_categories);
                final NumberPicker picker = (NumberPicker) pickerDialog.findViewById(R.id.pickerAutresCategories);
                // The range runs from 0 to size minus one with one label per value; for three
                // categories the values are 0, 1 and 2.
                picker.setMinValue(0);
                picker.setMaxValue(titles.size() - 1);
                picker.setDisplayedValues(titles.toArray(new String[titles.size()]));
                // With wrapping off, scrolling stops at the first and the last category.
                picker.setWrapSelectorWheel(false);
                // The font is applied to the dialog's whole view tree, including the picker's own
                // text.
                applyFont(GeolocalisationActivity.this, picker.getRootView());
                okButton = (Button) pickerDialog.findViewById(R.id.btOKAutresCategories);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int num = picker.getValue();
                        // Reads from the list captured when the dialog was built, even if the
                        // session list changes later.
                        ProductsSelection selection = productsSelections.get(num);
                        session.setProductsSelection(selection);
                        session.setReloadProducts(true);
                        pickerDialog.dismiss();
                        // Finishing returns to the previous screen, which can then read the new
                        // category and the reload flag from the session.
                        finish();
                    }
                });
            } else {
                showError("La liste des catégories est vide!");
            }
        } else {
            showError("La liste des catégories n'a pas pu être récupérer!");
        }
    }

    @Override
    public void showOtherCategories() {
        // Does nothing when the picker could not be built.
        if (pickerDialog != null) {
            pickerDialog.show();
        }

    }

    @Override
    public void updateBasketCount() {
        // A page value of 1 uses the first inherited basket refresh, and any other value uses the
        // second.
        if (session.getPage() == 1) {
            refreshBasketCount();
        } else {
            refreshBasketCountV2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_geolocalisation);
        // Defaults to false when the extra is missing.
        fromSearch = getIntent().getBooleanExtra("fromSearch", false);
        // Must run before the tint step, which uses the background layout this call looks up.
        addProductFragment();
        initOtherCategoriesDialog();
        // set background color custom
        if (session.getMenuColor() != null && session.getMenuColor().length() > 0) {
            // The colour must be a string Color.parseColor can read, such as #336699, or it
            // throws.
            geolocalisationBackground.setBackgroundColor(Color.parseColor(session.getMenuColor()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
