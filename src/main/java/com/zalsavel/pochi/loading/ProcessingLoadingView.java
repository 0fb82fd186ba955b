/*
 * Loading view that shows a message blinking every 500 ms and a trail of footprint icons filling
 * two rows as progress rises. The constructor inflates the layout, sizes both rows to the icon's
 * height and starts the blink runner on the view's own handler, which onDetachedFromWindow stops.
 * The footprint images are created on the first setProgress call, when the display width is known,
 * and later calls only reveal more of them.
 */
package com.zalsavel.pochi.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.pochi.R;
import com.zalsavel.util.FontUtil;

import java.util.ArrayList;

public class ProcessingLoadingView extends LinearLayout {

    /**
     * Static, and set by each constructor from the footprint bitmap's width; initLoadingImgs uses
     * it to size and count the icons.
     */
    private static int iconWidth;

    /**
     * Count of footprints already revealed; starting at 1 means a progress that works out to zero
     * footprints reveals nothing.
     */
    private int setIconNum = 1;
    private LinearLayout oddLayout;
    private LinearLayout evenLayout;

    private int iconNum = 0;
    private boolean progressInitFlg = true;
    private ArrayList<ImageView> ivList = new ArrayList<ImageView>();
    private Handler handler = new Handler();
    private FlushTextRunner flushTextRunner;

    public ProcessingLoadingView(Context context, String loadingMsg){
        super(context);
        
        LayoutInflater inf = LayoutInflater.from(context);
        View loadingView = inf.inflate(R.layout.floor_loading_view, this);
        
        oddLayout = (LinearLayout)loadingView.findViewById(R.id.linearLayoutOdd);
        evenLayout = (LinearLayout)loadingView.findViewById(R.id.linearLayoutEven);
        
        FontUtil.setFont2TextView(loadingView);
        
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ashiato);

        iconWidth = icon.getWidth();
        
        oddLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, icon.getHeight()));
        evenLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, icon.getHeight()));
        
        TextView tv = (TextView)findViewById(R.id.tvLoading);
        tv.setText(loadingMsg);
        flushTextRunner = new FlushTextRunner(tv, handler);
        
        handler.postDelayed(flushTextRunner, 500L);
    }
    
    private static class FlushTextRunner implements Runnable {

        private View tvLoading;
        private Handler handler;
        private boolean visibleFlg = true;

        public FlushTextRunner(View tv, Handler handler){
            this.tvLoading = tv;
            this.handler = handler;
        }

        @Override
        public void run() {
            // The flag starts true, so the first run at 500 ms leaves the text visible and it
            // first disappears at 1000 ms; after that it flips every 500 ms and reposts itself
            // until its callbacks are removed.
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

	@Override
	public void onDetachedFromWindow() {
		handler.removeCallbacks(flushTextRunner);
	}

    public void setProgress(int sintyoku,int displayWidth){

        //イメージビュー初期化
        initLoadingImgs(displayWidth);

        //今の歩数を計算
        int nowKosu = (int)(((iconNum * 2) * sintyoku)/100.0);
            
        // Footprints are only ever added: if progress falls, nowKosu is below setIconNum and
        // nothing is hidden. With 10 images and sintyoku 50, nowKosu is 10*50/100 = 5, so images 0
        // through 4 become visible.
        if(nowKosu >= setIconNum){
            //足跡を進める
            for(int i=0;i<nowKosu;i++){
            	ivList.get(i).setVisibility(VISIBLE);
            }
            setIconNum = nowKosu;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // タッチイベントをここで消費する
        return true;
    }

    private void initLoadingImgs(int displayWidth){

        if(progressInitFlg){
            // Each image is two icon widths wide and one slot is left as margin; displayWidth 480
            // and iconWidth 40 give (480-80)/80 = 5 pairs, so 10 images. Later calls skip this
            // block, so their displayWidth is ignored.
            iconNum = (int)((displayWidth - (iconWidth * 2)) / ((iconWidth * 2.0)));
                    
            // Indenting the second row by one icon width, half an image, staggers its images
            // against the first row.
            evenLayout.setPadding(iconWidth, 0, 0, 0);
            
            for(int i=0;i<iconNum;i++){
                ImageView iv = new ImageView(getContext());
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ashiato));
                iv.setVisibility(View.INVISIBLE);
                iv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth * 2,LayoutParams.WRAP_CONTENT));
                // Images go into ivList alternately for the first and second row, so revealing
                // them in list order steps between the rows.
                ivList.add(iv);

                ImageView iv2 = new ImageView(getContext());
                iv2.setImageDrawable(getResources().getDrawable(R.drawable.ashiato));
                iv2.setVisibility(View.INVISIBLE);
                iv2.setLayoutParams(new LinearLayout.LayoutParams(iconWidth * 2,LayoutParams.WRAP_CONTENT));
                ivList.add(iv2);
                
                oddLayout.addView(iv);
                evenLayout.addView(iv2);
            }

            progressInitFlg = false;
        }

    }

}
