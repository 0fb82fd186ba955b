/*
 * Adapter base that keeps the shown rows in mItems and filters them by keyword. The first filter
 * pass snapshots mItems into mOriginalList, and every later pass searches that snapshot.
 * publishResults then replaces mItems with the result list, which for an empty query is the
 * snapshot itself. With mSection set and a non-empty query, results go through makeSectionShop,
 * which subclasses override to add section headers. getTextWatcher drives the filter from an edit
 * field and recolors an optional image view.
 */
package jp.co.prinera.fooop.connect.shop.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.shop.view.model.ListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItemUtils;
import jp.co.prinera.fooop.connect.shop.view.model.SectionListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ShopListItem;

public abstract class ShopSearchableListAdapter<T extends ListItem> extends ArrayAdapter<T> implements Filterable {

	protected LayoutInflater mInflater;
	protected List<T> mItems;

	private final String TAG = getClass().getSimpleName();
	protected List<T> mOriginalList;
	protected boolean mSection; 

	protected ImageView mImageView = null;
	/**
	 * afterTextChanged applies mBackgroundColor to mImageView while text is present and
	 * mBackgroundMono when the field is empty.
	 */
	private Integer mBackgroundColor = null;
	private Integer mBackgroundMono = null;
	/**
	 * Built once by getFilter and reused, so the watcher's repeated calls share a single Filter.
	 */
	private Filter mFilter = null;
	
	
	public ShopSearchableListAdapter(Context context, List<T> items) {
		super(context, 0, items);
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSection = false;
		
		
	}
	
	public ShopSearchableListAdapter(Context context, List<T> items, boolean bInitalSection) {
		super(context, 0, items);
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSection = bInitalSection;
	}

    /**
     * Reads mItems rather than ArrayAdapter's own storage, so the count follows whatever list the
     * filter last swapped in.
     */
    @Override
    public int getCount() {
    		return mItems.size();
    }

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getItems() {
		return mItems;
	}
    
	/**
	 * Adds to the shown list and, once a separate filter snapshot exists, to the snapshot too, so
	 * later searches include the new items. It does not notify the adapter.
	 */
	public void addAll(final List<T> list) {
		mItems.addAll(list);
		if (mOriginalList != null && mOriginalList != mItems) {
			mOriginalList.addAll(list);
		}
	}

	@Override
	public Filter getFilter() {
		if (mFilter != null) {
			return mFilter;
		}
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if(!TextUtils.isEmpty(constraint) && mSection){
					
					if (mSection) {
					mItems = makeSectionShop((List<ShopListItem>) results.values);
					}
				}else{
					mItems = (List<T>) results.values;
				}
				notifyDataSetChanged();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Log.d(TAG, "performFiltering() : " + constraint);
				FilterResults results = new FilterResults();
				List<T> FilteredArrayNames = new ArrayList<T>();
				List<T> BeginsWithFilteredArrayNames = new ArrayList<T>();

				// The snapshot is taken lazily, on the first pass only.
				if (mOriginalList == null) {
					mOriginalList = new ArrayList<T>(mItems);
				}
				if (!TextUtils.isEmpty(constraint)) {
					// The query is normalized by ListItemUtils.convertKeyword and then matched
					// against both the keyword and its ruby reading. Every non-section entry is
					// cast to ShopListItem.
					constraint = ListItemUtils.convertKeyword(constraint.toString());
					for (int i = 0; i < mOriginalList.size(); i++) {
						T dataNames = mOriginalList.get(i);
						if (!(dataNames instanceof SectionListItem)) {
							String keyword = ((ShopListItem) dataNames).getKeyword();
							String keywordRuby = ((ShopListItem) dataNames)
							.getKeywordRuby();
							
							if ((keyword != null && keyword.contains(constraint)) || 
								(keywordRuby != null && keywordRuby.contains(constraint))) {
								FilteredArrayNames.add(dataNames);
								
								if ((keyword != null && keyword.startsWith(constraint.toString())) || 
									(keywordRuby != null && keywordRuby.startsWith(constraint.toString()))) {
									BeginsWithFilteredArrayNames.add(dataNames);
								}
							}
						}
					}
						
					// Prefix matches win. If any item starts with the query, only those items are
					// returned; otherwise all substring matches are. For example, the query ka
					// over kasa and aka returns only kasa.
					if (BeginsWithFilteredArrayNames.size() > 0) {
						results.count = BeginsWithFilteredArrayNames.size();
						results.values = BeginsWithFilteredArrayNames;
					} else {
						results.count = FilteredArrayNames.size();
						results.values = FilteredArrayNames;

					}
				} else {
					
						// An empty query restores the full snapshot list itself.
						results.count = mOriginalList.size();
						results.values = mOriginalList;
					
				}
				return results;
			}

		};
			
		mFilter = filter;
		return filter;
	}
	
	/**
	 * By default the shops are returned unchanged, with no headers.
	 */
	protected List<T> makeSectionShop(final List<ShopListItem> shops) {

		return (List<T>) shops;
	}


	/**
	 * Builds a new watcher on each call; all of them share the cached filter.
	 */
	public TextWatcher getTextWatcher() {
		return new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each change runs the same filter again against the snapshot.
				getFilter().filter(s.toString());
				notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

				// Skipped entirely when no image view was set.
				if (mImageView != null) {
					if (s.length() > 0) {
						mImageView.setBackgroundColor(mBackgroundColor);
					} else {
						mImageView.setBackgroundColor(mBackgroundMono);
					}
				}
			}

		};
	}

	public void setmImageView(ImageView mImageView) {
		this.mImageView = mImageView;
	}

	public void setmBackgroundColor(Integer mBackgroundColor) {
		this.mBackgroundColor = mBackgroundColor;
	}

	public void setmBackgroundMono(Integer mBackgroundMono) {
		this.mBackgroundMono = mBackgroundMono;
	}
	
}
