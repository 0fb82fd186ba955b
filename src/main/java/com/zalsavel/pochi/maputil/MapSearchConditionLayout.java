/*
 * Runs a sliding panel for choosing search conditions, made of a free word plus checked category
 * IDs. show copies the incoming SearchCondition, rebuilds the list from every Category (WIDE, the
 * AttributeSet constructor) or from the site's SpotCategory rows (INDOOR, the NaviPath
 * constructor), and slides the panel in. Each row's checkbox edits the adapter's checked-ID list.
 * OK builds a new SearchCondition from the text box and that list, passes it with a comma label to
 * the listener, then hides. When the incoming condition has a title and is not a purpose search, a
 * dimmed overlay blocks the text box until release is tapped.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.models.Category;
import com.zalsavel.pochi.models.SpotCategory;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.StringUtils;
import com.zalsavel.widget.SlideLayout;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapSearchConditionLayout extends FrameLayout {

	private Context context;
	/**
	 * When show received saved IDs, this is the same list object as paramSearchCondition's copy,
	 * so checkbox edits change that copy but never the caller's list.
	 */
	private List<String> checkedIdList;
	private ArrayList<DatabaseModel> listData;
	
	private SearchType searchType;
	private SearchCondition paramSearchCondition;
	
	private CategoryListAdapter adapter;
	private OnDecidedListener okButtonListener;
	
	private LinearLayout filterLayout;
	private TextView filterWord;
	private LinearLayout notEnableLayout;
	private TextView releaseButton;
	private TextView textBoxFreeWord;
	private SlideLayout searchLayout;
	
	/**
	 * One-shot flag: the clear button sets it true, and initListView reads it, skips the saved
	 * IDs, and resets it to false.
	 */
	private Boolean checkAllOff = false;
	
	/**
	 * Set only by the INDOOR constructor; getView dereferences it only for SpotCategory rows,
	 * which only INDOOR mode loads.
	 */
	private NaviPath naviPath;
	
	public MapSearchConditionLayout(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		this.searchType = SearchType.WIDE;
		init();
	}
	
	public MapSearchConditionLayout(Context context, NaviPath naviPath) {
		super(context);
		this.context = context;
		this.naviPath = naviPath;
		this.searchType = SearchType.INDOOR;
		init();
	}
	
	/**
	 * Inflates the panel into this view and wires its buttons; the category list is not built here
	 * but on each show.
	 */
	private void init() {		
		LayoutInflater inf = LayoutInflater.from(context);
		inf.inflate(R.layout.search_condition_layout, this);
		
		searchLayout = (SlideLayout)findViewById(R.id.search_slide_layout);
		
		notEnableLayout = (LinearLayout)findViewById(R.id.search_condition_not_enable_layout);
		filterLayout = (LinearLayout)findViewById(R.id.search_condition_filter_layout);
		filterWord = (TextView)findViewById(R.id.search_filter_word);
		releaseButton = (TextView)findViewById(R.id.release_button);
		textBoxFreeWord = (TextView)findViewById(R.id.word_textbox_edit);
		
		textBoxFreeWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                	hideKeyboard();
                }
            }
        });
		
		// Empties the text box and calls openKeyboard, which also makes the box focusable again.
		View clearButton = findViewById(R.id.map_clear_textbox_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txt = (TextView)findViewById(R.id.word_textbox_edit);
                txt.setText("");
                openKeyboard();
            }
        });

		// Rebuilds the list with every box unchecked; the free word in the text box is kept.
		View clearConditions = findViewById(R.id.clear_button);
		clearConditions.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				initListView(true);
			}
		});
		
        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	hide();
            }
        });

        View okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With no listener set, OK only removes the overlay color and hides.
                if (okButtonListener != null) {
                    SearchCondition saveSearchCondition = new SearchCondition();
                    
                    TextView text = (TextView)findViewById(R.id.word_textbox_edit);
                    String freeWord = text.getText().toString();
                    saveSearchCondition.setFreeWord(freeWord);

                    // Reads the current adapter, because initListView replaces the adapter on
                    // every show and clear.
                    List<String> ids = adapter.getCheckedIdList();
                    saveSearchCondition.setCheckedIdList(ids);
                    String label = MapSearchConditionLayout.this.getCommaString(saveSearchCondition);
                    okButtonListener.onDecided(saveSearchCondition, label);
                }
                notEnableLayout.setBackgroundColor(0);
                hide();
            }
        });
        
        // Lifts the title filter: swaps in the released text, removes the overlay, makes the text
        // box usable again and disables this button until the next show enables it.
        releaseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String filteredWord = context.getString(R.string.search_released);
				filterWord.setText(filteredWord);
				notEnableLayout.setVisibility(View.GONE);
				notEnableLayout.setBackgroundColor(0);
				textBoxFreeWord.setFocusable(true);
				textBoxFreeWord.setFocusableInTouchMode(true);
				view.setEnabled(false);
			}
		});

		//一番上、真ん中、フッターに触った場合はリストのタッチイベントを無効にする（背景や空いているスペースに触った場合有効）
        View searchConditionHeaderLayout = findViewById(R.id.search_condition_header_layout);
        searchConditionHeaderLayout.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        View searchConditionMiddleLayout = findViewById(R.id.search_condition_middle_layout);
        searchConditionMiddleLayout.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        View searchConditionFooterLayout = findViewById(R.id.search_condition_footer_layout);
        searchConditionFooterLayout.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}
	
	/**
	 * Puts the free word first, then the names of the checked categories joined by commas. For
	 * example, free word "cafe" with names Food and Shop gives "cafe,Food,Shop", and an empty free
	 * word gives "Food,Shop". The name list comes from the WIDE or INDOOR side to match
	 * searchType.
	 */
	private String getCommaString(SearchCondition sc) {
		String label = sc.getFreeWord();
		String checkedString = "";
		if(searchType == SearchType.WIDE) {
			checkedString = StringUtils.join(sc.getCategoryNameList(), ",");
		}
		else {
			checkedString = StringUtils.join(sc.getSpotCategoryNameList(), ",");
		}
		if(checkedString != "" ) {
			if(label.length() > 0) {
				label = String.format("%s,%s", label, checkedString);
			}
			else {
				label = checkedString;
			}
		}
		return label;
	}
	
	private void initListView(Boolean checkAllOff) {
		this.checkAllOff = checkAllOff;
		initListView();
	}
	
	/**
	 * Starts from new empty lists each time. Saved IDs are reused only when the flag is off and
	 * paramSearchCondition has at least one.
	 */
	private void initListView() {
		final ListView listView = (ListView)findViewById(R.id.search_category_listview);
		listData = new ArrayList<DatabaseModel>();
		checkedIdList = new ArrayList<String>();
		if(checkAllOff == false && paramSearchCondition != null && paramSearchCondition.getCheckedIdList() != null && paramSearchCondition.getCheckedIdList().size() > 0) {
			checkedIdList = paramSearchCondition.getCheckedIdList();
		}

		if(searchType == SearchType.WIDE) {
			makeWideListData(); 
		}
		else {
			makeIndoorListData();
		}
		// A new adapter is built on each call, so the ticks of the old adapter are dropped.
		adapter = new CategoryListAdapter(listData, checkedIdList);
		listView.setAdapter(adapter);
	    
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(new ColorDrawable(0));
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setHorizontalFadingEdgeEnabled(false);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollbarFadingEnabled(true);
		 
	    // A tap on any part of a row toggles its checkbox, and the checkbox listener then updates
	    // the ID list.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	CheckBox chk = (CheckBox)view.findViewById(R.id.check_box);
	            chk.setChecked(!chk.isChecked());
	        }
	    });
	    // Resets the flag so the next show keeps the saved IDs again.
	    checkAllOff = false;
	}
	
	public enum SearchType {
		WIDE, INDOOR
	}
	
	/**
	 * Copies every field and the ID list into a new condition, so ticking boxes never changes the
	 * caller's object. paramSearchCondition must be set before initListView, because the list
	 * reads its site ID and checked IDs.
	 */
	public void show(SearchCondition sc){
		this.paramSearchCondition = new SearchCondition();
		this.paramSearchCondition.setFreeWord(sc.getFreeWord());
		this.paramSearchCondition.setSearchFreeWord(sc.getSearchFreeWord());
		this.paramSearchCondition.setSearchPuropose(sc.getSearchPuropose());
		this.paramSearchCondition.setSiteID(sc.getSiteID());
		this.paramSearchCondition.setTitle(sc.getTitle());
		List<String> tmp = new ArrayList<String>();
		if(sc.getCheckedIdList() != null) {
			Iterator<String> it  = sc.getCheckedIdList().iterator();
			while(it.hasNext()) {
				tmp.add(it.next());
			}
		}
		this.paramSearchCondition.setCheckedIdList(tmp);
		
		initListView();
		searchLayout.show();
		// A purpose search, or no title, shows no filter. Otherwise the overlay is drawn black at
		// alpha 192 of 255, consumes every touch, and the text box is made unfocusable.
		if(paramSearchCondition.getSearchPuropose() == true || paramSearchCondition.getTitle() == null) {
			filterLayout.setVisibility(View.GONE);
			notEnableLayout.setVisibility(View.GONE);
			notEnableLayout.setBackgroundColor(0);
		}
		else {
			releaseButton.setEnabled(true);
			textBoxFreeWord.setFocusable(false);
			filterLayout.setVisibility(View.VISIBLE);
			String label = context.getString(R.string.search_filter_word, paramSearchCondition.getTitle());
			filterWord.setText(label);
			notEnableLayout.setBackgroundColor(Color.argb(192, 0, 0, 0));
            notEnableLayout.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			notEnableLayout.setVisibility(View.VISIBLE);
		}
		textBoxFreeWord.setText(this.paramSearchCondition.getFreeWord());
		// searchFreeWord is one-shot: it opens the keyboard once and is then cleared on the copy
		// only.
		if(this.paramSearchCondition.getSearchFreeWord() == true)
		{
			openKeyboard();
			this.paramSearchCondition.setSearchFreeWord(false);
		}
	}
	
	public void hide() {
		// Drops the copied condition, so the next show must supply a new one.
		paramSearchCondition = null;
		searchLayout.hide();
		filterLayout.setVisibility(View.GONE);
	}
	
	public boolean isShowing() {
		return searchLayout.getVisibility() == View.VISIBLE ? true : false;
	}
	
	/**
	 * Builds the rows, and holds the live checked-ID list that OK reads.
	 */
	private class CategoryListAdapter extends BaseAdapter {
		private ArrayList<DatabaseModel> data;
		private LayoutInflater inflater;
		private CategoryIcon categoryIcon = new CategoryIcon(getContext());
		/**
		 * The constructor replaces this initial list with the outer layout's list, so the adapter
		 * and the outer checkedIdList field share one object.
		 */
		private List<String> checkedIdList = new ArrayList<String>();
		
		public CategoryListAdapter(ArrayList<DatabaseModel> d, List<String> il) {
			data = d;
			checkedIdList = il;
			inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_condition_cell, null);
			}
			FrameLayout listLayout = (FrameLayout) convertView.findViewById(R.id.search_condition_cell);
			// Rows alternate in color: positions 0 and 2 are light pink, positions 1 and 3 are
			// deep pink.
			if (position == 0 || position % 2 == 0) {
				listLayout.setBackgroundResource(R.drawable.back_list_lightpink);
			} else {
				listLayout.setBackgroundResource(R.drawable.back_list_deeppink);
			}
			final TextView text = (TextView) convertView.findViewById(R.id.listpurposetext);
            FontUtil.setFont2TextView(text);
			final WebImageView iv = (WebImageView) convertView.findViewById(R.id.listpurposeimage);
			
			final DatabaseModel item = data.get(position);
			if(item instanceof Category) {
				iv.setImageDrawable(categoryIcon.getDrawable(((Category)item).getCategoryId()));
				text.setText(((Category) item).getName());
			}
			else if(item instanceof SpotCategory) {
				SpotCategory sc = (SpotCategory)item;
				
				// A SpotCategory icon is loaded from its URL into the download cache directory, or
				// replaced by the no-image drawable when there is no URL.
				String pathUrl = naviPath.getSpotCategoryIconPathUrl(sc);
				if (pathUrl != null && pathUrl.length() > 0) {
					iv.setImageURL(pathUrl, AppDir.getDownloadCacheDir().getPath());
				}
				else {
					Drawable noImageDrawable = getContext().getResources().getDrawable(R.drawable.list_icon_noimage);
					iv.setImageDrawable(noImageDrawable);
				}
				
				text.setText(((SpotCategory) item).getName());
			}
			

			CheckBox cb = (CheckBox)convertView.findViewById(R.id.check_box);
			// The listener must be replaced before setChecked below. On a recycled row, setChecked
			// then fires the listener for this item and only changes this item's own ID. In the
			// other order, the old item's listener would add or remove the old item's ID.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//チェックボックスをつけた場合はそのidをListにつける
					if(searchType == SearchType.WIDE) {
						if(isChecked) {
							// The contains check keeps each ID in the list once, even when the
							// listener fires again for an already checked row.
							if (!checkedIdList.contains(((Category) item).getCategoryId())) {
								checkedIdList.add(((Category) item).getCategoryId());
							}
						}
						else {
							checkedIdList.remove(((Category) item).getCategoryId());
						}
					}
					else {
						if(isChecked) {
							if(!checkedIdList.contains(((SpotCategory) item).getSpotCategoryId())) {
								checkedIdList.add(((SpotCategory) item).getSpotCategoryId());
							}
						}
						else {
							checkedIdList.remove(((SpotCategory) item).getSpotCategoryId());
						}
					}
				}
			});
			
			if(item instanceof Category) {
				if (checkedIdList.contains(((Category) item).getCategoryId())) {
					cb.setChecked(true);
				}
				else {
					cb.setChecked(false);
				}
			}
			else if(item instanceof SpotCategory) {
				if(checkedIdList.contains(((SpotCategory) item).getSpotCategoryId())) {
					cb.setChecked(true);
				}
				else {
					cb.setChecked(false);
				}
			}
			
			ImageView top = (ImageView)convertView.findViewById(R.id.search_top_shadow);
			ImageView bottom = (ImageView)convertView.findViewById(R.id.search_bottom_shadow);
			// The top shadow shows on the first row and the bottom shadow on the last, so a list
			// with one row shows both.
			if(position == 0) { 
				top.setVisibility(View.VISIBLE);
			}
			else {
				top.setVisibility(View.GONE);
			}
			if((data.size() - 1) == position) { 
				bottom.setVisibility(View.VISIBLE);
			}
			else {
				bottom.setVisibility(View.GONE);
			}
			return convertView;
		}
        
        /**
         * Returns the live list, not a copy, so later ticks still change what a caller holds.
         */
        public List<String> getCheckedIdList() {
        	return checkedIdList;
        }
	}
	
	/**
	 * Loads every Category. A null result leaves the list empty.
	 */
	private void makeWideListData() {
		Category ct = new Category();
		List<Category> categories = ct.findAll();
		if(categories != null){
			Iterator<Category> it  = categories.iterator();
			while(it.hasNext()){
				Category obj = it.next();
				listData.add(obj);
			}
		}
		
	}
	
	/**
	 * With no site ID, the INDOOR list stays empty.
	 */
	private void makeIndoorListData() {
		if(paramSearchCondition.getSiteID() != null) {
			List<SpotCategory> spotCategories = SpotCategory.newInstance().findAllBySiteId(paramSearchCondition.getSiteID());
			Iterator<SpotCategory> it  = spotCategories.iterator();
			while(it.hasNext()){
				SpotCategory obj = it.next();
				listData.add(obj);
			}
		}
	}
	
	public interface OnDecidedListener {
		void onDecided(final SearchCondition sc ,String pressLabel);
	}

	public void setOkButtonListener(OnDecidedListener listener) {
		this.okButtonListener = listener;
	}
	
	/**
	 * Focusability is restored first because show can make the box unfocusable, and requestFocus
	 * fails on a view that cannot take focus.
	 */
	private void openKeyboard() {
		textBoxFreeWord.setFocusable(true);
		textBoxFreeWord.setFocusableInTouchMode(true);
		textBoxFreeWord.requestFocus();

		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(textBoxFreeWord, 0);
	}
	
	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard for the window that holds the text box.
		inputMethodManager.hideSoftInputFromWindow(textBoxFreeWord.getWindowToken(), 0);
	}
}
