/*
 * Reports the outcome of a Weibo request as a long toast, success text on completion and failure
 * text on exception, and ignores the response body and the exception details.
 */
package jp.co.prinera.fooop.connect.sns.listenner;

import android.content.Context;
import android.widget.Toast;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboUpdateListener implements RequestListener{
	
	private Context mContext;
	
	public WeiboUpdateListener(Context context) {
		mContext = context;
	}
	
    @Override
    public void onComplete(String response) {
    	Toast.makeText(mContext, "新浪微博发送成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Toast.makeText(mContext, "新浪微博发送失败", Toast.LENGTH_LONG).show();
    }
}
