/*
 * Builds the menu overlay that MenuActivity shows: a list of items (the common entries plus those
 * for the current mode) shown through three ListViews that share one adapter. show() runs a chain
 * of animations: the title and icon move in, the background fades in after 50 ms, the text and
 * icon lists fly in, and finally the main list takes their place. Each step starts the next from
 * onAnimationEnd. The status field blocks show and hide from restarting while a chain is running.
 * A tap on an item either closes the menu through MenuActivity with an ActionResult, brings a
 * sub-view (floor, purpose or notification) to the front, or starts another activity. hide()
 * rotates the whole view away and then finishes the activity.
 */
package com.zalsavel.pochi.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.menu.FloorView.OnFloorChangedListener;
import com.zalsavel.pochi.menu.MenuActivity.ActionResult;
import com.zalsavel.pochi.menu.MenuActivity.RootContent;
import com.zalsavel.util.DisplaySizeUtils;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.Rotate3dAnimation;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class MenuListView extends FrameLayout implements AnimationListener {

	/**
	 * ANIMATION is set when show or hide begins and is reset to NORMAL only by the last step of
	 * each chain; while it is set, show and hide return at once.
	 */
	private enum StatusType {
		NORMAL,
		ANIMATION
	};

	/**
	 * Request code for the bookmark screen; the result goes back to MenuActivity because
	 * menuActivity itself calls startActivityForResult.
	 */
	private static final int BOOK_MARK_REQUEST = 1028;

	private MenuActivity menuActivity;

	/**
	 * Created with the constructing thread's Looper, so the delayed background fade runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Kept in a field so the Runnable can pass itself to removeCallbacks.
	 */
	private Runnable run;

	private NotificationView notificationView;
	private FloorView floorView;
	private PurposeView purposeView;
	private StatusType status = StatusType.NORMAL;
	private int displayWidth;
	private int displayHeight;

	/**
	 * onAnimationEnd matches the finished animation against these fields by identity, so a step
	 * must store its set in one of them before starting it for the chain to continue.
	 */
	private AnimationSet start1;
	private AnimationSet start2;
	private AnimationSet start3;
	private AnimationSet start4;
	private AnimationSet end1;
	private AnimationSet end2;
	private AnimationSet anime;

	/**
	 * All three lists use the same adapter; each list's tag tells the adapter whether to draw the
	 * icon, the text or both.
	 */
	private ListView mainList;
	private ListView textList;
	private ListView iconList;
	private ImageView menuIcon;
	private ImageView menuTitle;
	private View titleOvreView;
	private View menuButtonOverView;
	private List<MenuMainItem> listData;

	/* 共通部分 */
	private final MenuMainItem[] menuMainCommonItems = new MenuMainItem[]{
			new MenuMainItem(R.string.menu_infomationLabel, RootContent.INFOMATION, R.drawable.menu_infomation_button,null),
			new MenuMainItem(R.string.menu_favoriteLabel, RootContent.FAVORITE, R.drawable.menu_favorite_button,null),
			new MenuMainItem(R.string.menu_layerLabel, RootContent.LAYER, R.drawable.menu_layer_button,null),
			new MenuMainItem(R.string.menu_keyWordLabel, RootContent.KEY_WORD, R.drawable.menu_keyword_button, null),
			new MenuMainItem(R.string.menu_purposeLabel, RootContent.PURPOSE, R.drawable.menu_purpose_button, null),
			new MenuMainItem(R.string.menu_settingLabel, RootContent.SETTINGS, R.drawable.menu_setting_button,null),
			new MenuMainItem(R.string.menu_closeLabel, RootContent.CLOSE, R.drawable.menu_close_button,null)
	};

	/* 広域用 */
	private final MenuMainItem[] menuMainWideItems = new MenuMainItem[]{
	};

	/* フロア用 */
	private final MenuMainItem[] menuMainIndoorItems = new MenuMainItem[]{
			new MenuMainItem(R.string.menu_floorLabel, RootContent.FLOOR, R.drawable.menu_floor_button, null)
	};
	/**
	 * TEXT rows hide the image, ICOM rows skip the text, and MAIN rows show both.
	 */
	private static enum ListType{
		TEXT,
		ICOM,
		MAIN
	};

	public MenuListView(Context context) {
		super(context);
		// The cast requires the host context to be a MenuActivity; any other context throws
		// ClassCastException.
		menuActivity = (MenuActivity) context;
		init();
	}

	public MenuListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		menuActivity = (MenuActivity) context;
		init();
	}

	private void init(){
		// Window sizes are read once here and later set the distances of the opening animations.
		displayWidth = DisplaySizeUtils.getWindowWidth(menuActivity);
		displayHeight = DisplaySizeUtils.getWindowHeight(menuActivity);
		notificationView = null;
		floorView = null;
		purposeView = null;

		// This must run before the adapter is built, because the adapter keeps the listData
		// reference, which is still null before this call.
		makeMenuItem();
		MenuAdapter menuAdapter=new MenuAdapter(listData);
		// The text and icon lists exist only for the opening animation and start as GONE.
		textList = new ListView(getContext());
		textList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		textList.setVerticalScrollBarEnabled(false);
		textList.setTag(ListType.TEXT);
		textList.setAdapter(menuAdapter);
		textList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		textList.setVisibility(View.GONE);

		iconList = new ListView(getContext());
		iconList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		iconList.setVerticalScrollBarEnabled(false);
		iconList.setTag(ListType.ICOM);
		iconList.setAdapter(menuAdapter);
		iconList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iconList.setVisibility(View.GONE);

		mainList = new ListView(getContext());
		mainList.setScrollingCacheEnabled(false);
		mainList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mainList.setVerticalScrollBarEnabled(true);
		mainList.setScrollbarFadingEnabled(true);
		mainList.setTag(ListType.MAIN);
		mainList.setAdapter(menuAdapter);
		mainList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mainList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView)parent;
				MenuMainItem mmi = (MenuMainItem)lv.getItemAtPosition(position);
				// CLOSE and KEY_WORD close the menu with a matching ActionResult; the other keys
				// open a sub-view or another activity and leave the menu open.
				RootContent key = mmi.content;

				if(key == RootContent.CLOSE){
					menuActivity.listActionClose(ActionResult.CLOSE);
				} else if(key == RootContent.KEY_WORD) {
					menuActivity.listActionClose(ActionResult.KEY_WORD);
				} else if(key == RootContent.PURPOSE){
					showPurposeList();
				} else if(key == RootContent.SETTINGS){
					showSettingList();
				} else if(key == RootContent.INFOMATION){
					showNofiticationList();

				} else if(key == RootContent.FLOOR){
					showFloorList();
				} else if(key == RootContent.FAVORITE){
					showBookMarkActivity(BookmarkActivity.Type.FAVORITE);
				} else if(key == RootContent.LAYER){
					showBookMarkActivity(BookmarkActivity.Type.LAYER);
				}
			}
		});
		mainList.setVisibility(View.GONE);

		// The inflated layout's children are added first, so the three lists appended below are
		// drawn above them.
		LayoutInflater.from(getContext()).inflate(R.layout.menu_inner, this);
		menuIcon = (ImageView)findViewById(R.id.menuicon);
		menuTitle = (ImageView)findViewById(R.id.menutitle);
		titleOvreView = findViewById(R.id.menu_title_over);
		menuButtonOverView = findViewById(R.id.menu_button_over);

		int padding = ScreenUtils.dipToPixel(getContext(), 8);
		textList.setPadding(0, padding, 0, 0);
		iconList.setPadding(0, padding, 0, 0);
		mainList.setPadding(0, padding, 0, 0);

		// Appending at getChildCount() puts mainList last, so it sits on top until a sub-view is
		// brought to the front.
		addView(textList, getChildCount());
		addView(iconList, getChildCount());
		addView(mainList, getChildCount());

		// INVISIBLE keeps the view in layout, so menuTitle.getWidth() has a measured value when
		// showAnimation3 uses it; show() then passes its isShown() check.
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Common items come first, in a fixed order, then the mode items: wide-area mode adds nothing
	 * and leaves 7 rows, and indoor mode appends FLOOR for 8. The mode is read once, at
	 * construction.
	 */
	private void makeMenuItem(){
		listData = new ArrayList<MenuMainItem>();
		for(MenuMainItem mmci : menuMainCommonItems){
			listData.add(mmci);
		}

		MenuMainItem[] modeMenuMainItems;
		if(menuActivity.isWideAreaMode()){
			modeMenuMainItems = menuMainWideItems;
		} else {
			modeMenuMainItems = menuMainIndoorItems;
		}
		for(MenuMainItem mmmi : modeMenuMainItems){
			listData.add(mmmi);
		}
	}




	private void showFloorList() {
		if(floorView == null) {
			// The area ID and navi path come from the activity's own Intent; FLOOR is listed only
			// outside wide-area mode, so these come from a floor-navi Intent.
			MenuIntent mi = new MenuIntent(menuActivity.getIntent());
			floorView = new FloorView(getContext(), mi.getAreaId(), mi.getNaviPath());
			floorView.setOnFloorChangedListener(new OnFloorChangedListener() {
				@Override
				public void onFloorChanged(Integer index) {
					// Choosing a floor closes the whole menu with FLOOR and the chosen index
					// instead of returning to the list.
					menuActivity.listActionCloseWithAreaId(ActionResult.FLOOR, index);
				}
			});
			// Each sub-view is created once and moved to the last child when shown. The isFront
			// methods rely on this.
			addView(floorView);
		}
		// bringToFront moves the view to the last child, which is the position the isFront methods
		// check.
		floorView.bringToFront();
		// The font is applied again on every show, not just when the view is created.
		FontUtil.setFont2TextView(floorView);
		floorView.show();
	}

	private void showPurposeList() {
		if(purposeView == null) {
			MenuIntent mi = new MenuIntent(menuActivity.getIntent());
			purposeView = new PurposeView(getContext(), mi.getNaviPath());
			addView(purposeView);
		}
		purposeView.bringToFront();
		FontUtil.setFont2TextView(purposeView);
		purposeView.show();
	}

	private void showNofiticationList() {
		if(notificationView == null) {
			notificationView = new NotificationView(getContext());
			addView(notificationView);
		}
		notificationView.bringToFront();
		FontUtil.setFont2TextView(notificationView);
		notificationView.show();
	}

	private void showSettingList(){
		// Settings opens as a normal activity; the menu stays open underneath.
		Intent intent = new Intent(getContext(), AppDefs.kActivityMap.get("settings"));
		getContext().startActivity(intent);
		((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showBookMarkActivity(BookmarkActivity.Type type){
		Intent bookIntent = new Intent(menuActivity,AppDefs.kActivityMap.get("bookmark"));
		bookIntent.setAction("android.intent.action.VIEW");
		// The bookmark screen gets its tab type as an int and the current mode as an enum name,
		// under these two keys.
		bookIntent.putExtra("initial_type", type.getIntValue());
		bookIntent.putExtra("start_mode", menuActivity.getNowMode().name());
		menuActivity.startActivityForResult(bookIntent, BOOK_MARK_REQUEST);
		((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	protected StatusType getStatusType(){
		return this.status;
	}

	protected void setStatusType(StatusType status){
		this.status = status;
	}

	protected boolean isAnimation(){
		return getStatusType() == StatusType.ANIMATION;
	}

	/**
	 * The view is made visible before the animation because the title and icon animations run on
	 * its children. The chain goes showAnimation3, then start3, showAnimation4, start4 and
	 * showAnimation5, which sets NORMAL again.
	 */
	public void show(){
		if(isAnimation() || isShown()){
			return;
		}
		setStatusType(StatusType.ANIMATION);
		setVisibility(View.VISIBLE);
		showAnimation3();
	}

	/**
	 * Unlike show, this does not check isShown; its chain ends in hideAnimation3, which finishes
	 * the activity.
	 */
	public void hide(){
		if(isAnimation()){
			return;
		}
		setStatusType(StatusType.ANIMATION);

		hideAnimation2();
	}

	private void showAnimation3(){
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(100);
		titleOvreView.startAnimation(alpha);

		float beforeScaleW = (float) 0.6;
		float beforeScaleH = (float) 0.6;
		// The anime field is reassigned below, so it holds only the last set started.
		anime = new AnimationSet(false);
		// The title slides from the left edge into place. For example, with a 1080 px window, a
		// 300 px title and offsets of 20 and 40 px, it starts 760 px to the left and 40 px lower.
		TranslateAnimation trans = new TranslateAnimation(-(displayWidth - menuTitle.getWidth() - ScreenUtils.dipToPixel(getContext(), 6.6666665f)), 0, ScreenUtils.dipToPixel(getContext(), 13.333333f), 0);
		ScaleAnimation scale = new ScaleAnimation(beforeScaleW, 1.0f, beforeScaleH, 1.0f);

		anime.addAnimation(scale);
		anime.addAnimation(trans);
		anime.setDuration(400);

		menuTitle.startAnimation(anime);


		AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1.0f);
		alpha1.setDuration(100);
		menuButtonOverView.startAnimation(alpha1);

		// The icon starts about 33 dp up and to the left of its place and fades in while it moves
		// back.
		int menuIcomStartTrans = ScreenUtils.dipToPixel(getContext(), -33.333332f);
		TranslateAnimation trans1 = new TranslateAnimation(menuIcomStartTrans, 0, menuIcomStartTrans, 0);
		AlphaAnimation alpha2 = new AlphaAnimation(0.0f, 1.0f);
		anime = new AnimationSet(false);
		anime.addAnimation(trans1);
		anime.addAnimation(alpha2);
		anime.setDuration(400);
		menuIcon.startAnimation(anime);

		// Runs 50 ms later: it gives the background a translucent white color and fades it in over
		// 250 ms. fillAfter keeps the final alpha, and the end of start3 triggers showAnimation4.
		run = new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(run);
				View backView = findViewById(R.id.inner_background);
				backView.setBackgroundDrawable(new ColorDrawable(0xB4FFFFFF));

				 start3 = new AnimationSet(false);
				 AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				 start3.addAnimation(alpha);
				 start3.setDuration(250);
				 start3.setFillAfter(true);
				 start3.setAnimationListener(MenuListView.this);
				 backView.startAnimation(start3);
			}
		};
		handler.postDelayed(run, 50);
	}

	private void showAnimation4(){
		// An alpha of 0 makes this background fully transparent.
		iconList.setBackgroundColor(Color.argb(0, 255 , 0, 0));
		iconList.setVisibility(View.VISIBLE);
		anime = new AnimationSet(false);
		ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f);
		AlphaAnimation alpha = new AlphaAnimation(0,0.9f);
		// The icon list grows from 30% scale and fades to 0.9 over 200 ms while moving in from
		// half the window size. For a 1080x1920 window it starts 540 px right and 960 px down.
		TranslateAnimation trans = new TranslateAnimation(displayWidth/2, 0, displayHeight/2, 0);

		anime.addAnimation(scale);
		anime.addAnimation(alpha);
		anime.addAnimation(trans);
		anime.setAnimationListener(this);
		anime.setDuration(200);
		textList.setVisibility(View.VISIBLE);
		// start4 waits 100 ms and then flips the text list in over 100 ms, scaling it down from
		// 1.5. It ends together with the icon list at 200 ms, and its end triggers showAnimation5.
		start4 = new AnimationSet(false);
		ScaleAnimation scale1 = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f);
		// The text list starts 30% of its width to the left; a 600 px wide list starts at -180 px.
		TranslateAnimation trans1 = new TranslateAnimation((int)((float)textList.getWidth()*-0.3),0,0,0);
		Rotate3dAnimation rot = new Rotate3dAnimation(-90, 0, textList.getWidth()/2.0f, textList.getHeight()/2.0f, 0.0f, true);

		start4.addAnimation(scale1);
		start4.addAnimation(rot);
		start4.addAnimation(trans1);
		start4.setDuration(100);
		start4.setAnimationListener(this);
		start4.setStartOffset(100);

		iconList.startAnimation(anime);
		textList.startAnimation(start4);

	}

	/**
	 * The main list replaces both animation lists, and the NORMAL status allows show and hide
	 * again.
	 */
	private void showAnimation5(){
		mainList.setVisibility(View.VISIBLE);
		iconList.setVisibility(View.GONE);
		textList.setVisibility(View.GONE);
		setStatusType(StatusType.NORMAL);
	}

	private void hideAnimation2(){
		// The whole view rotates out over 300 ms; fillAfter holds the final pose until
		// hideAnimation3 hides it.
		end2 = new AnimationSet(true);
		Rotate3dAnimation rot = new Rotate3dAnimation(0, -90,
				displayWidth, displayWidth, 0.0f, true);

    	end2.addAnimation(rot);
    	end2.setDuration(300);
		end2.setFillAfter(true);
    	end2.setAnimationListener(this);

    	startAnimation(end2);
	}

	private void hideAnimation3(){
    	setVisibility(View.GONE);
    	setStatusType(StatusType.NORMAL);
    	// Closing the menu ends the host activity.
    	menuActivity.finish();
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Any set that is not one of these fields, such as anime, matches no branch and ends without
	 * starting a next step.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == start1){

		} else if(animation == start2){
			showAnimation3();
		} else if(animation == start3){
			showAnimation4();
		} else if(animation == start4){
			showAnimation5();
		} else if(animation == end1){
			hideAnimation2();
		} else if(animation == end2){
			hideAnimation3();
		}
	}

	/**
	 * The label is resolved from a string resource when the item is built. The adapter shows
	 * imageUrl when it is set and falls back to imageResId otherwise.
	 */
	private class MenuMainItem{
		public String menuName;
		public RootContent content;
		public Integer imageResId;
		public String imageUrl;
		public MenuMainItem(int menuNameResId, RootContent content, Integer imageResId, String imageUrl){
			// The items are field initializers, which run after super(context), so getContext()
			// already returns the host here.
			this(getContext().getString(menuNameResId), content, imageResId, imageUrl);
		}

		/**
		 * コンストラクタ
		 * @param menuName List に表示する名前
		 * @param content クライアント側の Menu が選択されたのを
		 * MenuListView に伝えるための識別を行う際に
		 * MenuListView へ渡し、どのスタイルを選択されたのかを
		 * 伝えるためのものです。
		 * imageResId ローカルな画像リソース
		 */
		public MenuMainItem(String menuName, RootContent content, Integer imageResId, String imageUrl){
			this.menuName = menuName;
			this.content = content;
			this.imageResId = imageResId;
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * All three lists share one adapter over the same items; what a row shows depends on the tag
	 * of the parent list.
	 */
	private class MenuAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<MenuMainItem> listData;

		public MenuAdapter(List<MenuMainItem> list){
			this.listData = list;
			inflater=LayoutInflater.from(MenuListView.this.getContext());
		}
		@Override
		public int getCount() {
			return listData.size();
		}
		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListView lv = (ListView) parent;
			ListType ltype = (ListType) lv.getTag();
			MenuMainItem mmi = listData.get(position);
			// A recycled row is reused as it is, since every list inflates the same layout.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.menu_list_layout_type_webimage, null);
			}

			WebImageView imageView = (WebImageView) convertView.findViewById(R.id.listwebimage);
			// In the TEXT list the image is INVISIBLE rather than GONE, so it still takes its
			// space in the row.
			if(ltype != ListType.TEXT) {
				imageView.setVisibility(View.VISIBLE);
				if( mmi.imageUrl != null ){
					// A remote image is loaded through the app's download cache directory.
					imageView.setImageURL(mmi.imageUrl,
							AppDir.getDownloadCacheDir().getPath());
				} else {
					Resources res = MenuListView.this.getContext().getResources();
					imageView.setImageDrawable(res.getDrawable(mmi.imageResId));
				}
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}

			// The ICOM list never sets the text, so its text view stays as inflated.
			if(ltype != ListType.ICOM) {
				TextView text = (TextView) convertView.findViewById(R.id.listwebtext);
				FontUtil.setFont2TextView(text);
				text.setText(mmi.menuName);
			}
			return convertView;
		}


	}
	/**
	 * A sub-view counts as in front only if it is the last child, where showing moves it, and is
	 * currently shown.
	 */
	public boolean isFrontPurposeView(){
		return purposeView != null &&
				getChildAt(getChildCount() - 1) == purposeView &&
				purposeView.isShown();
	}

	/**
	 * Same rule as isFrontPurposeView, applied to the notification view.
	 */
	public boolean isFrontNotificationView(){
		return notificationView != null &&
				getChildAt(getChildCount() - 1) == notificationView &&
				notificationView.isShown();
	}

	public boolean isFrontFloorView(){
		return floorView != null &&
				getChildAt(getChildCount() - 1) == floorView &&
				floorView.isShown();
	}

	/**
	 * The field stays null until the purpose list has been shown once; isFrontPurposeView returns
	 * true only after that.
	 */
	public void hidePurposeView(){
		purposeView.hide();
	}

	public void hideNotificationView(){
		notificationView.hide();
	}

	/**
	 * floorView is null until the floor list has been opened, so this call requires that to have
	 * happened.
	 */
	public void hideFloorView(){
		floorView.hide();
	}
}
