/*
 * A bottom-sliding balloon that shows one Place over the map: its thumbnail, name, categories, and
 * route, detail, notification and close buttons. show stores the place, starts the thumbnail
 * download and fills the labels. hide and hideNoAnimation slide the balloon away and clear the
 * stored place. toggleShow chooses between showing and hiding by comparing the requested place
 * with the stored one. Button clicks go through fixed inner handlers to listener fields that
 * callers may set at any time, and switchDetailButtons cross-fades the detail and notification
 * buttons.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.util.Log;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.SlideLayout;
import com.zalsavel.widget.WebImageView;

import java.io.File;

public class PlaceBalloonView extends SlideLayout {

	/**
	 * Log tag
	 */
	private static final String TAG = "PlaceBalloonView";

	/**
	 * A single listener instance serves every hide fade; each switchDetailButtons call points it
	 * at the view to remove before that fade starts.
	 */
	private HideAnimListener hideAnimListener = new HideAnimListener();

	/**
	 * ルートボタンリスナー
	 */
	private android.view.View.OnClickListener routeButtonListener;
	/**
	 * 詳細ボタンリスナー
	 */
	private android.view.View.OnClickListener detailButtonListener;
	/**
	 * 通知ボタンリスナー
	 */
	private android.view.View.OnClickListener notificationButtonListener;

	/**
	 * 表示している場所
	 */
	private Place place;

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public PlaceBalloonView(Context context, AttributeSet attrs) {
		// The balloon starts GONE and appears only through show. The layout is inflated into this
		// view so that the findViewById calls below find its buttons.
		super(context, attrs);

		setSide(Side.Bottom);

		setVisibility(GONE);

		// Inflate Layout
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.place_balloon, this);

		routeButtonListener = null;
		detailButtonListener = null;
		notificationButtonListener = null;

		// 表示している場所の初期化
		this.place = null;

		// 各ボタンに処理を登録
		findViewById(R.id.route_button).setOnClickListener(new OnClickListener() {
			// The handler reads the listener field at click time, so a listener set after
			// construction still takes effect, and a null field makes the click do nothing.
			public void onClick(View v) {
				if( routeButtonListener != null ) {
					routeButtonListener.onClick(v);
				}
			}
		});

		findViewById(R.id.detail_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( detailButtonListener != null ) {
					detailButtonListener.onClick(v);
				}
			}
		});

		findViewById(R.id.notification_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( notificationButtonListener != null ) {
					notificationButtonListener.onClick(v);
				}
			}
		});

		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The close button hides with the slide animation, which also clears the stored
				// place.
				hide();
			}
		});

		// On screens with a colour depth of 16 bits or less, the shadow view loses its background
		// drawable.
		if( ScreenUtils.getScreenColorDepth(context) <= 16) {
			findViewById(R.id.shadow_background).setBackgroundDrawable(null);
		}
	}

	/**
	 * ルートボタン押下のリスナーを登録する
	 * @param l
	 */
	public void setOnClickRouteButtonListener(OnClickListener l) {
		routeButtonListener = l;
	}

	/**
	 * 詳細ボタン押下のリスナーを登録する
	 * @param l
	 */
	public void setOnClickDetailButtonListener(OnClickListener l) {
		detailButtonListener = l;
	}

	/**
	 * 通知ボタン押下のリスナーを登録する
	 * @param l
	 */
	public void setOnClickNotificationButtonListener(OnClickListener l) {
		notificationButtonListener = l;
	}

	@Override
	public void setOnClosedListener(SlideLayout.OnClosedListener l) {
		super.setOnClosedListener(l);
	}

	/**
	 * 表示する
	 * @param place
	 */
	public void show(Place place) {
		show(place, null);
	}

	/**
	 * 表示する
	 * @param pathUrl 場所のサムネイル画像Url(nullなら場所のバルーン用サムネイル)
	 */
	public void show(Place place, String pathUrl) {
		// place must not be null, because its thumbnail URL, name, categories and detail URL are
		// all read below. Calling show again overwrites the labels, thumbnail and stored place
		// with the new place's values.
		Log.v(TAG, "show " + place);

		super.show();

		this.place = place;

		// The background is mutated before its alpha changes, so the change applies to this view's
		// drawable alone and not to other views that use the same resource.
		WebImageView thumbnailView = (WebImageView) findViewById(R.id.thumbnail);
		// The completion listener is replaced on every show. On a failed or empty download the
		// thumbnail background stays opaque.
		thumbnailView.getBackground().mutate().setAlpha(255);
		thumbnailView.setOnCompletedListener(new WebImageView.OnCompletedListener() {
			public void onCompleted(WebImageView view, File file, HttpClientException e) {
				if( file == null || e != null ) {
					return;
				}
				// 画像取得に成功したら背景を透明にする
				view.getBackground().mutate().setAlpha(0);
			}
		});

		// A null pathUrl selects the place's balloon thumbnail, and any other value is downloaded
		// in its place. Both are cached under the app's download cache directory.
		if(pathUrl == null){
			thumbnailView.setImageURL(place.getThumbnailUrlBalloon(), AppDir.getDownloadCacheDir().getPath());
		}else{
			thumbnailView.setImageURL(pathUrl, AppDir.getDownloadCacheDir().getPath());
		}

		((TextView)findViewById(R.id.title_label)).setText(place.getName());
		((TextView)findViewById(R.id.category_label)).setText(getContext().getString(R.string.balloon_category_name) + place.getCategoriesString());

		// Only the detail button depends on the place. The route and notification buttons keep
		// whatever state they had before.
		if( place.getDetailUrl() != null ) {
			setEnabledDetail(true);
		} else {
			setEnabledDetail(false);
		}
	}

	/**
	 * 表示と非表示を切り替え
	 * @param place 表示する場所データ
	 * @return 表示したらtrue、非表示にしたらfalse
	 */
	public boolean toggleShow(Place place) {
		return toggleShow(place, null);
	}

	/**
	 * Hides only when the balloon is visible and holds a place equal to the argument; otherwise it
	 * shows the argument. For example, calling it with place A twice returns true and then false,
	 * while calling it with A and then B returns true both times. place must be non-null because
	 * equals is called on it.
	 */
	public boolean toggleShow(Place place, String pathUrl) {
		boolean result = true;
		if( this.getVisibility() == VISIBLE && place.equals(this.place) ) {
			hide();
			result = false;
		} else {
			show(place, pathUrl);
		}
		return result;
	}

	/**
	 * 非表示
	 */
	@Override
	public void hide() {
		// Animation有りで隠す
		hide(true);
	}
	/**
	 * 非表示(Animation無し)
	 */
	@Override
	public void hideNoAnimation() {
		// Animation無しで隠す
		hide(false);
	}

	/**
	 *
	 * @param anim true:Animation有り、false:Animation無し
	 */
	private void hide(Boolean anim) {
		Log.v(TAG, "hide");

		if(anim){
			super.hide();
		}else{
			super.hideNoAnimation();
		}

		// Because the place is cleared on either kind of hide, a later toggleShow with the same
		// place shows it again instead of hiding it.
		this.place = null;
	}

	/**
	 * Called when showing completed.
	 */
	@Override
	protected void onShowing() {
		super.onShowing();

		//表示完了したら自分のViewをクリッカブルにし、マップ移動イベントを無効にする
		this.setClickable(true);
	}

	/**
	 * Called when hiding completed.
	 */
	@Override
	protected void onHided() {
		super.onHided();

		//非表示完了したら自分のViewをクリック不可にし、マップ移動イベントを有効にする
		this.setClickable(false);
	}

	/**
	 * These getters and setters act directly on the inflated buttons, so their state lasts across
	 * show and hide calls.
	 */
	public boolean isEnabledRoute() {
		return findViewById(R.id.route_button).isEnabled();
	}

	public void setEnabledRoute(boolean enabled) {
		findViewById(R.id.route_button).setEnabled(enabled);
	}

	public boolean isEnabledDetail() {
		return findViewById(R.id.detail_button).isEnabled();
	}

	public void setEnabledDetail(boolean enabled) {
		findViewById(R.id.detail_button).setEnabled(enabled);
	}

	public boolean isEnabledNotification() {
		return findViewById(R.id.notification_button).isEnabled();
	}

	public void setEnabledNotification(boolean enabled) {
		findViewById(R.id.notification_button).setEnabled(enabled);
	}

	/**
	 * @return 現在表示されている場所を返す
	 */
	public Place getPlace() {
		// Returns null before the first show and after any hide.
		return this.place;
	}

	/**
	 * BalloonViewが表示されているかを判定
	 * @return 表示されているならtrue、それ以外はfalse
	 */
	public boolean isShowing()
	{
		return this.getVisibility() == VISIBLE;
	}

	/**
	 * change detailButton to notifyButton
	 */
	public void changeDetailButtonToNotification(){
		switchDetailButtons(findViewById(R.id.notification_button), findViewById(R.id.detail_button));
	}

	/**
	 * change detailButton to normal
	 */
	public void changeDetailButtonToNormal(){
		switchDetailButtons(findViewById(R.id.detail_button), findViewById(R.id.notification_button));
	}

	public void switchDetailButtons(View showView, View hideView){
		// Does nothing when showView is already visible and hideView is not. Otherwise showView
		// becomes visible with a 500 ms fade from alpha 0 to 1, while hideView fades from 1 to 0
		// over 500 ms and is set to GONE when that fade ends.
		int animStart = 0;
		int animEnd = 0;
		// showViewが出ていて、hideViewが引っ込んでいるなら，ボタンの切り替えは不要
		if( showView.getVisibility() != View.VISIBLE || hideView.getVisibility() == View.VISIBLE){
			AlphaAnimation showAnim = new AlphaAnimation(animStart,animEnd+1);
			showAnim.setDuration(500);
			showView.startAnimation(showAnim);
			showView.setVisibility(View.VISIBLE);

			AlphaAnimation hideAnim = new AlphaAnimation(animStart+1,animEnd);
			hideAnim.setDuration(500);
			hideAnimListener.setHideView(hideView);
			hideAnim.setAnimationListener(hideAnimListener);
			hideView.startAnimation(hideAnim);
			showView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the assigned view to GONE when a fade ends; its start and repeat callbacks do nothing.
	 */
	private static class HideAnimListener implements Animation.AnimationListener{
		private View hideView;
		public void setHideView(View view){
			hideView = view;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			hideView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation){
		}
	}
}
