/*
 * Builds list rows for Article items, each showing a title, intro text, the French day and short
 * month of the publication timestamp, and a 120x120 center-cropped image loaded with Picasso. Rows
 * are recycled through a view holder stored as the view's tag, so view lookups and font setup
 * happen only when a row is first inflated. Any exception while filling a row is logged, and the
 * view is returned as far as it got.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obmetra.vinci_android.response.Article;

import fr.comiteo.cngshop.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// affiche une liste de plusieurs ARTICLES

public class ArticleAdapter extends ArrayAdapter<Article> {

	List<Article> items;
	Context context;
	int layoutResource;
	private final String logTag = "ArticlesAdapter";
	
	public ArticleAdapter(final Context context, final int layoutResource, final List<Article> items) {
		super(context, layoutResource, items);
		
		this.items = items;
		this.context = context;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Article item = getItem(position);
		ArticleViewHolder holder;
		
		// creation d'un inflater
		LayoutInflater inflater = (LayoutInflater)this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// preparation des fonts
		Typeface LightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");
		Typeface RegularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
		
		try{
			if (convertView == null) {
				// Passing the parent with attachToRoot false gives the row the parent's layout
				// params without adding it; the ListView adds the row itself.
				convertView = inflater.inflate(R.layout.adapter_articles, parent, false);
				
				holder = new ArticleViewHolder();
				
				convertView.setMinimumHeight(250);
				
				holder.titleView = (TextView) convertView.findViewById(R.id.tvArticleTitre);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.tvArticleDesc);
				holder.monthView = (TextView) convertView.findViewById(R.id.tvArticleMois);
				holder.dayView = (TextView) convertView.findViewById(R.id.tvArticleDate);
				holder.imageView = (ImageView) convertView.findViewById(R.id.ivArticle);
				
				// application des fonts
				holder.titleView.setTypeface(RegularFont);
				holder.descriptionView.setTypeface(LightFont);
				holder.monthView.setTypeface(RegularFont);
				holder.dayView.setTypeface(RegularFont);
				
				
				
				// The else branch reads this tag back, so every recycled view must carry an
				// ArticleViewHolder.
				convertView.setTag(holder);
				
			}else{
				
				holder = (ArticleViewHolder) convertView.getTag();
				
			}
			
			holder.titleView.setText(item.getName());
			// A null intro throws here, which skips the date and image steps for this row.
			holder.descriptionView.setText(item.getIntro().getText());
	
			// formatage de la date
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); //date d'entree
	
			String day = "";
			String month = "";
			
			try {
				Date date = sdf.parse(item.getPublished());
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// The date is shown in the device's default time zone. %td always gives two
				// digits, so the 7th of a month shows as "07", and %tb gives the short French
				// month name.
				month = String.format(Locale.FRANCE, "%tb", c);
				day = String.format(Locale.FRANCE, "%td", c);
	
			} catch (ParseException e) {
				e.printStackTrace();
			}
	
			// If parsing failed, both stay empty and the row shows no month and day.
			if (null!=month )holder.monthView.setText(month);
			if (null!=day ) holder.dayView.setText(day);
	
			Resources rs = context.getResources();
	
			// chargement image
			Picasso.with(context).load(item.getImage().getSquareMobile()).resize(120, 120).centerCrop().placeholder(rs.getDrawable(R.mipmap.placeholder)).error(rs.getDrawable(R.mipmap.placeholder)).into(holder.imageView);
			
		} catch (Exception e) {
			Log.i(logTag,"Exception: " + e.getLocalizedMessage());
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ArticleViewHolder {

		TextView titleView;
		TextView descriptionView;
		TextView monthView;
		TextView dayView;
		ImageView imageView;
	}
}
