package jp.co.prinera.fooop.connect.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.io.Serializable;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.fetcher.CommunityInformationMarker;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;
import jp.co.prinera.fooop.connect.common.util.CustomURLSpan;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.common.view.list.ImagePagerAdapter;
import jp.co.prinera.fooop.connect.common.view.list.PageImageView;

/**
 * コミュニティのお知らせ詳細画面
 * 未読のお知らせは既読にし、呼び出し元へ RESULT_OK で返す。
 */
public class CommunityInformationDetailActivity extends BaseActivity {
	private static final String TAG = CommunityInformationDetailActivity.class.getSimpleName();

	private ViewPager mImagePager;
	private CommunityInformation mInformation;
	private CommunityInformationMarker mMarker;

	public static Intent createIntent(Context context, CommunityInformation information) {
		Intent intent = new Intent(context, CommunityInformationDetailActivity.class);
		intent.putExtra(CommunityDetailActivity.PARAM_COMMUNITY_INFORMATION, information);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		Serializable value = getIntent().getSerializableExtra(CommunityDetailActivity.PARAM_COMMUNITY_INFORMATION);
		if (value instanceof CommunityInformation) {
			mInformation = (CommunityInformation) value;
		}

		inflateContentView(R.layout.community_information_detail);
		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		showTitleLogo();
		setTitleBackButton();

		if (mInformation != null) {
			setLayout();

			// 未読なら既読にして、一覧へ反映させるため結果として返す
			if (!Boolean.TRUE.equals(mInformation.getReadFlag())) {
				mMarker = new CommunityInformationMarker();
				mMarker.markCommunity(mInformation, true, null);

				Intent resultIntent = new Intent();
				resultIntent.putExtra(CommunityDetailActivity.PARAM_COMMUNITY_INFORMATION, mInformation);
				setResult(RESULT_OK, resultIntent);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// 画像の高さは幅の3/4にする(幅はレイアウト後に決まる)
		if (hasFocus && mImagePager != null) {
			int w = mImagePager.getWidth();
			mImagePager.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (w * 3f / 4f)));
		}
	}

	@Override
	protected void onPause() {
		if (mMarker != null) {
			mMarker = null;
		}
		super.onPause();
	}

	private void setLayout() {
		TextView title = (TextView) findViewById(R.id.item_label);
		title.setText(mInformation.getName());

		TextView date = (TextView) findViewById(R.id.item_date);
		date.setText(mInformation.getContentStart() != null
				? DateUtils.convert(mInformation.getContentStart(), getString(R.string.common_datetime_nosec_format)) : "");

		mImagePager = (ViewPager) findViewById(R.id.image_pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(this);
		adapter.setBorderWidth(0);
		mImagePager.setAdapter(adapter);
		for (String url : new String[] { mInformation.getPubBinUrlInfoImage1(),
				mInformation.getPubBinUrlInfoImage2(), mInformation.getPubBinUrlInfoImage3() }) {
			if (!TextUtils.isEmpty(url)) {
				adapter.add(url);
			}
		}
		adapter.notifyDataSetChanged();
		// 画像がなければ画像欄を隠す
		if (adapter.getCount() == 0) {
			findViewById(R.id.image_line).setVisibility(View.GONE);
		}
		PageImageView pagesIconView = (PageImageView) findViewById(R.id.pages_icon);
		pagesIconView.setViewPager(mImagePager);

		TextView description = (TextView) findViewById(R.id.description);
		CustomURLSpan.applyToTextView(description, Linkify.WEB_URLS, mInformation.getDescription(), null);
	}
}
