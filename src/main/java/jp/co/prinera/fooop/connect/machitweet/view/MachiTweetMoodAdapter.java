/*
 * Binds each mood to a recycled row showing its name and its icon, which is downloaded into the
 * app's download cache.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.widget.WebImageView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Mood;

public class MachiTweetMoodAdapter extends ArrayAdapter<Mood> {

	private List<Mood> mItems;
	private LayoutInflater mInflater;

	public MachiTweetMoodAdapter(Context context, List<Mood> items) {
		super(context, 0, items);
		this.mItems = items;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final Mood item = mItems.get(position);

		if (v == null) {
			v = mInflater.inflate(R.layout.mood_list_item, null);
		}

		WebImageView image = (WebImageView) v.findViewById(R.id.item_image);
		TextView label = (TextView) v.findViewById(R.id.item_label);

		// The error image is set before the URL, so a failed download shows the default image and
		// not the icon left over from a recycled row.
		image.setErrorDrawable(v.getResources().getDrawable(R.drawable.pub_bin_default));
		image.setImageURL(item.getPubBinUrlMoodIcon(), AppDir.getDownloadCacheDir().getPath());
		label.setText(item.getMoodName());

		return v;
	}
}
