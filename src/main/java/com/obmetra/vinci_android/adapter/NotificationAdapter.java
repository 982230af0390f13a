/*
 * Builds list rows for NotificationDetail items showing the content, a "De: " sender line and a
 * "Lu: " read date. The read flag sets the text colors, the unread badge and whether the date is
 * shown. The separator color is read once from the session's menu color when the adapter is built
 * and applied only when a row is first inflated. Rows are recycled through a tagged view holder; a
 * null item returns the view untouched, and exceptions while filling are logged.
 */
package com.obmetra.vinci_android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetra.vinci_android.response.v2.NotificationDetail;
import com.obmetra.vinci_android.util.AppState;
import com.obmetra.vinci_android.util.ApiHelper;

import fr.comiteo.cngshop.R;

import java.util.List;
import java.util.Locale;

// affiche une liste de plusieurs NOTIFICATIONS

public class NotificationAdapter extends ArrayAdapter<NotificationDetail> {

	List<NotificationDetail> items;
	Context context;
	int layoutResource;
	private final String logTag = "NotificationAdapter";
	private final AppState session = AppState.getInstance();
	/**
	 * Used only to turn the ISO read timestamp into display text; a null result blanks the date.
	 */
	private ApiHelper dateFormatter = new ApiHelper();

	private int separatorColor;

	public NotificationAdapter(final Context context, final int layoutResource, final List<NotificationDetail> items) {
		super(context, layoutResource, items);
		
		// The session's menu colour must be a color string Color.parseColor accepts, such as
		// "#RRGGBB". Otherwise the constructor throws.
		this.separatorColor = Color.parseColor(session.getMenuColor());

		this.items = items;
		this.context = context;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final NotificationDetail item = getItem(position);
		NotificationViewHolder holder;
		
		// creation d'un inflater
		LayoutInflater inflater = (LayoutInflater)this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// preparation des fonts
		Typeface LightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");

		Resources rs = context.getResources();
		// Read and unread colors come from app resources, while the separator color comes from the
		// session.
		int readColor = rs.getColor(R.color.notifRead);
		int unreadColor = rs.getColor(R.color.notifUnread);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_notification, parent, false);
			
			holder = new NotificationViewHolder();
			
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitreNotif);
			holder.senderView = (TextView) convertView.findViewById(R.id.tvSenderNotif);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvDateNotif);
			holder.badgeView = (ImageView) convertView.findViewById(R.id.ivPastille);
			holder.separatorView = convertView.findViewById(R.id.vwSeparator);
			
			// application des fonts
			holder.titleView.setTypeface(LightFont);
			holder.senderView.setTypeface(LightFont);
			holder.dateView.setTypeface(LightFont);

			// Set only at inflation because separatorColor is fixed for the adapter's lifetime, so
			// recycled rows already carry it.
			holder.separatorView.setBackgroundColor(separatorColor);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (NotificationViewHolder) convertView.getTag();
			
		}

		// A null item returns the view without changing any of its fields.
		if(item != null){

			try {

				// Null content or sender leaves the text the view already holds.
				if (item.getContent() != null) {
					holder.titleView.setText(item.getContent());
				}

				if (item.getSenderName() != null) {
					holder.senderView.setText(String.format(Locale.FRANCE, "De: %s", item.getSenderName()));
				}

				// date de lecture
				if (item.getReadAt() != null) {

					String readAt = dateFormatter.formatIsoDateTime(item.getReadAt());

					if (readAt != null) {
						holder.dateView.setText(String.format(Locale.FRANCE, "Lu: %s", readAt));
					}else{
						holder.dateView.setText("");
					}
				}else{
					holder.dateView.setText("");
				}


				// doit il etre active ou pas
				if(item.getRead() != null ){

					if(item.getRead()){

						// INVISIBLE rather than GONE keeps the view's space, so the row layout
						// does not shift between read and unread.
						holder.badgeView.setVisibility(View.INVISIBLE);
						holder.dateView.setVisibility(View.VISIBLE);

						holder.titleView.setTextColor(readColor);
						holder.dateView.setTextColor(readColor);
						holder.senderView.setTextColor(readColor);

					}else{

						holder.badgeView.setVisibility(View.VISIBLE);
						holder.dateView.setVisibility(View.INVISIBLE);

						holder.titleView.setTextColor(unreadColor);
						holder.dateView.setTextColor(unreadColor);
						holder.senderView.setTextColor(unreadColor);
					}
				}else{

					holder.badgeView.setVisibility(View.VISIBLE);
					holder.dateView.setVisibility(View.INVISIBLE);

					holder.titleView.setTextColor(unreadColor);
					holder.dateView.setTextColor(unreadColor);
					holder.senderView.setTextColor(unreadColor);
				}

			}catch(Exception e){
				Log.i(logTag, "NotificationDetail exception: " + e.getLocalizedMessage());
			}

		}
		
		return convertView;
	}

	/**
	 * Caches the row's views; separatorView is a plain View because only its background color is
	 * set.
	 */
	private class NotificationViewHolder{

		private TextView titleView;
		private TextView senderView;
		private TextView dateView;
		private ImageView badgeView;
		private View separatorView;

	}

}
