/*
 * A fan-out quick menu whose sub-buttons swing into place around fixed pivots.
 * onBuildMenuButtonComponent must run first. For each model it attaches the listeners to the
 * button with that ID, hides the button, positions it from the bottom-right corner and records it
 * in order. show then makes the view visible and rotates each recorded button in from -180
 * degrees. hide rotates the buttons back out, and the last button's end callback sets every button
 * and the view to GONE. isShowing reports a flag that is set when show starts and cleared when
 * hide starts, not when an animation ends.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalsavel.pochi.R;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.SlideContentLayout;

import java.util.ArrayList;
import java.util.List;

public class QuickMenuView extends SlideContentLayout {

	/**
	 * クイックメニューに表示するボタンのリスト
	 */
	private ArrayList<Button> subMenuButtonAL = new ArrayList<Button>();
	
	/**
	 * サブメニュを構築するためのモデル
	 */
	private List<QuickMenuModel> menuModel = new ArrayList<QuickMenuModel>();
	
	/**
	 * 表示制御（オープン・クローズ）フラグ
	 */
	private boolean openFlag = false;
	
	/**
	 * セットするコンテキスト
	 */
	private Context context;
	
	/**
	 * アニメーションの回転中心座標
	 */
	private String[] pivotX = {"89dp","68dp","28dp","-10dp"};
	/**
	 * The pivot and position tables have four entries each and are indexed by model position, so
	 * at most four models can be built and animated; a fifth would index past the arrays.
	 */
	private String[] pivotY = {"44dp","80dp","95dp","95dp"};
	
	/**
	 * アニメーション後のボタン座標
	 */
	private String[] buttonX = {"156dp","133dp","93dp","51dp"};
	private String[] buttonY = {"105dp","139dp","159dp","153dp"};
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public QuickMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context is kept because the dp strings are converted to pixels again on every build,
		// show and hide.
		this.context = context;
		setVisibility(GONE);
		
		// inflate layout
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.quick_menu, this);

		// スクロール座標がプロパティに設定されているか確認
		Integer scroll_x = null;
		Integer scroll_y = null;
		// The optional scroll_pos_x and scroll_pos_y attributes are read without a namespace and
		// converted from dp to pixels. If only one of them is given, the other axis scrolls to 0.
		if( attrs.getAttributeValue(null, "scroll_pos_x") != null ) {
			scroll_x = ScreenUtils.parseDipAndToPixel(context, attrs.getAttributeValue(null, "scroll_pos_x"));
		}
		if( attrs.getAttributeValue(null, "scroll_pos_y") != null ) {
			scroll_y = ScreenUtils.parseDipAndToPixel(context, attrs.getAttributeValue(null, "scroll_pos_y"));
		}
		if( scroll_x != null || scroll_y != null ) {
			int x = scroll_x == null ? 0 : (int)scroll_x;
			int y = scroll_y == null ? 0 : (int)scroll_y;
			scrollTo(x, y);
		}
		
	}
	
	/**
	 * サブパネルとボタンを構築する
	 * @param model サブパネルとボタンの構成を指定するするモデルのリスト
	 */
	public void onBuildMenuButtonComponent(List<QuickMenuModel> model){
		
		menuModel = model;
		
		//各ボタンにリスナーと座標をセット
		for(int i = 0; i < menuModel.size(); i++){
			Button button = (Button)findViewById(menuModel.get(i).rssId);
			if(menuModel.get(i).buttonOnClickListener != null){
				button.setOnClickListener(menuModel.get(i).buttonOnClickListener);
			}
			if(menuModel.get(i).buttonOnTouchListener != null){
				button.setOnTouchListener(menuModel.get(i).buttonOnTouchListener);
			}
			//アニメーション前のサブメニュー用ボタンは非表示にしておく
			button.setVisibility(View.INVISIBLE);
			
			//ボタン座標設定
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM | Gravity.RIGHT);
			// Only the right and bottom margins are set. With BOTTOM | RIGHT gravity, they place
			// the button that far from the lower-right corner; for example, the first button sits
			// 156dp from the right and 105dp from the bottom.
			lparams.setMargins(0,0,
					ScreenUtils.parseDipAndToPixel(context,buttonX[i]),
					ScreenUtils.parseDipAndToPixel(context,buttonY[i]));
			button.setLayoutParams(lparams);
			
			//ArrayListにボタンを登録
			subMenuButtonAL.add(button);
		}
	}
	
	/**
	 * クイックメニューのアニメーション初期化と実行
	 */
	private void startQuickMenuMove(){
		openFlag = true;
		
		int animTime = 800;
		int animStartDegrees = 0;
		int pivotXValue = 0;
		int pivotYValue = 0;
		
		setVisibility(VISIBLE);
		
		for(int i = 0; i < menuModel.size(); i++){
			
			//回転中心座標をdpからピクセルに変換
			pivotXValue = ScreenUtils.parseDipAndToPixel(context,pivotX[i]);
			pivotYValue = ScreenUtils.parseDipAndToPixel(context,pivotY[i]);
			
			//回転アニメーションの設定
			RotateAnimation rotateAnim = new RotateAnimation(
					animStartDegrees-180,animStartDegrees+0,
					pivotXValue,pivotYValue);
			
			// Opening durations shrink by 50 ms per button (800, 750, 700, then 650 ms), so later
			// buttons land sooner. The pivot is given in pixels relative to the button.
			rotateAnim.setDuration(animTime);
			
			//アニメーションの開始
			subMenuButtonAL.get(i).startAnimation(rotateAnim);
			// The button was left INVISIBLE by the build, so it becomes visible here, at the start
			// of its rotation.
			subMenuButtonAL.get(i).setVisibility(VISIBLE);
			animTime -= 50;
		}
	}
	
	/**
	 * クイックメニューを閉じるアニメーションの初期化と実行
	 */
	private void removeSubMenuMove(){
		openFlag = false;
		
		int animTime = 800;
		int animStartDegrees = 0;
		int pivotXValue = 0;
		int pivotYValue = 0;
		
		//ボタンが無い場合はアニメーションしない
		if(menuModel.size() == 0){
			// With no buttons there is no animation to wait for, so the view is hidden at once.
			setVisibility(GONE);
		}else{
			for(int i = 0; i < menuModel.size(); i++){
				
				//回転中心座標をdpからピクセルに変換
				pivotXValue = ScreenUtils.parseDipAndToPixel(context,pivotX[i]);
				pivotYValue = ScreenUtils.parseDipAndToPixel(context,pivotY[i]);
				
				//回転アニメーションの設定
				RotateAnimation rotateAnim = new RotateAnimation(
						animStartDegrees+0,animStartDegrees-180,
						pivotXValue,pivotYValue);
				
				rotateAnim.setDuration(animTime);
				
				// The last button's end listener hides every button and the view. Closing durations
				// grow: 800, 850, 900 and 950 ms, so the last button ends after all the others.
				if(i == menuModel.size() - 1)
				rotateAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Every recorded button is reset here, not only the one whose animation
						// has just ended.
						for(int i = 0; i < menuModel.size(); i++){
							//アニメーション後のサブメニュー用ボタンは非表示にして画面表示から外す
							subMenuButtonAL.get(i).clearAnimation();
							subMenuButtonAL.get(i).setVisibility(View.GONE);
						}
						setVisibility(GONE);
					}

				});
				
				//アニメーションの開始
				subMenuButtonAL.get(i).startAnimation(rotateAnim);
				animTime += 50;
			}
		}
	}
	
	/**
	 * 表示処理
	 */
	public void show() {
		//クイックメニューのアニメーション初期化と実行
		startQuickMenuMove();
	}
	
	/**
	 * 非表示処理
	 */
	public void hide() {
		//サブメニューを閉じる処理を行う
		removeSubMenuMove();
	}
	
	/**
	 * QuickMenuが表示されているかを判定
	 * @return 表示されているならtrue、それ以外はfalse
	 */
	public Boolean isShowing()
	{
		return openFlag;
	}
	
}
