/*
 * Pages through a list of image URLs, one page per URL. Each page is a layout holding a
 * WebImageView that loads its URL using the download cache directory. Border padding, scale type
 * and background color are optional and apply only to pages created after they are set.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.util.ViewUtils;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;

public class ImagePagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Never holds null or empty strings, because add filters them out.
     */
    private List<String> mUrls = new ArrayList<String>();
    private Integer mBorderWidth = null;
    private ImageView.ScaleType mScaleType = null;
    private Integer mBackgroundColor = null;

    public ImagePagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void add(String url) {
        if( !TextUtils.isEmpty(url) ) {
            mUrls.add(url);
        }
    }

    public void addAll(List<String> urls) {
        if( urls != null ) {
            for( String url : urls ) {
                add(url);
            }
        }
    }

    public String getAt(int position) {
        // Out-of-range positions give null rather than throwing.
        return (position >= 0 && position < mUrls.size() ? mUrls.get(position) : null);
    }
    public void setBorderWidth(Integer pixel) {
        this.mBorderWidth = pixel;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and then added to the container by hand, since
        // instantiateItem is where a PagerAdapter must add its page.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.common_show_image, null);

        WebImageView webImageView = (WebImageView) layout.findViewById(R.id.common_show_image);
        if( mBorderWidth != null ) {
            webImageView.setPadding(mBorderWidth, mBorderWidth, mBorderWidth, mBorderWidth);
        }
        if( mScaleType != null ){
            webImageView.setScaleType(mScaleType);
        }
        if( mBackgroundColor != null ) {
            webImageView.setBackgroundColor(mBackgroundColor);
        }
        webImageView.setErrorDrawable(null);    // エラーイメージを表示しない
        webImageView.setImageURL(getAt(position), AppDir.getDownloadCacheDir().getPath());
        container.addView(layout);

        // The layout itself is returned as the page key, which lets isViewFromObject compare the
        // view directly.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewUtils.cleanupDrawable((View)object);
        // The page is removed here because instantiateItem added it to this container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the same layout object it added.
        return view.equals(object);
    }
    
    public void setScaleType(ImageView.ScaleType scaleType){
        this.mScaleType = scaleType;
    }
    
    public void setBackgroundColor(int color){
        this.mBackgroundColor = color;
    }
}
