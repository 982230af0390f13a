/*
 * Builds list rows for ProductsSelection items: a name label, a square image, and a logo over a
 * rounded background tinted with the item's hex color. The page value in the shared AppState
 * decides how the logo is made. On page 1 the picto string is loaded as an image URL. On other
 * pages it is turned into an icon code and drawn as a white icon. Rows are recycled through a
 * tagged view holder, and failures after the name is set are logged, not thrown.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obmetra.vinci_android.response.ProductsSelection;
import com.obmetra.vinci_android.util.AppState;
import com.mikepenz.iconics.IconicsDrawable;

import fr.comiteo.cngshop.R;

import java.util.List;

// affiche une liste de plusieurs ProductsSelection

public class CategoryAdapter extends ArrayAdapter<ProductsSelection> {

	/**
	 * Shared singleton; its page is read on every getView call, so a page change shows up as rows
	 * are redrawn.
	 */
	final AppState session = AppState.getInstance();
	List<ProductsSelection> items;
	Context context;
	int layoutResource;
	final String logTag = "CategoriesAdapter";
	
	public CategoryAdapter(final Context context, final int layoutResource, final List<ProductsSelection> items) {
		super(context, layoutResource, items);
		
		this.items = items;
		this.context = context;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ProductsSelection item = getItem(position);
		CategoryViewHolder holder;
		
		// creation d'un inflater
		LayoutInflater inflater = (LayoutInflater)this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// preparation des fonts
		Typeface RegularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_categories, parent, false);
			
			holder = new CategoryViewHolder();
			
			holder.nameView = (TextView) convertView.findViewById(R.id.tvCategorie);
			holder.logoView = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ivCategorie);
			holder.logoBackground = (RelativeLayout) convertView.findViewById(R.id.rlLogoBackground);
			
			// application des fonts
			holder.nameView.setTypeface(RegularFont);
			
			convertView.setTag(holder);
			
		}else{
		
			holder = (CategoryViewHolder) convertView.getTag();
			
		}
		
		if(session.getPage() == 1){
			holder.nameView.setText(item.getName());
		}
		else{
			holder.nameView.setText(item.getName());
		}
	
		Resources rs = context.getResources();
		
		// couleur du fond du logo
		
		try {
			
			// An empty color makes the logo background transparent. A null color throws, which
			// also skips the image and logo loading below.
			if(item.getCouleur().isEmpty()){
				// The drawable returned by getBackground is changed in place, and the cast assumes
				// the layout gives this view a shape (GradientDrawable) background.
				GradientDrawable shapeDrawable = (GradientDrawable) holder.logoBackground.getBackground();
				shapeDrawable.setColor(rs.getColor(R.color.transparent));
			}else{
				String resultat = item.getCouleur();
				// Accepted forms: "#1A2B3C" is used as is, and "1A2B3C" gets a "#" in front. Any
				// other length leaves the tint the view already had.
				if(resultat.length()== 7 && resultat.contains("#")){
					GradientDrawable shapeDrawable = (GradientDrawable) holder.logoBackground.getBackground();
					shapeDrawable.setColor(Color.parseColor(resultat));
				}else if(resultat.length() == 6 && !resultat.contains("#")){
					resultat = "#" + resultat;
					GradientDrawable shapeDrawable = (GradientDrawable) holder.logoBackground.getBackground();
					shapeDrawable.setColor(Color.parseColor(resultat));
				}
			}
			
			// chargement image
			Picasso.with(context).load(item.getImage().getSquareMobile()).resize(120, 120).placeholder(context.getResources().getDrawable(R.mipmap.placeholder)).error(context.getResources().getDrawable(R.mipmap.placeholder)).centerCrop().noFade().into(holder.iconView);
	
			// icone ou none
			if(session.getPage() == 1){
				// On page 1 the picto value is treated as an image URL; a transparent placeholder
				// keeps the colored background visible until it loads or if it fails.
				Picasso.with(context).load(item.getPicto()).resize(60, 60).placeholder(context.getResources().getDrawable(R.mipmap.transparent_placeholder)).error(context.getResources().getDrawable(R.mipmap.transparent_placeholder)).into(holder.logoView);
			}else{
				if(item.getPicto() != null){
					
					String faCode;
					// Icon codes are rewritten for the icon font: "fa-star" becomes "faw-star",
					// and "fa-bank" becomes "faw-bank", which the next check swaps for
					// "faw-university".
					faCode = item.getPicto().replace("fa-", "faw-");

					if(faCode.equalsIgnoreCase("faw-bank"))
						faCode = "faw-university";

					holder.logoView.setImageDrawable(new IconicsDrawable(getContext(), faCode).colorRes(R.color.white).actionBar());
				}
			}

		} catch (Exception e) {
			Log.i(logTag,"exception adapter categories: " + e.getLocalizedMessage());
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views; logoBackground is the view whose shape background gets tinted.
	 */
	private class CategoryViewHolder {

		TextView nameView;
		ImageView iconView;
		ImageView logoView;
		RelativeLayout logoBackground;

	}
}
