/*
 * Fills map_list_cell rows for places with the name, a category name for Spot items, and a
 * thumbnail that is either loaded from a URL into the download cache dir or a default image. Each
 * row also has a location button that forwards its taps as item clicks. Only rows whose FocoSpot
 * content type is SHOP are enabled.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.FontUtil;
import com.zalsavel.widget.WebImageView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class FocoMapListAdapter extends MapListAdapter {

	private LayoutInflater inflater;
	private Drawable noImageDrawable;
	
	public FocoMapListAdapter(Context context) {
		super(context);

		inflater = LayoutInflater.from(context);
		noImageDrawable = context.getResources().getDrawable(R.drawable.pub_bin_default);
	}

	@Override
	public boolean isEnabled(int position) {
		// Casts every item to FocoSpot, so the list must hold only FocoSpot items or this throws
		// ClassCastException.
		FocoSpot spot = (FocoSpot) getItem(position);
		return spot.getContentType() == StaticTables.ContentType.SHOP;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Place place = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.map_list_cell, null);
		}

		TextView spotName = (TextView) convertView.findViewById(R.id.spot_panel_name_label);
		spotName.setText(place.getName());

		// The category label is set only for Spot items.
		if (place instanceof Spot) {
			TextView spotCategory = (TextView) convertView.findViewById(R.id.spot_panel_category_label);
			spotCategory.setText(((Spot)place).getCategoryName());
		}

		WebImageView image = ((WebImageView)convertView.findViewById(R.id.spot_panel_image));
		String thumbnail = getThumbnailUrl(place);
		if (thumbnail != null) {
			image.setImageURL(thumbnail, AppDir.getDownloadCacheDir().getPath());
			// The error drawable covers a failed download. When there is no URL, the else branch
			// shows the default at once.
			image.setErrorDrawable(noImageDrawable);
		}
		else {
			image.setImageDrawable(noImageDrawable);
		}
		
		// 位置確認ボタン
		View checkLocationButton = convertView.findViewById(R.id.map_list_check_location_button);
		// A focusable child inside a row stops ListView item clicks, so the button is made
		// non-focusable to keep the row clickable.
		checkLocationButton.setFocusableInTouchMode(false);
		checkLocationButton.setFocusable(false);
		// Sends the tap through the parent ListView's performItemClick with this row's position,
		// so the list's item click listener handles it. This needs parent to be a ListView.
		checkLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) parent).performItemClick(v, position, getItemId(position));
			}
		});
		
		// Applies the app font to text views in the row after all content is set.
		FontUtil.setFont2TextView(convertView);
		return convertView;
	}
}
