/*
 * Shows a full-screen overlay for picking a category, with a layered opening animation. The
 * constructor fills one shared list: all Category rows in wide-area mode, or the site's
 * SpotCategory rows in indoor mode. It builds three ListViews over that list, a text-only one, an
 * icon-only one and a clickable main one, told apart by their tags. show() animates the title, the
 * background and the icon and text lists, and when the icon list finishes only the main list stays
 * visible. A tap on a main row passes the chosen id to the hosting MenuActivity, and hide()
 * rotates the view away and sets it to GONE.
 */
package com.zalsavel.pochi.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.maputil.CategoryIcon;
import com.zalsavel.pochi.models.Category;
import com.zalsavel.pochi.models.SpotCategory;
import com.zalsavel.util.DisplaySizeUtils;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.Rotate3dAnimation;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class PurposeView extends FrameLayout{
	/**
	 * Stored as each ListView's tag and read in getView: TEXT hides the image, ICON leaves the
	 * name unset, and MAIN shows both.
	 */
	private enum ListType{
		TEXT,
		ICON,
		MAIN
	}

	private MenuActivity menuActivity;
	private int displayWidth;
	private int displayHeight;
	/**
	 * One list backs all three adapters, so the three lists always hold the same rows in the same
	 * order.
	 */
	private ArrayList<DatabaseModel> listData;
	private ListView mainList;
	private ListView iconList;
	private ListView textList;
	private NaviPath naviPath;
	private Drawable noImageDrawable;

	public PurposeView(Context context, String naviPath){
		super(context);
		// The cast means any context that is not a MenuActivity throws ClassCastException at
		// construction.
		menuActivity = (MenuActivity)context;
		// Starts hidden; only show() makes the overlay visible.
		setVisibility(View.GONE);
		this.naviPath = new NaviPath(naviPath);
		init();
	}

	/**
	 * getView decides each row's look from the parent ListView's tag, so every list using this
	 * adapter needs a ListType tag.
	 */
	private class PurposeAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<DatabaseModel> data;
		private CategoryIcon categoryIcon = new CategoryIcon(PurposeView.this.getContext());

		public PurposeAdapter(ArrayList<DatabaseModel> data){
			this.data = data;
			this.inflater = LayoutInflater.from(getContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A list with no tag yields null here, which matches neither ICON nor TEXT, so such
			// rows would show both the name and the image.
			ListType ltype = (ListType)((ListView)parent).getTag();
			if(convertView == null) convertView = inflater.inflate(R.layout.menu_purpose_layout,null);
		    TextView text = (TextView)convertView.findViewById(R.id.listpurposetext);
		    FontUtil.setFont2TextView(text);
		    WebImageView iv = (WebImageView)convertView.findViewById(R.id.listpurposeimage);

		    DatabaseModel item = data.get(position);
		    // Rows are either Category or SpotCategory; any other model type would fail the cast
		    // in the else branch.
		    if(item instanceof Category){
		    	iv.setImageDrawable(categoryIcon.getDrawable(((Category)item).getCategoryId()));
		    	if(ltype != ListType.ICON){
		    		text.setText(((Category)item).getName());
		    	}
		    }else{
		    	SpotCategory sc = (SpotCategory)item;
	    		String pathUrl = naviPath.getSpotCategoryIconPathUrl(sc);
	    		// A null or empty URL falls back to the no-image drawable instead of starting a
	    		// download into the cache directory.
	    		if(pathUrl != null && pathUrl.length() > 0){
	    			iv.setImageURL(pathUrl, AppDir.getDownloadCacheDir().getPath());
	    		} else{
	    			iv.setImageDrawable(noImageDrawable);
	    		}
		    	if(ltype != ListType.ICON){
		    		text.setText(sc.getName());
		    	}
		    }

		    // INVISIBLE rather than GONE keeps the space the image takes, so the row's layout does
		    // not shift in TEXT mode.
		    if(ltype == ListType.TEXT){
			    iv.setVisibility(View.INVISIBLE);
		    }else{
			    iv.setVisibility(View.VISIBLE);
		    }

		    return convertView;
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
			// The position serves as the id; the click listener looks items up by position and
			// ignores the id.
			return position;
		}
	}

	private void init(){
		displayWidth = DisplaySizeUtils.getWindowWidth(this.menuActivity);
		displayHeight = DisplaySizeUtils.getWindowHeight(this.menuActivity);

		listData = new ArrayList<DatabaseModel>();

		// If neither mode is active, listData stays empty and all three lists show no rows.
		if(menuActivity.isWideAreaMode()){ //現在地周辺
			makeWideListData();
		}else if(menuActivity.isIndoorAreaMode()){ //館内
			makeIndoorListData();
		}


		//テキストリスト
		textList = new ListView(this.getContext());
		textList.setScrollingCacheEnabled(false);
		textList.setVerticalScrollBarEnabled(false);
		textList.setHorizontalScrollBarEnabled(false);
		textList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		textList.setAdapter(new PurposeAdapter(listData));
		textList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		textList.setVisibility(View.GONE);
		textList.setTag(ListType.TEXT);

		//アイコンリスト
		iconList = new ListView(this.getContext());
		iconList.setScrollingCacheEnabled(false);
		iconList.setVerticalScrollBarEnabled(false);
		iconList.setHorizontalScrollBarEnabled(false);
		iconList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		iconList.setAdapter(new PurposeAdapter(listData));
		iconList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iconList.setVisibility(View.GONE);
		iconList.setTag(ListType.ICON);

		//メインリスト
		mainList = new ListView(this.getContext());
		mainList.setScrollingCacheEnabled(false);
		mainList.setVerticalScrollBarEnabled(true);
		mainList.setScrollbarFadingEnabled(true);
		mainList.setHorizontalScrollBarEnabled(false);
		mainList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mainList.setAdapter(new PurposeAdapter(listData));
		mainList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mainList.setVisibility(View.GONE);
		mainList.setTag(ListType.MAIN);
		// Only the main list takes taps; the text and icon lists exist just for the opening
		// animation.
		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				ListView lv = (ListView)parent;
				DatabaseModel item = (DatabaseModel)lv.getItemAtPosition(position);
				String[] categoryIds;
				// The mode is checked again at click time and must match the mode used to build
				// listData: wide mode rows are Category, indoor rows are SpotCategory, and a
				// mismatch fails the cast.
				if(menuActivity.isWideAreaMode()){
					categoryIds = new String[1];
					categoryIds[0] = ((Category)item).getCategoryId();
				}else{
					categoryIds = new String[1];
					categoryIds[0] = ((SpotCategory)item).getSpotCategoryId();
				}
				menuActivity.listActionCloseWithCateogryIds(MenuActivity.ActionResult.PURPOSE,categoryIds);
			}
		});

		// The inflated title and background go in first, and the lists are then appended at the
		// end, so they draw above it in the order text, icon, main, with main on top.
		LayoutInflater.from(getContext()).inflate(R.layout.purpose_inner,this);

		final int offsetDp = 8;
		// All three lists get the same 8 dp top padding, so their rows line up while they overlap.
		int px = ScreenUtils.dipToPixel(getContext(),offsetDp);
		textList.setPadding(0, px, 0, 0);
		iconList.setPadding(0, px, 0, 0);
		mainList.setPadding(0, px, 0, 0);

		addView(textList,getChildCount());
		addView(iconList,getChildCount());
		addView(mainList,getChildCount());

		this.noImageDrawable = getContext().getResources().getDrawable(R.drawable.menu_icon_noimage);

	}

	private void makeWideListData(){
		//データ化
		List<Category> objs = (new Category()).findAll();
		for(Category obj:objs){
			listData.add(obj);
		}
	}

	private void makeIndoorListData(){
		SpotCategory sc = SpotCategory.newInstance();
		List<SpotCategory> objs = sc.findAllBySiteId(menuActivity.getSiteId());
		for(SpotCategory obj:objs){
			listData.add(obj);
		}
	}


	public void show(){
		setVisibility(View.VISIBLE);

		final View titleView = findViewById(R.id.purpose_title_text);

		//タイトル
		AnimationSet animeTitle = new AnimationSet(false);
		ScaleAnimation scaleTitle = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f);
		AlphaAnimation alphaTitle = new AlphaAnimation(0.0f,1.0f);
		// The title starts shifted left by the display width minus its own width and slides to
		// place. For example, on a 1080 px display a 400 px wide title starts 680 px left; if the
		// title is not laid out yet its width reads 0 and it starts a full display width away.
		TranslateAnimation transTitle = new TranslateAnimation(-(displayWidth - titleView.getWidth()),0.0f,0.0f,0.0f);
		animeTitle.addAnimation(scaleTitle);
		animeTitle.addAnimation(transTitle);
		animeTitle.addAnimation(alphaTitle);

		animeTitle.setDuration(400);

		//背景イメージ
		ImageView backImage = (ImageView)findViewById(R.id.porpose_background_image);
		final float backImagePixel = 33.333332f;
		// The background image starts up and to the left by this many pixels and slides diagonally
		// into place while fading in.
		int transXY = ScreenUtils.dipToPixel(getContext(),backImagePixel);
		TranslateAnimation transBack = new TranslateAnimation(-transXY,0.0f,-transXY,0.0f);
		AlphaAnimation alphaBack = new AlphaAnimation(0.0f,1.0f);
		AnimationSet animeBack = new AnimationSet(false);
		animeBack.addAnimation(transBack);
		animeBack.addAnimation(alphaBack);
		animeBack.setDuration(400);

		//スタート
		titleView.startAnimation(animeTitle);
		backImage.startAnimation(animeBack);

		//背景
		View backView = findViewById(R.id.porpose_background);
		backView.setVisibility(View.VISIBLE);
		AlphaAnimation alpha = new AlphaAnimation(0.0f,1.0f);
		alpha.setDuration(300);
		// The 100 ms delay plus 300 ms duration makes the backdrop finish at 400 ms, together with
		// the title and the background image.
		alpha.setStartOffset(100);
		backView.startAnimation(alpha);
		//一覧
		final int listStartOffset = 300;

		//アイコンリスト
		iconList.setVisibility(View.VISIBLE);
		// After a 300 ms delay the icon list grows from 30% size and slides back from an offset of
		// half the display's width and height. At the same time it fades up to 0.9 alpha, ending
		// at 600 ms.
		AnimationSet animeIconList = new AnimationSet(false);
		final float iconScale = 0.3f;
		ScaleAnimation scaleIconList = new ScaleAnimation(iconScale,1.0f,iconScale,1.0f);
		AlphaAnimation alphaIconList = new AlphaAnimation(0.0f,0.9f);
		TranslateAnimation transIconList = new TranslateAnimation(displayWidth / 2,0.0f,displayHeight / 2,0.0f);
		animeIconList.addAnimation(scaleIconList);
		animeIconList.addAnimation(alphaIconList);
		animeIconList.addAnimation(transIconList);
		animeIconList.setStartOffset(listStartOffset);
		animeIconList.setDuration(300);
		//最後だけ透明にしてメインを見せる
		animeIconList.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// This is the only place mainList becomes visible, so the list is not tappable
				// until show() has run and the icon animation has ended.
				mainList.setVisibility(View.VISIBLE);
				iconList.setVisibility(View.GONE);
				textList.setVisibility(View.GONE);
			}
		});

		//テキストリスト
		textList.setVisibility(View.VISIBLE);
		AnimationSet animeTextList = new AnimationSet(false);
		// The text list starts at 400 ms and shrinks from 150% while a Rotate3dAnimation runs from
		// -90 to 0. It ends at 600 ms, the same moment the icon list ends and both are swapped for
		// the main list.
		ScaleAnimation scaleTextList = new ScaleAnimation(1.5f,1.0f,1.5f,1.0f);
		Rotate3dAnimation rot = new Rotate3dAnimation(-90.0f,0.0f,0.0f,0.0f,0.0f,true);
		animeTextList.addAnimation(scaleTextList);
		animeTextList.addAnimation(rot);
		animeTextList.setDuration(200);
		animeTextList.setStartOffset(listStartOffset + 100);

		//スタート
		iconList.startAnimation(animeIconList);
		textList.startAnimation(animeTextList);
	}

	public void hide(){
		// Rotates the whole overlay over 300 ms; once it ends, the view, the main list and the
		// backdrop go back to GONE, the state show() starts from.
		Rotate3dAnimation rot = new Rotate3dAnimation(0.0f,-90.0f,displayWidth,displayWidth,0.0f,true);
		rot.setDuration(300);
		rot.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				setVisibility(View.GONE);
				mainList.setVisibility(View.GONE);
				findViewById(R.id.porpose_background).setVisibility(View.GONE);
			}
		});
		startAnimation(rot);

	}
}
