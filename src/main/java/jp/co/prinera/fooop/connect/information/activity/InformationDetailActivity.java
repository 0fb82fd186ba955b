/*
 * Shows one notification item in detail: its title, the spot or site it belongs to, its date, a
 * like count, and either a web page or a set of images with text. The item either comes whole in
 * the intent or, given only a content id, is fetched as part of a list and matched by id. In both
 * cases setup() lays out the screen, requests the like data and marks an unread item as read. The
 * like, shop and questionnaire buttons share one click listener that also writes a usage log
 * entry. The like request and the fetcher are cancelled in onDestroy if still running, and each
 * callback clears its own field first so that a finished request is not cancelled.
 */
package jp.co.prinera.fooop.connect.information.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.InformationFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.InformationMarker;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.LikeClient;
import jp.co.prinera.fooop.connect.base.http.response.PushLikeButtonResponse;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.LikeModel;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.CustomURLSpan;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireDetailTopActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

public class InformationDetailActivity extends BaseActivity {
	private static final String TAG = InformationDetailActivity.class.getSimpleName();

	/**
	 * Intent extra keys: PARAM_INFORMATION carries a serialized Information, PARAM_CONTENT_ID only
	 * its id. onCreate checks for the object first and falls back to the id.
	 */
	public static final String PARAM_CONTENT_ID = "content_id";
	public static final String PARAM_INFORMATION = "information";

	private ViewPager mImagePager;
	private ImagePagerAdapter mImagePagerAdapter;
	private Information mInformation;
	private InformationFetcher mFetcher;
	private InformationMarker mMarker;
	/**
	 * The in-flight like request, either the detail load or a push; null when none is pending, so
	 * onDestroy knows whether there is anything to cancel.
	 */
	private IPLAssClient.RequestTask mRequestLike = null;
	/**
	 * Like count last shown; null until getLikeData succeeds, in which case a push starts counting
	 * from 1.
	 */
	private Integer mLikeCount = null;

	/**
	 * Passes the whole item, so onCreate needs no fetch.
	 */
	public static Intent createIntent( Context context, Information info ) {
		Intent intent = new Intent( context, InformationDetailActivity.class );
		intent.putExtra( PARAM_INFORMATION, info );

		return intent;
	}

