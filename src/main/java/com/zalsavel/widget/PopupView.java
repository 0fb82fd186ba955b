/*
 * Full-screen overlay that puts itself into the activity's content view to show a framed image,
 * and serves as the base for other popups. The constructor starts it invisible and clickable,
 * tells a Callback activity about it and calls setup to inflate the content. show adds it to the
 * content root and fades it in. hide fades it out and removes it when the fade ends. The listener
 * gets onShow at the start of the fade-in and onHide after removal. On a layout change the frame
 * is sized to a centred 5:6 box.
 */
package com.zalsavel.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.util.Log;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.util.UrlUtils;

/**
 * ポップアップするView(画像)
 */
public class PopupView extends FrameLayout {
	public interface Callback {
		/**
		 * アクションViewの設定通知
		 * @param actionView PopupViewまたはそのサブクラス
		 */
		public void setActionView(PopupView actionView);
	}
	
	public interface PopupEventListener {
		public void onShow(PopupView popup);
		public void onHide(PopupView popup);
	}

	static final String TAG = "PopupView";
	Activity activity;
	PopupEventListener listener;
	ViewGroup contentsRoot;

	/**
	 * setup runs inside this constructor, before any subclass field initializers, so a subclass
	 * field that has an initializer is reassigned after setup has run.
	 */
	public PopupView(Context context) {
		super(context);
		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		activity = (Activity)context;
		contentsRoot = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);

		// 非表示
		setVisibility(View.INVISIBLE);
		
		// ポップアップ表示時にクリックイベントを消費する
		setClickable(true);
		
		// アクションビューの設定
		if(context instanceof Callback) {
			((Callback) context).setActionView(this);
		}
		
		// 表示、レイアウト設定
		setup();
	}
	
	/**
	 * 初期化処理
	 */
	void setup() {
		// xmlからViewを作成して自分のViewに追加
		View v = activity.getLayoutInflater().inflate(R.layout.popup_image, null);
		addView(v);
		// 閉じるボタンを設定
		Button closeButton = (Button)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	protected void vibrate() {
		// 振動させる
		Vibrator vibrator = (Vibrator)activity.getSystemService(Activity.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}
	
	private void startFadeIn() {
		// ポップアップ時の初回表示のアニメーション
		final PopupView view = this;
		// The listener is captured when the fade starts, so a setListener call during the
		// animation does not change who is notified.
		final PopupEventListener listener = this.listener;
		
		AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if(listener != null) {
					listener.onShow(view);
				}
			}
			
		});
		startAnimation(animation);
	}
	
	/**
	 * 表示
	 */
	void show() {
		// addView needs the popup to have no parent, so show must not be called again before
		// hide's fade-out has removed it, or ViewGroup throws IllegalStateException.
		contentsRoot.addView(this);
		setVisibility(View.VISIBLE);
		startFadeIn();
	}
	
	/**
	 * 画像を表示
	 * @param imageUrl 画像URL
	 */
	public void showImage(String imageUrl) {
		Log.v(TAG, "showImage:" + this);

		vibrate();
		show();
		
		WebImageView imageView = (WebImageView)findViewById(R.id.image);
		imageView.setImageURL(UrlUtils.normalizeUrl(imageUrl, AppDefs.kCMSUrl), AppDir.getDownloadCacheDir().getPath());
	}

	/**
	 * 非表示
	 */
	public void hide() {
		final ViewGroup contentsRoot = this.contentsRoot;
		final PopupView view = this;
		final PopupEventListener listener = this.listener;
		AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// 完全にアニメーションしたらViewから取り除く
				view.setVisibility(View.INVISIBLE);
				contentsRoot.removeView(view);
				
				if(listener != null) {
					listener.onHide(view);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		});
		startAnimation(animation);
	}
	
	public void setListener(PopupEventListener listener) {
		this.listener = listener;
	}
	
	void layout(boolean changed, int left, int top, int right, int bottom) {
		// frameのID
		View frame = findViewById(R.id.popup_frame);
		// 画像を表示するWebImageView
		WebImageView imageView = (WebImageView)findViewById(R.id.image);
		
		// 親Viewのサイズ
		int w = contentsRoot.getRight() - contentsRoot.getLeft();
		int h = contentsRoot.getBottom() - contentsRoot.getTop();
		
		Log.v(TAG, "width:" + w + " height:" + h);
		
		if(w < h) {
			// Portrait example w=1080, h=1920: rw=864, rh=(int)(1036.8+0.5)=1037, rl=108,
			// rt=(int)(883*0.5)=441, so the frame spans 108..972 across and 441..1478 down.
			int rw = (int)(w * 0.8 + 0.5);
			int rh = (int)(rw * 1.2 + 0.5);
			
			// 画面中央に配置する
			int rl = (int)((w - rw) * 0.5);
			int rt = (int)((h - rh) * 0.5);
			int rr = rl + rw;
			int rb = rt + rh;
			
			// 画像の余白
			int m = ScreenUtils.dipToPixel(activity, 20);
			
			// The image is placed in the frame's own coordinates, inset by the 20 dip margin on
			// every side.
			frame.layout(rl, rt, rr, rb);
			// 画像のサイズ・位置調整
			imageView.layout(m, m, rw - m, rh - m);
			
			Log.v(TAG, "a w:" + rw + " h:" + rh + " l:" + rl + " t:" + rt + " r:" + rr + " b:" + rb);
		} else {
			int rh = (int)(h * 0.8 + 0.5);
			// Landscape example w=1920, h=1080: rh=864, rw=(int)(720+0.5)=720, rl=600, rt=108.
			int rw = (int)(rh * (1.0 / 1.2) + 0.5);
			int rl = (int)((w - rw) * 0.5);
			int rt = (int)((h - rh) * 0.5);
			int rr = rl + rw;
			int rb = rt + rh;
			
			// 画像の余白
			int m = ScreenUtils.dipToPixel(activity, 20);
			
			frame.layout(rl, rt, rr, rb);
			// 画像のサイズ・位置調整
			imageView.layout(m, m, rw - m, rh - m);
			
			Log.v(TAG, "b w:" + rw + " h:" + rh + " l:" + rl + " t:" + rt + " r:" + rr + " b:" + rb);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// super.onLayout runs first, so on a size change the positions set by layout() replace
		// those FrameLayout gave the frame and image.
		super.onLayout(changed, left, top, right, bottom);
		if(changed) {
			// サイズ変更時に呼び出す
			layout(changed, left, top, right, bottom);
		}
	}
}
