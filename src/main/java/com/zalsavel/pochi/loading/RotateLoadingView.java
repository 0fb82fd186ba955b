/*
 * Overlay that spins a footprint circle and blinks a message. The caller supplies the handler that
 * runs the blink; blinking begins at construction while the view is still hidden, show adds the
 * view to a parent, starts the rotation and fades it in, and hide fades it out and then stops the
 * blinking and detaches it. The second constructor differs only in optionally setting the text to
 * 15 sp.
 */
package com.zalsavel.pochi.loading;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.pochi.R;
import com.zalsavel.util.FontUtil;

public class RotateLoadingView extends LinearLayout {

	private View rootView;
	private Handler handler;
	private ImageView ashiatoIV;
	private FlashTextRunner flashTextRunner;

	public RotateLoadingView(Context context, String loadingMsg, Handler handler){
        super(context);
        this.handler = handler;
        
        LayoutInflater inf = LayoutInflater.from(context);
        // Inflating with this view as the parent attaches the layout and returns this view itself,
        // so rootView is the view that show and hide add and remove.
        rootView = inf.inflate(R.layout.uploading_view, this);

        FontUtil.setFont2TextView(rootView);

        ashiatoIV = (ImageView)rootView.findViewById(R.id.ashiatoCircle);

        TextView tv = (TextView)findViewById(R.id.tvLoading);
        tv.setText(loadingMsg);

        flashTextRunner = new FlashTextRunner(tv, handler);
        handler.postDelayed(flashTextRunner, 500L);

        rootView.setVisibility(View.GONE);
    }

	public RotateLoadingView(Context context, String loadingMsg, Handler handler, boolean isSmallText){
        super(context);
        this.handler = handler;
        
        LayoutInflater inf = LayoutInflater.from(context);
        rootView = inf.inflate(R.layout.uploading_view, this);

        FontUtil.setFont2TextView(rootView);

        ashiatoIV = (ImageView)rootView.findViewById(R.id.ashiatoCircle);

        TextView tv = (TextView)findViewById(R.id.tvLoading);
        tv.setText(loadingMsg);
        
        if(isSmallText){
        	tv.setTextSize(15.0f);
        }

        flashTextRunner = new FlashTextRunner(tv, handler);
        handler.postDelayed(flashTextRunner, 500L);

        rootView.setVisibility(View.GONE);
    }
    
    /**
     * Toggles the text's visibility on each run and reposts itself every 500 ms until
     * removeCallbacks is called in hide or onDetachedFromWindow.
     */
    private static class FlashTextRunner implements Runnable {

        private View tvLoading;
        private Handler handler;
        private boolean visibleFlg = true;

        public FlashTextRunner(View tv, Handler handler){
            this.tvLoading = tv;
            this.handler = handler;
        }

        @Override
        public void run() {
            if(visibleFlg){
                tvLoading.setVisibility(VISIBLE);
                visibleFlg = false;
            }
            else{
                tvLoading.setVisibility(INVISIBLE);
                visibleFlg = true;
            }
            
            handler.postDelayed(this, 500L);
        }

    }
	
	public void show(final ViewGroup parentView){
		
		// The rotation is started before the view is added and made visible, so the circle is
		// already turning when it fades in.
		rotateAshiato();
		
        parentView.addView(rootView);
        
        AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(500);
		this.startAnimation(anim);
		
		rootView.setVisibility(VISIBLE);
    }
	
	public void hide(final ViewGroup parentView){

		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Clean-up waits for the fade-out to finish so the view stays on screen while it
			// fades; rootView is cleared afterwards, so show must not be called again on this
			// instance.
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.removeCallbacks(flashTextRunner);
		        
				rootView.setVisibility(GONE);
				parentView.removeView(rootView);
				rootView = null;
			}
		});
		anim.setDuration(500);
		this.startAnimation(anim);
		
    }
	
	/**
	 * Spins the circle about its centre from 0 to 3600 degrees over 30000 ms, which is one turn
	 * every three seconds, at constant speed and without end.
	 */
	private void rotateAshiato(){
		
		// 回転アニメーション
	   Animation anime = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	   // 無限の繰り返し
	   anime.setRepeatCount(Animation.INFINITE);
	   // アニメーション速度の指定
	   anime.setDuration(30000);                       
	   // 一定の速度で実行
	   LinearInterpolator adi = new LinearInterpolator();
	   anime.setInterpolator(adi);  
	   // アニメーションスタート
	   ashiatoIV.startAnimation(anime);
   
	}
	
	@Override
	public void onDetachedFromWindow() {
		handler.removeCallbacks(flashTextRunner);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// タッチイベントをここで消費する
		return true;
    }
	
}