	/**
	 * Passes only the id; onCreate then loads the notification list and picks the item with that
	 * id.
	 */
	public static Intent createIntent( Context context, String contentId ) {
		Intent intent = new Intent( context, InformationDetailActivity.class );
		intent.putExtra( PARAM_CONTENT_ID, contentId );

		return intent;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		Log.d( TAG, "onCreat()" );

		super.onCreate( savedInstanceState );

		// The instanceof test also rejects null, so mInformation stays null when only an id was
		// passed.
		Serializable information = getIntent().getSerializableExtra( PARAM_INFORMATION );
		if (information != null && information instanceof Information) {
			mInformation = (Information) information;
		}

		inflateContentView( R.layout.information_detail );
		if (mInformation != null && !TextUtils.isEmpty(mInformation.getSpotId())) {
			setTitleMachiTweetButton( mInformation.getSpotId() );
		} else {
			// spotId が取れなければとにかくボタンを押して表示されるように
			setTitleMachiTweetButton();
		}
		setTitleMyCodeButton();
		showTitleLogo();
		setTitleBackButton();

		// With no item yet this call does nothing; it runs again from onCompleted once a fetch has
		// found one.
		setup();

		if (mInformation == null) {
			final String contentId = getIntent().getStringExtra(PARAM_CONTENT_ID);
			if (contentId != null) {
				showProgressDialog();
				mFetcher = new InformationFetcher();
				// The callback gets onFetched with the list, then onCompleted. If no item has the
				// id, mInformation is left null and onCompleted routes to onFailed, which shows a
				// not-found dialog whose button closes the screen.
				mFetcher.getInformationList(new InformationFetcher.Callback() {
					@Override
					public void onFetched(List<Information> informationList, InformationFetcher.From from) {
						Information info = null;
						// Linear search by id; the first match wins and any later duplicates are
						// ignored.
						for (Information i : informationList) {
							if (contentId.equals(i.getInformationId())) {
								info = i;
								break;
							}
						}

						mInformation = info;
					}

					@Override
					public void onCompleted() {
						// Cleared first so onDestroy does not cancel a fetcher that has already
						// finished.
						mFetcher = null;
						hideProgressDialog();
						setup();

						// Replaces the button that onCreate set up without a spot id, now that the
						// item's spot is known.
						if (mInformation != null && !TextUtils.isEmpty(mInformation.getSpotId())) {
							setTitleMachiTweetButton( mInformation.getSpotId() );
						}

						if (mInformation == null) {
							// The nulls stand for no exception, source or level, none of which
							// onFailed reads.
							onFailed( null,  null,  null);
						}
					}

					@Override
					public void onFailed(IPLAssException ex, InformationFetcher.From from, InformationFetcher.ErrorLevel level) {
						mFetcher = null;
						hideProgressDialog();

						// Builds the not-found message by filling the notification label into the
						// format string.
						String msg = String.format(getString(R.string.common_content_not_found), getString(R.string.common_notification));
						showErrorDialog(msg, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );

		// Runs on every gain of focus and re-applies the 4:3 size to the pager's current width.
		if (hasFocus)
			setSizeImagePager();
	}

	@Override
	protected void onDestroy() {
		// Pending requests are kept across pauses and cancelled when the screen is destroyed. The
		// mark-as-read request is left to finish, as the caller was already told the item is read.
		mMarker = null;

		if (mRequestLike != null) {
			mRequestLike.cancel();
			mRequestLike = null;
		}

		if (mFetcher != null) {
			mFetcher.cancel();
			mFetcher = null;
		}

		super.onDestroy();
	}

	/**
	 * Shared by both entry paths and a no-op while the item is unknown. An unread item is marked
	 * as read and handed back to the caller with RESULT_OK; for an item already read, the result
	 * is left unset.
	 */
	private void setup() {
		if (mInformation != null) {
			setLayout();
			getLikeData();

			if (!mInformation.getReadFlag()) {
				mMarker = new InformationMarker();
				mMarker.markInformation( mInformation, true, null );

				Intent resultIntent = new Intent();
				resultIntent.putExtra( InformationDetailActivity.PARAM_INFORMATION, mInformation );
				setResult( RESULT_OK, resultIntent );
			}
		}
	}

	/**
	 * Fills the header from the item's spot, or from the building's site when the map has no spot
	 * for that id, with a default icon when there is no icon URL. Button visibility follows the
	 * same lookup: the questionnaire button takes precedence over the shop button, and the shop
	 * button needs a resolved spot.
	 */
	private void setLayout() {
		TextView title = (TextView) findViewById( R.id.item_label );
		title.setText( mInformation.getName() );

		FocoBuildingMap fobm = FocoBuildingMap.getInstance();

		Spot spot = fobm.getSpot(mInformation.getSpotId());
		// The site is looked up only when no spot matched, so at most one of spot and site is
		// non-null.
		Site site = null;
		if (spot == null) {
			site = fobm.getSite();
		}

		TextView spotName = (TextView) findViewById( R.id.item_shop_name );

		WebImageView icon = (WebImageView) findViewById( R.id.icon_image );

		if (spot != null) {
			if (spot.getIconUrl() != null) {
				icon.setErrorDrawable( getResources().getDrawable(R.drawable.pub_bin_default) );
				icon.setImageURL( spot.getIconUrl(), AppDir.getDownloadCacheDir().getPath() );
			} else {
				icon.setImageDrawable( getResources().getDrawable(R.drawable.pub_bin_default) );
			}

			spotName.setText( spot.getName() );

			// The bookmark badge applies to spots only; the site branches never show it.
			updateBookmark();
		} else if (site != null) {
			if (site.getIconUrl() != null) {
				icon.setErrorDrawable( getResources().getDrawable(R.drawable.pub_bin_default) );
				icon.setImageURL( site.getIconUrl(), AppDir.getDownloadCacheDir().getPath() );
			} else {
				icon.setImageDrawable( getResources().getDrawable(R.drawable.pub_bin_default) );
			}

			spotName.setText( site.getName() );
		} else {
			icon.setImageDrawable( getResources().getDrawable(R.drawable.pub_bin_default) );

			// Last fallback: the default icon, and the site name only if both the map and its site
			// exist.
			FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
			if (buildingMap != null) {
				Site s = buildingMap.getSite();
				if (s != null) {
					spotName.setText( s.getName() );
				}
			}
		}

		TextView itemDate = (TextView) findViewById( R.id.item_date );
		// A missing start time leaves the date text empty.
		itemDate.setText( convertDate( mInformation.getContentStartAt() ) );

		Button shopDetailBtn = (Button) findViewById( R.id.shop_detail_button );
		Button questionnaireDetailBtn = (Button) findViewById( R.id.questionnaire_detail_button );

		// questionnaire優先
		if (mInformation.getQuestionnaireId() != null) {
			shopDetailBtn.setVisibility( View.GONE );
			shopDetailBtn.setOnClickListener( null );

			questionnaireDetailBtn.setVisibility( View.VISIBLE );
			questionnaireDetailBtn.setOnClickListener( btnClickListener );
		} else if (spot != null) {
			shopDetailBtn.setVisibility( View.VISIBLE );
			shopDetailBtn.setOnClickListener( btnClickListener );

			questionnaireDetailBtn.setVisibility( View.GONE );
			questionnaireDetailBtn.setOnClickListener( null );
		} else {
			shopDetailBtn.setVisibility( View.GONE );
			shopDetailBtn.setOnClickListener( null );

			questionnaireDetailBtn.setVisibility( View.GONE );
			questionnaireDetailBtn.setOnClickListener( null );
		}

		Button likeBtn = (Button) findViewById( R.id.like_button );
		likeBtn.setOnClickListener( btnClickListener );
		// getLikeData enables the button later, and only when the server reports the item as not
		// yet liked.
		likeBtn.setEnabled( false );	// 初期値 false

		// URL があれば webview、なければ画像と文字で出す
		if (!TextUtils.isEmpty(mInformation.getUrl())) {
			setupWebView(mInformation.getUrl());
		} else {
			View descriptionLayout = findViewById(R.id.description_layout);
			descriptionLayout.setVisibility(View.VISIBLE);
			mImagePager = (ViewPager) findViewById(R.id.image_pager);

			mImagePagerAdapter = new ImagePagerAdapter(this);

			mImagePagerAdapter.setBorderWidth(0);
			mImagePager.setAdapter(mImagePagerAdapter);

			// Empty image URLs are skipped, so the pager holds zero to three pages in slot order;
			// with none, image_line is hidden.
			if (!TextUtils.isEmpty(mInformation.getImageUrl1())) {
				mImagePagerAdapter.add(mInformation.getImageUrl1());
			}
			if (!TextUtils.isEmpty(mInformation.getImageUrl2())) {
				mImagePagerAdapter.add(mInformation.getImageUrl2());
			}
			if (!TextUtils.isEmpty(mInformation.getImageUrl3())) {
				mImagePagerAdapter.add(mInformation.getImageUrl3());
			}

			mImagePagerAdapter.notifyDataSetChanged();
			if (mImagePagerAdapter.getCount() == 0) {
				findViewById(R.id.image_line).setVisibility(View.GONE);
			}

			PageImageView pagesIconView = (PageImageView) findViewById(R.id.pages_icon);
			pagesIconView.setViewPager(mImagePager);

			TextView description = (TextView) findViewById(R.id.description);
			// Web URLs in the description are turned into links.
			CustomURLSpan.applyToTextView(description, Linkify.WEB_URLS, mInformation.getDescription(), null);
		}
	}

	/**
	 * The like button's state comes only from here. It is enabled when the control flag is
	 * NOT_PUSHED_YET and disabled otherwise, including when the flag is null.
	 */
	private void getLikeData() {
		mRequestLike = LikeClient.getLikeDetail( StaticTables.LikeType.BOTH, mInformation.getInformationId(), new IPLAssClient.Listener<LikeModel>() {
			@Override
			public void onSucceeded( LikeModel res ) throws IPLAssException {
				mRequestLike = null;
				mLikeCount = res.getLikeCount();
				Button likeBtn = (Button) findViewById( R.id.like_button );
				if ( res.getControlFlag() != null && res.getControlFlag() == LikeModel.ControlFlag.NOT_PUSHED_YET ) {
					likeBtn.setEnabled( true );
				} else {
					likeBtn.setEnabled( false );
				}

				TextView likeCount = (TextView) findViewById( R.id.like_count );
				likeCount.setText( String.valueOf( res.getLikeCount() ) );
			}

			@Override
			public void onFailed( IPLAssException ex ) {
				mRequestLike = null;
				// On failure the count text keeps its layout value and the button stays disabled.
				handleIPLAssError(ex, ErrorHandler.TOAST);
			}
		} );
	}

	/**
	 * Updates the count and disables the button before the request is sent, then undoes both if
	 * the request fails. For example, a shown count of 4 becomes 5 at once; on failure it returns
	 * to 4 and the button is enabled again so the user can retry.
	 */
	private void pushLikeButton() {
		if(mLikeCount != null) {
			mLikeCount = mLikeCount + 1;
		} else {
			mLikeCount = 1;
		}

		// The views are held as finals so the failure callback can restore them.
		final TextView likeCountView = (TextView) findViewById( R.id.like_count );
		final Button likeButton = (Button) findViewById( R.id.like_button );

		likeCountView.setText( String.valueOf( mLikeCount ) );
		likeButton.setEnabled( false );

		mRequestLike = LikeClient.pushLikeButton(
				StaticTables.ContentType.INFORMATION,
				mInformation.getInformationId(),
				new IPLAssClient.Listener<PushLikeButtonResponse.Data>() {

					@Override
					public void onSucceeded(PushLikeButtonResponse.Data res) {
						mRequestLike = null;
					}

					@Override
					public void onFailed(IPLAssException ex) {
						mRequestLike = null;

						mLikeCount = mLikeCount - 1;
						likeCountView.setText( String.valueOf( mLikeCount ) );
						likeButton.setEnabled( true );

						showErrorToast(ex.getMessage());
					}
				} );
	}

	/**
	 * A null date gives an empty string; any other date is formatted with the no-seconds pattern.
	 */
	private String convertDate( Date date ) {
		String dateString = "";
		if ( date != null ) {
			String format = getString( R.string.common_datetime_nosec_format );
			dateString = DateUtils.convert( date, format );
		}

		return dateString;
	}

	/**
	 * Only ever shows the bookmark image and never hides it.
	 */
	private void updateBookmark() {
		Bookmarker bmr = Bookmarker.getInstance();

		if (bmr.isBookmarked(mInformation.getSpotId())) {
			ImageView iv = (ImageView) findViewById(R.id.bookmark_image);
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the pager height to three quarters of its width; for example, a 720-pixel width gives
	 * 540. Does nothing for web-view items, where mImagePager is never assigned.
	 */
	private void setSizeImagePager() {
		if ( mImagePager != null ) {
			int w = mImagePager.getWidth();
			int h = (int) (w * 3f / 4f);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( w, h );
			mImagePager.setLayoutParams( params );
		}
	}

	/**
	 * JavaScript is enabled for the loaded page; load results and link handling go through
	 * mWebClient.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(String url) {
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setVisibility(View.VISIBLE);
		webview.setWebViewClient(mWebClient);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(mInformation.getUrl());
	}

	/**
	 * Called from both the network and SSL error callbacks: hides the web view and shows a failure
	 * message in its place.
	 */
	private void onFailedToLoadWebView() {
		WebView wv = (WebView) findViewById(R.id.webview);
		wv.setVisibility(View.GONE);

		TextView tv = (TextView) findViewById(R.id.bottom_status);
		tv.setVisibility(View.VISIBLE);
		tv.setText(R.string.notification_open_custom_url_failed);
	}

    /**
     * One listener serves all three buttons and dispatches on view id. Each branch writes a usage
     * log entry with the item id and, for shop and questionnaire, the target id. setLayout
     * detaches this listener from hidden buttons.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_detail_button:
				startActivity( ShopDetailActivity.createIntent( InformationDetailActivity.this, mInformation.getSpotId(), null ) );

				LogManager.getInstance()
					.write(
						"notification_detail", "touch_show_shop",
						Arrays.asList( new String[] {
							mInformation.getInformationId(),
							mInformation.getSpotId()
						} )
					);
				break;
			case R.id.like_button:
				LogManager.getInstance()
					.write(
						"notification_detail", "touch_like",
						Arrays.asList( new String[] {
							mInformation.getInformationId()
						} )
					);

				pushLikeButton();
				break;
			case R.id.questionnaire_detail_button:
				startActivity(QuestionnaireDetailTopActivity.createIntent(InformationDetailActivity.this, mInformation.getQuestionnaireId(), true));

				LogManager.getInstance()
					.write(
						"notification_detail", "touch_show_questionnaire",
						Arrays.asList( new String[] {
							mInformation.getInformationId(),
							mInformation.getQuestionnaireId()
						} )
					);

				break;
			}
		}
	};

	/**
	 * mFirstPageFinished belongs to this one client instance and is never reset, so only loads
	 * made before the first onPageFinished stay inside the view.
	 */
	private WebViewClient mWebClient = new WebViewClient() {
		private boolean mFirstPageFinished = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished: " + url);

			mFirstPageFinished = true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.v(TAG, "onReceivedError");
			Log.v(TAG, "  errorCode   : " + errorCode);
			Log.v(TAG, "  description : " + description);
			Log.v(TAG, "  failingUrl  : " + failingUrl);

			onFailedToLoadWebView();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Log.v(TAG, "onReceivedSslError");

			// The SSL error is handled like a network error: the page is hidden and the failure
			// message is shown.
			onFailedToLoadWebView();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 最初のページの読み込みが終わるまでは webview 自身に処理させ、
			// それ以降はブラウザ呼び出しの対象へ

			Log.v(TAG, "shouldOverrideUrlLoading: " + url);

			if (!mFirstPageFinished) {
				return false;	// webview が捌く
			}

			// Cancel is given a null listener, so declining leaves the current page as it is and
			// the link unopened.
			FocoMessage focoMessage = new FocoMessage(InformationDetailActivity.this);
			ShowBrowserListener listener = new ShowBrowserListener(url);
			focoMessage.showOkCancel(R.string.notification_detail_open_default_browser, listener, null);

			return true;		// 捌いた
		}
	};

	/**
	 * Holds the link chosen in the web view and, when the user confirms the dialog, opens it with
	 * an ACTION_VIEW intent.
	 */
	private class ShowBrowserListener implements View.OnClickListener {
		private String mUrl;

		public ShowBrowserListener(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			startActivity(intent);
		}
	}
}
