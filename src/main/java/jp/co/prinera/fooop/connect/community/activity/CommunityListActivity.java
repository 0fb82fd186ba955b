package jp.co.prinera.fooop.connect.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.CommunityFetcher;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.community.view.CommunityListAdapter;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;

/**
 * コミュニティ一覧画面
 * タップでコミュニティ詳細を開き、参加状態の変更を一覧に反映する。
 */
public class CommunityListActivity extends GlobalMenuActivity {
	private static final String TAG = CommunityListActivity.class.getSimpleName();

	private static final int REQUEST_COMMUNITY_DETAIL = 100;

	private CommunityFetcher mFetcher;
	private boolean mCompleteFetcher;

	private List<Community> mCommunityItems;
	private CommunityListAdapter mAdapter;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, CommunityListActivity.class);
		// 二重起動を抑止する
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		inflateContentView(R.layout.community_list);
		setTitleGlobalMenuButton();
		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		showTitleLogo();

		ListView listView = (ListView) findViewById(R.id.community_listview);
		mCommunityItems = new ArrayList<Community>();
		mAdapter = new CommunityListAdapter(this, mCommunityItems, null);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mItemClickListener);

		// 一覧取得
		mCompleteFetcher = false;
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		mFetcher = new CommunityFetcher();
		mFetcher.getCommunityList(mGetListCallback);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 取得が終わるまでタップは無視する
			if (mCompleteFetcher) {
				Community community = mAdapter.getItem(position);
				Intent intent = CommunityDetailActivity.createIntent(CommunityListActivity.this, community);
				startActivityForResult(intent, REQUEST_COMMUNITY_DETAIL);
			}
		}
	};

	private CommunityFetcher.Callback mGetListCallback = new CommunityFetcher.Callback() {
		@Override
		public void onFetched(List<Community> communities, CommunityFetcher.From from) {
			if (communities == null) {
				return;
			}
			// 取得のたびに置き換える(ローカル、続いてサーバー)
			mCommunityItems.clear();
			for (Community c : communities) {
				if (c != null) {
					mCommunityItems.add(c);
				}
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCompleted() {
			mFetcher = null;
			View progressLayout = findViewById(R.id.progress_layout);
			if (mCommunityItems.size() > 0) {
				progressLayout.setVisibility(View.GONE);
				mCompleteFetcher = true;
			} else {
				progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				((TextView) progressLayout.findViewById(R.id.status_area)).setText(R.string.webapi_090_001_nodata);
			}
		}

		@Override
		public void onFailed(IPLAssException e, CommunityFetcher.From from, CommunityFetcher.ErrorLevel level) {
			// ERRORは表示するデータがないのでメッセージを出す。WARNは取得済みのデータを表示する。
			if (CommunityFetcher.ErrorLevel.ERROR.equals(level)) {
				mFetcher = null;
				View progressLayout = findViewById(R.id.progress_layout);
				progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				((TextView) progressLayout.findViewById(R.id.status_area)).setText(e.getMessage());
			} else {
				onCompleted();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 詳細画面で参加・退会した場合はその内容を一覧に反映する
		if (requestCode != REQUEST_COMMUNITY_DETAIL || resultCode != RESULT_OK || data == null) {
			return;
		}
		Community community = (Community) data.getSerializableExtra(CommunityDetailActivity.PARAM_COMMUNITY);
		if (community == null) {
			return;
		}
		for (int i = 0; i < mCommunityItems.size(); i++) {
			if (mCommunityItems.get(i).getContentId().equals(community.getContentId())) {
				mCommunityItems.set(i, community);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
