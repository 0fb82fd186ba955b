/*
 * Formats like history rows. Each row shows the date, one sentence chosen by the liked content's
 * type, and an arrow; unlike the base adapter, its rows can be clicked.
 */
package jp.co.prinera.fooop.connect.history.view;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.LikeHistory;

public class LikeHistoryAdapter extends HistoryListAdapter<LikeHistory>
{
	public LikeHistoryAdapter(Context context,
			List<LikeHistory> historyList)
	{
		super(context, historyList);
	}

	@Override
	protected void makeView(LikeHistory item, View view)
	{
		setProcessDate(view, item.getProcessDate());
		setProcessString(view, getProcessString(item));
		// Set on every bind, so each row shows the arrow whether it was newly inflated or
		// recycled.
		View arrowView = view.findViewById(R.id.arrow_button);
		arrowView.setVisibility(View.VISIBLE);
	}	
	
	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	/**
	 * Information and coupon likes share one format with shop, content name and content type name.
	 * Tweet, tweet comment and SNS post likes each use their own format with the shop name only.
	 * Any other type yields an empty string.
	 */
	private String getProcessString(LikeHistory like)
	{
		String process = "";
		switch (like.getContentType()) {
		case INFORMATION:
			// fall through
		case COUPON:
			process = mContext.getString(R.string.like_history_like_format,
					like.getShopName(),
					like.getContentName(),
					like.getContentTypeName());
			break;
		case MACHI_TWEET:
			process = mContext.getString(R.string.like_history_like_tweet_format,
					like.getShopName());
			break;
		case MACHI_TWEET_COMMENT:
			process = mContext.getString(R.string.like_history_like_tweet_comment_format,
					like.getShopName());
			break;
		case SNS_POST:
			process = mContext.getString(R.string.like_history_like_timeline_format,
					like.getShopName());
			break;
		default:
			break;
		}
		return process;
	}
}
