/*
 * Binds each tweet item to a recycled list row, filling in the profile image, nickname, content
 * name, post date, tweet text, photo marker, like and reply counts, and mood. The optional
 * LinkClickCallback from the second constructor turns on click handling. One listener per row maps
 * the profile image and nickname to MEMBER and the mood block to MOOD, asks shouldEnableLinkClick,
 * and then calls onLinkClick. Links inside the tweet text go to onLinkTagClick or onLinkURLClick.
 * updateItem merges fresh data into a held item found by content ID.
 */
package jp.co.prinera.fooop.connect.machitweet.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.util.CustomLinkMovementMethod;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.File;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.util.HtmlTextUtils;
import jp.co.prinera.fooop.connect.common.view.list.RefreshableAsyncArrayAdapter;
import jp.co.prinera.fooop.connect.init.view.ProfileGridViewImageAdapter;

public class MachiTweetListAdapter extends RefreshableAsyncArrayAdapter<MachiTweetListItem> {

	private List<MachiTweetListItem> mItems;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * This is null when the two-argument constructor is used; then no view gets a click listener
	 * and the tweet text stays plain.
	 */
	private LinkClickCallback mCallback;

	public MachiTweetListAdapter(Context context, List<MachiTweetListItem> items) {
		super(context, 0, items);
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public MachiTweetListAdapter(Context context, List<MachiTweetListItem> items, LinkClickCallback callback) {
		super(context, 0, items);
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each branch below resets every view it touches, or the previous
		// row's text, listeners or layout would show through.
		View v = convertView;
		final MachiTweetListItem item = mItems.get(position);

		if (v == null) {
			v = mInflater.inflate(R.layout.machi_tweet_list_item, null);
		}

		View.OnClickListener linkLictener = null;
		if (mCallback != null) {
			 linkLictener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null) {
						LinkType type;
						switch (v.getId()){
						case R.id.item_profile_image:
						case R.id.item_nickname:
							type = LinkType.MEMBER;
							break;
						case R.id.item_mood:
							type = LinkType.MOOD;
							break;
						// Any other id, including the content name view that also gets this
						// listener, returns without calling the callback.
						default:
							return;
						}

						if (mCallback.shouldEnableLinkClick(type, item)) {
							mCallback.onLinkClick(type, item);
						}
					}
				}
			};
		}

		final WebImageView profile = (WebImageView) v.findViewById(R.id.item_profile_image);
		final TextView nickname = (TextView) v.findViewById(R.id.item_nickname);

		// プロフィール画像とニックネーム
		if (null != item.getMember()) {
			profile.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
	    	profile.setErrorDrawable(mContext.getResources().getDrawable(R.drawable.common_profile_default));
	    	profile.setImageURL(item.getMember().getIconUrl(), AppDir.getDownloadCacheDir().getAbsolutePath());
			nickname.setText(item.getMember().getNickname());
			profile.setOnClickListener(linkLictener);
			nickname.setOnClickListener(linkLictener);
		} else {
			profile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_profile_default));
			profile.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());
			nickname.setText(null);
			// Android's setOnClickListener marks a view clickable even when given null, so the two
			// setClickable calls below undo that for rows with no member.
			profile.setOnClickListener(null);
			nickname.setOnClickListener(null);
			profile.setClickable(false);
			nickname.setClickable(false);
		}
		// お店名
		TextView contentName = (TextView) v.findViewById(R.id.item_content_name);
		contentName.setText(item.getContentName());
		contentName.setOnClickListener(linkLictener);
		// 投稿日時
		TextView postDate = (TextView) v.findViewById(R.id.item_post_date);
		postDate.setText(DateUtils.convert(item.getPostedDateTime(),mContext.getString(R.string.common_datetime_nosec_format)));

		// 投稿したつぶやき
		TextView tweetContent = (TextView) v.findViewById(R.id.item_tweet_content);
		if (item.getMachiTweet() != null) {
			// The text is plain by default; only with a callback is it passed through
			// convertHashtag with its tags and parsed as HTML, which makes the links tappable.
			Spanned content = new SpannedString(item.getMachiTweet());
			if (mCallback != null) {
				content = Html.fromHtml(HtmlTextUtils.convertHashtag(item.getMachiTweet(), item.getMachiTweetTags()));
			}
			tweetContent.setText(content);
			// A new movement method is made on every bind so the URL listener captures this row's
			// item.
			CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();
			linkMovementMethod.setOnUrlClickListener(new CustomLinkMovementMethod.OnUrlClickListener() {
				@Override
				public void onUrlClick(TextView textView, Uri uri) {
					Log.d("MachiTweetListAdapter", uri.toString());
					if (mCallback != null) {
						if (uri.getScheme() != null
								&& uri.getScheme().equals("foco")
								&& uri.getHost() != null
								&& uri.getHost().equals("showTweetList")) {
							mCallback.onLinkTagClick(item, uri.getQueryParameter("hasTag"));
						} else {
							mCallback.onLinkURLClick(item, uri);
						}
					}
				}
			});

			tweetContent.setMovementMethod(linkMovementMethod);
		} else {
			tweetContent.setText(null);
		}
		// 写真ありか判定
		ImageView photoCount = (ImageView) v.findViewById(R.id.item_has_photo);
		// The marker is hidden for null or 0; MachiTweetListItem stores null, not 0, when it has
		// no image URLs.
		if (item.getPhotoCount() != null && item.getPhotoCount() != 0) {
			photoCount.setVisibility(View.VISIBLE);
		} else {
			photoCount.setVisibility(View.GONE);
		}
		// いいね数
		TextView likeCount = (TextView) v.findViewById(R.id.item_like_count);
		if (item.getLikeCount() != null) {
			likeCount.setText(item.getLikeCount().toString());
		} else {
			likeCount.setText(null);
		}
		// 返信数
		TextView commentCount = (TextView) v.findViewById(R.id.item_comment_count);
		if (item.getCommentCount() != null) {
			commentCount.setText(item.getCommentCount().toString());
		} else {
			commentCount.setText(null);
		}
		// 気分
		final View moodView = v.findViewById(R.id.item_mood);
		WebImageView moodImage = (WebImageView) v.findViewById(R.id.image_mood);
		TextView moodName = (TextView)v.findViewById(R.id.text_mood);

		// The mood block shows only if ID, name and icon URL are all present; otherwise INVISIBLE
		// keeps its space in the row.
		if (item.getMoodId() != null && item.getMoodName() != null && item.getPubBinUrlMoodIcon() != null) {
			moodView.setVisibility(View.VISIBLE);
			// A failed load on this recycled view may have stored the icon's original layout
			// params under this tag and shrunk the icon to zero width; here they are restored and
			// the tag is cleared before the new icon loads.
			Object savedParams = moodImage.getTag(R.id.image_mood);
			if (savedParams instanceof ViewGroup.LayoutParams) {
				moodImage.setLayoutParams((ViewGroup.LayoutParams) savedParams);
				moodImage.setTag(R.id.image_mood, null);
			}
			moodImage.setImageURL(item.getPubBinUrlMoodIcon(), AppDir.getDownloadCacheDir().getAbsolutePath());
			moodImage.setOnCompletedListener(new WebImageView.OnCompletedListener() {
				@Override
				public void onCompleted(WebImageView imageView, File file, HttpClientException error) {
					// On a download error the icon collapses to zero width at its current height.
					// Its original params are saved only if none are stored yet, so repeated
					// failures don't overwrite them with the collapsed ones.
					if (error != null) {
						if (imageView.getTag(R.id.image_mood) == null) {
							imageView.setTag(R.id.image_mood, imageView.getLayoutParams());
						}
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, imageView.getHeight());
						imageView.setLayoutParams(params);
					}
				}
			});
			moodName.setText(item.getMoodName());
			moodView.setOnClickListener(linkLictener);

		} else {
			moodView.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	public List<MachiTweetListItem> getList() {
		return mItems;
	}

	/**
	 * 指定されたアイテムと同じコンテントIDを持つ要素を更新する。
	 * @param item 更新するアイテム
	 * @return 存在し、更新に成功したかどうか
	 */
	public boolean updateItem(MachiTweetListItem item) {
		// This is a linear scan, and the argument's content ID must be non-null because equals is
		// called on it. Only the first match is updated in place through copy, so its like count
		// and control flag are kept. Nothing here notifies the adapter of the change.
		String contentId = item.getContentId();
		for (int i = 0; i < getCount(); i++) {
			MachiTweetListItem t = getItem(i);
			if (contentId.equals(t.getContentId())) {
				t.copy(item);
				return true;
			}
		}

		return false;
	}

	/**
	 * shouldEnableLinkClick gates only MEMBER and MOOD taps, not hashtag or URL links.
	 */
	public interface LinkClickCallback {
		public boolean shouldEnableLinkClick(LinkType type, MachiTweetListItem target);
		public void onLinkClick(LinkType type, MachiTweetListItem target);
		public void onLinkTagClick(MachiTweetListItem target, String tag);
		public void onLinkURLClick(MachiTweetListItem target, Uri uri);
	}

	public enum LinkType {
		MEMBER,
		MOOD,
	}
}
