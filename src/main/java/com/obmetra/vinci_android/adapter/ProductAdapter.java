/*
 * Builds product rows with a title, sale price, struck-through old price, category and region
 * buttons, a description, an image, and an add-to-basket button. That button either hands the
 * product to a seances dialog or posts it to the basket through the REST API. The fromSearch flag
 * and the shared AppState decide the fallback image, the category button color, and which basket
 * endpoint and payload are used. Rows are recycled through a tagged view holder, and the loading
 * listener gets processing and basket-count updates around each request. Exceptions while filling
 * a row are logged, and the view is returned as far as it got.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.obmetra.vinci_android.httpclient.ComiteoClient;
import com.obmetra.vinci_android.listener.ExpandListener;
import com.obmetra.vinci_android.listener.ProductSelectionListener;
import com.obmetra.vinci_android.response.BasketResponse;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.v2.CartItemsV2;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import fr.comiteo.cngshop.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// affiche une liste de plusieurs PRODUITS

public class ProductAdapter extends ArrayAdapter<Product> {

	List<Product> items;
	Context context;
	int layoutResource;
	private final String logTag = "ProductsAdapter";
	private ApiHelper htmlFormatter = new ApiHelper();
	Boolean fromSearch;
	/**
	 * Switched to processing before a basket request and back after either outcome, and asked to
	 * refresh the basket count on success.
	 */
	ExpandListener loadingListener;
	/**
	 * Gets products whose identifier is "product_ticketnet" instead of them being posted to the
	 * basket.
	 */
	ProductSelectionListener ticketnetHandler;

	/**
	 * fromSearch decides two things. When false, the current selection's image is the fallback
	 * image and its color is applied to the category button.
	 */
	public ProductAdapter(final Context context, final int layoutResource, final List<Product> items, final Boolean fromSearch,
						  final ExpandListener loadingListener, final ProductSelectionListener ticketnetHandler) {
		super(context, layoutResource, items);
		
		this.items = items;
		this.context = context;
		this.layoutResource = layoutResource;
		this.fromSearch = fromSearch;
		this.loadingListener = loadingListener;
		this.ticketnetHandler = ticketnetHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// recuperation de l'item dans la liste
		final Product item = getItem(position);
		ProductViewHolder holder;
		
		// creation d'un inflater
		LayoutInflater inflater = (LayoutInflater)this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// preparation des fonts
		Typeface LightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");
		Typeface RegularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
		Typeface BoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_products, parent, false);
			
			holder = new ProductViewHolder();
			
			// setMinimumHeight takes pixels, not dp, so the on-screen height varies with screen
			// density.
			convertView.setMinimumHeight(470);

			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitreProduct);
			holder.priceView = (TextView) convertView.findViewById(R.id.tvPrixProduct);
			holder.venueView = (TextView) convertView.findViewById(R.id.tvAuLieuProduct);
			holder.oldPriceView = (TextView) convertView.findViewById(R.id.tvAncienPrixProduct);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tvDescriptionProduct);
			holder.categoryButton = (Button) convertView.findViewById(R.id.btCategorieProduct);
			holder.locationButton = (Button) convertView.findViewById(R.id.btLocalisationProduct);
			holder.addToBasketButton = (Button) convertView.findViewById(R.id.btAjouterAuPanierProduct);
			holder.logoView = (ImageView) convertView.findViewById(R.id.ivLogoProduct);
			holder.basketButton = (ImageButton) convertView.findViewById(R.id.ibPanierProduct);

			// application des fonts
			holder.titleView.setTypeface(RegularFont);
			holder.descriptionView.setTypeface(LightFont);
			holder.oldPriceView.setTypeface(LightFont);
			holder.priceView.setTypeface(RegularFont);
			holder.venueView.setTypeface(LightFont);
			holder.categoryButton.setTypeface(RegularFont);
			holder.locationButton.setTypeface(LightFont);
			holder.addToBasketButton.setTypeface(BoldFont);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (ProductViewHolder) convertView.getTag();
			
		}

		if(item != null){
			// valorisation du produit
			try{

				if(!item.getName().isEmpty()){
					holder.titleView.setText(item.getName());
				}

				// application des prix des produits
				holder.priceView.setText(String.format("%.2f", item.getPrix()) + "€");
				holder.oldPriceView.setText(String.format("%.2f", item.getAncienPrix()) + "€");

				if(item.getIdentifier() != null ){
					if(item.getIdentifier().equalsIgnoreCase("product_ticketnet")){
						holder.addToBasketButton.setText("Afficher les séances");
					}else{
						holder.addToBasketButton.setText("Ajouter au panier");
					}
				}else{
					holder.addToBasketButton.setText("Ajouter au panier");
				}

				// Null prices are set to 0.00 on the item object itself, so the comparisons below
				// and later binds of this item never see null.
				if (item.getPrix() == null) {
					item.setPrix(0.00);
				}

				if (item.getAncienPrix() == null) {
					item.setAncienPrix(0.00);
				}

				// l'ancien prix est-il le meme ? (egalite ? )
				if(item.getPrix().equals(item.getAncienPrix())){
					holder.oldPriceView.setVisibility(View.INVISIBLE);
				}else{
					holder.oldPriceView.setVisibility(View.VISIBLE);
				}

				// prix = 0 ? pas de prix solde
				if(item.getPrix() > 0.00){
					holder.priceView.setVisibility(View.VISIBLE);
				}else{
					holder.priceView.setVisibility(View.INVISIBLE);
				}

				// visibilite de l'ancien prix
				if(item.getAncienPrix() > 0.00){
					holder.oldPriceView.setVisibility(View.VISIBLE);
				}else{
					holder.oldPriceView.setVisibility(View.INVISIBLE);
				}
					
				// si le prix solde est superieur au prix barre -> pas de visibilité
				if(item.getPrix() > item.getAncienPrix()){
					holder.oldPriceView.setVisibility(View.INVISIBLE);
				}

				// si le prix barre est superieur au prix solde -> visibilité dispo
				if(item.getAncienPrix() > item.getPrix() && item.getAncienPrix() > 0.00 ){
					holder.venueView.setVisibility(View.VISIBLE);
				}else{
					holder.venueView.setVisibility(View.INVISIBLE);
				}
					
				// application de la catégorie
				if(item.getRubrique()!= null){
					holder.categoryButton.setText("  " + item.getRubrique());
					holder.categoryButton.setVisibility(View.VISIBLE);

					if(item.getSousRubrique() != null){
						// With a sub-category the button reads "  A > B" instead of "  A".
						holder.categoryButton.setText("  " + item.getRubrique() +" > "+ item.getSousRubrique());
					}

				}else{
					holder.categoryButton.setVisibility(View.INVISIBLE);
				}
				// application de la region
				if(item.getRegion().size() > 0){
					holder.locationButton.setText("  " + item.getRegion().get(0));
					holder.locationButton.setVisibility(View.VISIBLE);
				}else{
					holder.locationButton.setVisibility(View.INVISIBLE);
				}
				// application de la description
				if(item.getDescription() != null){
					holder.descriptionView.setText(htmlFormatter.orEmpty(item.getDescription().getText()));
				}else{
					holder.descriptionView.setText("");
				}

				// apply strike pour l'ancien prix
				holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				final AppState session = AppState.getInstance();

				// Image priority: a non-empty product image wins; otherwise, when not from search,
				// the current selection's image; otherwise null, which shows only the placeholder.
				String image = null;

				// image par defaut : celle de la selection en cours
				if(fromSearch == false){

					if(session.getProductsSelection() != null
							&& session.getProductsSelection().getImage() != null
							&& session.getProductsSelection().getImage().getSquareMobile() != null)
						image = session.getProductsSelection().getImage().getSquareMobile();
				}

				//si l'offre a une image issue du produit sinon on garde le logo de la category
				if(item.getImage() != null
						&& item.getImage().getSquareMobile() != null
						&& !item.getImage().getSquareMobile().isEmpty()){

					image = item.getImage().getSquareMobile();

				}

				// chargement de l'image
				if(image != null)
					Picasso
							.with(context)
							.load(image)
							.resize(120,120)
							.centerCrop()
							.placeholder(context.getResources().getDrawable(R.mipmap.placeholder))
							.error(context.getResources().getDrawable(R.mipmap.placeholder))
							.into(holder.logoView);
				else
					Picasso.with(context).load((String) null).placeholder(context.getResources().getDrawable(R.mipmap.placeholder)).into(holder.logoView);

				// affichage ou non de la région
				if(item.getRubrique()!= null){
					// For the "Presse" category the location button is hidden even when a region
					// was set above.
					if(item.getRubrique().equalsIgnoreCase("Presse")){

						//presse ?
						holder.locationButton.setVisibility(View.INVISIBLE);

					}
				}
				
				Resources resources = context.getResources();
				
				// couleur du bouton
				if(fromSearch == false){
					if(session.getProductsSelection() != null && session.getProductsSelection().getCouleur() != null && !session.getProductsSelection().getCouleur().isEmpty()){
						String couleur = session.getProductsSelection().getCouleur();
						// Same color forms as the selection list: "#RRGGBB" is used as is,
						// "RRGGBB" gets a "#" prefix, and any other length leaves the current
						// color.
						if(couleur.length()== 7 && couleur.contains("#")){
							holder.categoryButton.setTextColor(Color.parseColor(couleur));
						}else if(couleur.length() == 6 && !couleur.contains("#")){
							couleur = "#" + couleur;
							holder.categoryButton.setTextColor(Color.parseColor(couleur));
						}
					}else{
						holder.categoryButton.setTextColor(resources.getColor(R.color.black));
					}
				}
				
				// annule le focus
				holder.categoryButton.setFocusable (false); 
				holder.locationButton.setFocusable (false); 
				holder.addToBasketButton.setFocusable (false); 
				holder.basketButton.setFocusable (false);
				
				// index du bouton ajouter
				holder.addToBasketButton.setTag(position);
				
				//ClickListener du bouton catégorie
				holder.categoryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Log.i(logTag, "catégorie");
											
					}
				});
				
				//ClickListener du bouton localisation
				holder.locationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Log.i(logTag, "localisation");
											
					}
				});
				
				//ClickListener du bouton ajouter au panier
				holder.addToBasketButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final int pos = (Integer)v.getTag();

						if(items.size() >= pos){

							final Product product = items.get(pos);

							// Calling equalsIgnoreCase on the constant handles a null identifier
							// without throwing.
							if("product_ticketnet".equalsIgnoreCase(product.getIdentifier())){
								ticketnetHandler.showSeancesDialog(product);
							}else{

								// Both callbacks below set processing back to false, so the
								// listener's busy state ends on success and failure alike.
								loadingListener.setProcessing(true);

								Callback callback = null;

								// The value from session.getAuthToken() is sent as a Bearer token.
								final String token = "Bearer "+ session.getAuthToken();

								// Page 1 posts productId to the first basket endpoint and expects
								// a BasketResponse. Other pages post offerId to the V2 endpoint
								// and expect CartItemsV2. Both send quantity 1.
								if (session.getPage() == 1) {
									callback = new Callback<BasketResponse>() {
										@Override
										public void success(BasketResponse basketResponse, Response response) {
											Toast.makeText(context, "Produit ajouté au panier!", Toast.LENGTH_LONG).show();
											loadingListener.setProcessing(false);
											// The basket count is refreshed only on success; a
											// failure just shows the error message.
											loadingListener.updateBasketCount();
										}

										@Override
										public void failure(RetrofitError error) {
											Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
											loadingListener.setProcessing(false);
										}
									};

									Map<String, Object> propertiesMap = new HashMap<String, Object>();
									propertiesMap.put("productId", product.getObjectId());
									propertiesMap.put("quantity", 1);

									// Retrofit 1 runs callbacks on the Android main thread, which
									// lets them show toasts and call the listener directly.
									ComiteoClient.getApi().postToBasket(token, propertiesMap, callback);
								} else {
									callback = new Callback<CartItemsV2>() {
										@Override
										public void success(CartItemsV2 cartItems, Response response) {
											Toast.makeText(context, "Produit ajouté au panier!", Toast.LENGTH_LONG).show();
											loadingListener.setProcessing(false);
											loadingListener.updateBasketCount();
										}

										@Override
										public void failure(RetrofitError error) {
											Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
											loadingListener.setProcessing(false);
										}
									};

									Map<String, Object> propertiesMap = new HashMap<String, Object>();
									propertiesMap.put("offerId", product.getObjectId());
									propertiesMap.put("quantity", 1);

									ComiteoClient.getApi().postToBasketV2(token, propertiesMap, callback);
								}
							}

						}
					}
				});
				
			} catch (Exception e) {
				Log.i(logTag,"Exception e: " + e.getLocalizedMessage());
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the row's views; basketButton is only made non-focusable during binding.
	 */
	private class ProductViewHolder {

		TextView titleView;
		TextView priceView;
		TextView venueView;
		TextView oldPriceView;
		TextView descriptionView;
		Button categoryButton;
		Button locationButton;
		Button addToBasketButton;
		ImageButton basketButton;
		ImageView logoView;

	}
}
