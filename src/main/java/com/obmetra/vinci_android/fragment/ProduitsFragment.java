/*
 * Displays one product's details, including name, prices, category, region, image and description,
 * and lets the user add it to the basket or, for the "product_ticketnet" identifier, open a
 * sessions dialog. setProduct must be called before the view is created, because onViewCreated
 * finds the views and then calls updateViews, which reads product. updateViews runs inside a
 * try/catch that only logs, so any exception (a null product, for example) leaves the remaining
 * fields unset. The host activity must implement ProduitsFragListener so the basket count is
 * refreshed after an add. The shared session supplies the menu colour, a fallback image, the
 * category colour and the page number that picks the basket endpoint.
 */
package com.obmetra.vinci_android.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.listener.ProductSelectionListener;
import com.obmetra.vinci_android.response.BasketResponse;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.v2.CartItemsV2;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import java.util.HashMap;

import fr.comiteo.cngshop.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProduitsFragment extends Fragment {

  private final String tag = "ProduitsFragment";

  private TextView titleView;
  private TextView priceView;
  private TextView promoView;
  private TextView oldPriceView;

  private TextView descriptionView;

  private Button categoryButton;
  private Button locationButton;
  private Button addToCartButton;

  private ImageView logoView;
  private ImageButton cartButton;

  private FrameLayout backgroundLayout;

  private WebView descriptionWebView;

  /**
   * Used only to pass the plain-text description through orEmpty before it is shown.
   */
  private final ApiHelper htmlFormatter = new ApiHelper();
  private final AppState session = AppState.getInstance();

  private Product product = null;
  private boolean fromSearch = false; //true from the search: no session image or colour
  private boolean displayHtml = false; //specify if description should be displayed as text or html

  private Typeface lightTypeface = null;
  private Typeface regularTypeface = null;
  private Typeface boldTypeface = null;

  private MaterialDialog progressDialog;
  /**
   * Supplied through setProduct and called only for "product_ticketnet" products.
   */
  private ProductSelectionListener ticketNetListener;


  public ProduitsFragment() {
    // Required empty public constructor
  }

  //callback vers l'activité
  public interface ProduitsFragListener {
    void updateBasketCount();
  }

  /**
   * Assigned in onAttach from the host activity. It is called after a successful basket add.
   */
  public ProduitsFragListener listener;

  //
  // Implementations
  //

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_produits, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    titleView = (TextView) view.findViewById(R.id.tvTitreProduct);
    priceView = (TextView) view.findViewById(R.id.tvPrixProduct);
    promoView = (TextView) view.findViewById(R.id.tvAuLieuProduct);
    oldPriceView = (TextView) view.findViewById(R.id.tvAncienPrixProduct);

    descriptionView = (TextView) view.findViewById(R.id.tvDescriptionText);

    categoryButton = (Button) view.findViewById(R.id.btCategorieProduct);
    locationButton = (Button) view.findViewById(R.id.btLocalisationProduct);
    addToCartButton = (Button) view.findViewById(R.id.btAjouterAuPanierProduct);

    logoView = (ImageView) view.findViewById(R.id.ivLogoProduct);
    cartButton = (ImageButton) view.findViewById(R.id.ibPanierProduct);

    backgroundLayout = (FrameLayout) view.findViewById(R.id.flBackground);

    descriptionWebView = (WebView) view.findViewById(R.id.wvDescription);

    lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf");
    regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Regular.ttf");
    boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Bold.ttf");

    titleView.setTypeface(regularTypeface);
    descriptionView.setTypeface(lightTypeface);
    oldPriceView.setTypeface(lightTypeface);
    priceView.setTypeface(regularTypeface);
    promoView.setTypeface(lightTypeface);
    categoryButton.setTypeface(regularTypeface);
    locationButton.setTypeface(lightTypeface);
    addToCartButton.setTypeface(boldTypeface);


    // The colour string goes to Color.parseColor, which throws IllegalArgumentException on an
    // unrecognised format. Null or empty strings are skipped, so the layout keeps its default
    // background.
    if(session.getMenuColor() != null && !session.getMenuColor().isEmpty()) {
      backgroundLayout.setBackgroundColor(Color.parseColor(session.getMenuColor()));
    }

    descriptionWebView.setWebViewClient(new WebViewClient() {
      // Loads every clicked link inside the same WebView. Returning true stops the system from
      // handing the URL to another app.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });

    // Called only after all view fields are assigned, because updateViews writes to each of them.
    updateViews();
  }

  private void updateViews() {
    // Catches and logs any exception. Steps after the failing one, including the click listeners
    // at the end, are then not installed.
    try {
      // actual content
      if(product.getName() != null && !product.getName().isEmpty()) {
        titleView.setText(product.getName());
      }
      // Uses the default locale, so 12.5 shows as "12,50€" on a French device. This runs before
      // null prices are replaced by 0 below.
      priceView.setText(String.format("%.2f", product.getPrix()) + "€");
      oldPriceView.setText(String.format("%.2f", product.getAncienPrix()) + "€");

      if (product.getIdentifier() != null) {
        if (product.getIdentifier().equalsIgnoreCase("product_ticketnet")) {
          addToCartButton.setText("Afficher les séances");
        } else {
          addToCartButton.setText("Ajouter au panier");
        }
      } else {
        addToCartButton.setText("Ajouter au panier");
      }

      // Nulls become 0 so that the equals call and the numeric comparisons below never unbox null.
      if (product.getPrix() == null) {
        product.setPrix(0d);
      }

      if (product.getAncienPrix() == null) {
        product.setAncienPrix(0d);
      }

      // check for same prix/ancien prix
      if (product.getPrix().equals(product.getAncienPrix())) {
        oldPriceView.setVisibility(View.INVISIBLE);
      } else {
        oldPriceView.setVisibility(View.VISIBLE);
      }

      if (product.getPrix() > 0) {
        priceView.setVisibility(View.VISIBLE);
      } else {
        priceView.setVisibility(View.INVISIBLE);
      }

      if (product.getAncienPrix() > 0) {
        oldPriceView.setVisibility(View.VISIBLE);
      } else {
        oldPriceView.setVisibility(View.INVISIBLE);
      }

      if (product.getPrix() >= product.getAncienPrix()) {
        oldPriceView.setVisibility(View.INVISIBLE);
      }

      // en cas de promo
      if (product.getAncienPrix() > product.getPrix() && product.getAncienPrix() > 0) {
        promoView.setVisibility(View.VISIBLE);
      } else {
        promoView.setVisibility(View.INVISIBLE);
      }

      if (product.getRubrique() != null) {
        // The leading spaces separate the text from the button's icon. With a sub-category the
        // text becomes e.g. "  Rubrique > SousRubrique".
        categoryButton.setText("  " + product.getRubrique());

        if (product.getSousRubrique() != null) {
          categoryButton.setText("  " + product.getRubrique() + " > " + product.getSousRubrique());
        }
      } else {
        categoryButton.setVisibility(View.INVISIBLE);
      }


      if (product.getRegion() != null && product.getRegion().size() > 0) {
        // Only the first region in the list is shown; an empty or null list hides the button.
        locationButton.setText("  " + product.getRegion().get(0));
      } else {
        locationButton.setVisibility(View.INVISIBLE);
      }

      // OR-ing the flag keeps the existing paint flags and adds a strike-through to the old price.
      oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

      //loading image to display
      String squareImageUrl = null;

      // The image is chosen by precedence. The session's selection image is used only when not
      // opened from search, and a non-empty image on the product itself always overrides it.
      if (!fromSearch) {
        if (session.getProductsSelection() != null) {
          if (session.getProductsSelection().getImage() != null) {
            if (session.getProductsSelection().getImage().getSquareMobile() != null) {
              squareImageUrl = session.getProductsSelection().getImage().getSquareMobile(); //load session image
            }
          }
        }
      }

      if (product.getImage() != null) { //load image retrieved with the product
        if (product.getImage().getSquareMobile() != null && !product.getImage().getSquareMobile().isEmpty()) {
          squareImageUrl = product.getImage().getSquareMobile();
        }
      }

      if (squareImageUrl != null) {
        // Loads asynchronously, cropped to 120x120, with the placeholder shown while loading and
        // on error. When no URL is found, no request is made.
        Picasso.with(getContext()).load(squareImageUrl)
                .resize(120, 120)
                .centerCrop()
                .placeholder(getContext().getResources().getDrawable(R.mipmap.placeholder))
                .error(getContext().getResources().getDrawable(R.mipmap.placeholder))
                .into(logoView);
      }

      // Runs after the region check, so "Presse" products hide the location button even when they
      // have a region.
      if (product.getRubrique() != null && product.getRubrique().equalsIgnoreCase("Presse")) {
        locationButton.setVisibility(View.INVISIBLE);
      }

      Resources res = getContext().getResources(); //used for colors
      String rgb;

      if (!fromSearch) {
        if (session.getProductsSelection() != null && session.getProductsSelection().getCouleur() != null) {
          if (!session.getProductsSelection().getCouleur().isEmpty()) {
            rgb = session.getProductsSelection().getCouleur();

            // Two colour forms are accepted: 7 characters containing '#', or 6 characters without
            // it, which gets '#' prepended, e.g. "1A2B3C" becomes "#1A2B3C". Any other length
            // leaves the text colour unchanged. From search, nothing here runs.
            if (rgb.length() == 7 && rgb.contains("#")) {
              categoryButton.setTextColor(Color.parseColor(rgb));
            }
            else if (rgb.length() == 6 && !rgb.contains("#")) {
              rgb = "#" + rgb;
              categoryButton.setTextColor(Color.parseColor(rgb));
            }
          }
          else {
            categoryButton.setTextColor(res.getColor(R.color.black));
          }
        }
        else {
          categoryButton.setTextColor(res.getColor(R.color.black));
        }
      }

      // Keeps these buttons from taking focus.
      categoryButton.setFocusable(false);
      locationButton.setFocusable(false);
      addToCartButton.setFocusable(false);
      cartButton.setFocusable(false);

      if (displayHtml) {
        descriptionWebView.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.GONE);

        if (product.getDescription() != null) {
          Log.i(tag, "mustdisplay html: " + product.getDescription().getHtml());
          if (product.getDescription().getHtml() != null) {
            // JavaScript is enabled for this WebView, so any script in the product HTML runs.
            descriptionWebView.getSettings().setJavaScriptEnabled(true);

            String beg = "<html><head><style type=\"text/css\">" +
                    "@font-face {" +
                    "font-family: MyFont;" +
                    "src: url(\"file:///android_asset/fonts/Oswald-Light.ttf\")" +
                    "}" +
                    "body {" +
                    "font-family: MyFont;" +
                    "font-size: small;" +
                    "text-align: justify;" +
                    "}" +
                    "</style></head><body>";

            String end = "</body></html>";

            String full = beg + product.getDescription().getHtml() + end;

            Log.i(tag, "beg: " + beg);
            Log.i(tag, "full: " + full);

            // With a null base URL, relative links in the description have nothing to resolve
            // against.
            descriptionWebView.loadDataWithBaseURL(null, full, "text/html", "UTF-8", null);
          }
        }
      } else {
        descriptionWebView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.VISIBLE);

        if (product.getDescription() != null) {
          // Without a description object the text is cleared, so no earlier text stays visible.
          descriptionView.setText(htmlFormatter.orEmpty(product.getDescription().getText()));
        } else {
          descriptionView.setText("");
        }
      }

      // The category and location buttons only log a message when tapped.
      categoryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.i(tag, "catégorie");
        }
      });

      locationButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.i(tag, "localisation");
        }
      });

      addToCartButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // "product_ticketnet" products open the sessions dialog through the listener passed to
          // setProduct and never call the basket API.
          if (product.getIdentifier() != null && product.getIdentifier().equalsIgnoreCase("product_ticketnet")) {
            ticketNetListener.showSeancesDialog(product);
          } else {
            showProgress(true);

            final String token = "Bearer " + session.getAuthToken();

            // Page 1 posts to the first basket endpoint with the object id as "productId". Any
            // other page posts to the V2 endpoint with the same id as "offerId". Both always send
            // a quantity of 1.
            if (session.getPage() == 1) {
              HashMap<String, Object> map = new HashMap<>();
              map.put("productId", product.getObjectId());
              map.put("quantity", 1);

              ComiteoClient.getApi().postToBasket(token, map, new Callback<BasketResponse>() {
                @Override
                public void failure(RetrofitError error) {
                  // On failure the error text is shown and the progress dialog is dismissed, but
                  // the basket count is not refreshed.
                  Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                  showProgress(false);
                }

                @Override
                public void success(BasketResponse basketResponse, Response response) {
                  Toast.makeText(getContext(), "Produit ajouté au panier!", Toast.LENGTH_LONG).show();
                  showProgress(false);
                  // The host activity refreshes its basket badge only after the server accepts the
                  // item.
                  listener.updateBasketCount();
                }
              });
            } else {
              HashMap<String, Object> map = new HashMap<>();
              map.put("offerId", product.getObjectId());
              map.put("quantity", 1);

              ComiteoClient.getApi().postToBasketV2(token, map, new Callback<CartItemsV2>() {
                @Override
                public void failure(RetrofitError error) {
                  Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                  showProgress(false);
                }

                @Override
                public void success(CartItemsV2 cartItem, Response response) {
                  Toast.makeText(getContext(), "Produit ajouté au panier!", Toast.LENGTH_LONG).show();
                  showProgress(false);
                  listener.updateBasketCount();
                }
              });
            }
          }
        }
      });
    } catch (Exception e) {
      Log.i(tag, "Exception e: " + e.getLocalizedMessage());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof ProduitsFragListener) {
      listener = (ProduitsFragListener) context;
    } else {
      throw new ClassCastException(context.toString() + " doit implémenter ProduitsFragListener");
    }
  }

  //
  // Class methods
  //

  private void showProgress(boolean show) {
    if (show) {
      progressDialog = new MaterialDialog.Builder(getContext())
              .title("En cours de traitement")
              .content("Merci de patienter...")
              .progress(true, 0)
              .cancelable(false)
              .show();
    } else {
      progressDialog.dismiss();
    }
  }

  //
  // Getters and setters
  //

  public void setProduct(Product product, Boolean fromSearch, Boolean displayHtml, ProductSelectionListener listener) {
    this.product = product;
    this.fromSearch = fromSearch;
    this.displayHtml = displayHtml;
    this.ticketNetListener = listener;
  }
}
