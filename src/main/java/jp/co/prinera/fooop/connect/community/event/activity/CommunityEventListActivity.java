/*
 * Lists the activities promoted by one community. onCreate reads the community ID, shows a
 * progress layout, and starts CommunityActivityFetcher.getCommunityActivityById. The callback
 * refills the adapter's backing list; on completion it sorts the list and hides the progress
 * layout, or it shows a no-data message instead. Tapping an item opens
 * CommunityEventDetailActivity only after a fetch has completed with items, and an OK result from
 * that screen copies the returned apply status into the matching row.
 */
package jp.co.prinera.fooop.connect.community.event.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.CommunityActivityFetcher;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;
import jp.co.prinera.fooop.connect.community.event.view.CommunityEventListAdapter;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;

public class CommunityEventListActivity extends GlobalMenuActivity {
	/**
	 * Extra key under which the community ID string is passed.
	 */
	private static final String PARAM_ID_LIST = "idList";

	private static final String TAG = CommunityEventListActivity.class.getSimpleName();

	private CommunityActivityFetcher mFetcher;
	/**
	 * Set to true only when onCompleted finds at least one item; item taps are ignored until then.
	 */
	private boolean mCompleteFetcher;
	private List<String> mIdList;

	private List<CommunityActivity> communityActivityItems;
	private CommunityEventListAdapter mAllAdapter;

	private static final int REQUEST_COMMUNITYACTIVITY_DETAIL = 100;
	
	private String communityId;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, CommunityEventListActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen in the task and
		// finishes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent createIntent(Context context, String communityId) {
		Intent intent = new Intent(context, CommunityEventListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(PARAM_ID_LIST, communityId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreat()");
		super.onCreate(savedInstanceState);

		inflateContentView(R.layout.community_event_list);

		setTitleBackButton();
		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		showTitleLogo();

		// インテントからコミュニティIDを取得
		communityId = this.getIntent().getStringExtra(PARAM_ID_LIST);

		// 一覧表示の初期化
		mCompleteFetcher = false;

		mFetcher = new CommunityActivityFetcher();
		findViewById(R.id.progress_layout_all).setVisibility(View.VISIBLE);
		mFetcher.getCommunityActivityById(communityId, mGetListCallback);

		ListView listView = (ListView) findViewById(R.id.community_Activity_listview);
		communityActivityItems = new ArrayList<CommunityActivity>();
		mAllAdapter = new CommunityEventListAdapter(this, communityActivityItems, mIdList);
		listView.setAdapter(mAllAdapter);
		listView.setOnItemClickListener(mItemClickListener);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps made while the list is still loading, or after a fetch that ended empty, do
			// nothing.
			if (mCompleteFetcher) {
				CommunityActivity item = mAllAdapter.getItem(position);
				Intent intent = CommunityEventDetailActivity.createIntent(CommunityEventListActivity.this, item);
				startActivityForResult(intent, REQUEST_COMMUNITYACTIVITY_DETAIL);
			}
		}
	};

	/**
	 * Sort order: null entries go last; activities whose ID is in mIdList come before those that
	 * are not; then later content starts come first, and activities with no start come last.
	 */
	private final Comparator<CommunityActivity> communityActivityComparator = new Comparator<CommunityActivity>() {
		@Override
		public int compare(CommunityActivity lhs, CommunityActivity rhs) {
			if (lhs == null && rhs == null) {
				return 0;
			} else if (lhs == null && !(rhs == null)) {
				return 1;
			} else if (!(lhs == null) && rhs == null) {
				return -1;
			}

			if (mIdList != null) {
				if (mIdList.contains(lhs.getActivityId()) && !mIdList.contains(rhs.getActivityId())) {
					return -1;
				} else if (!mIdList.contains(lhs.getActivityId()) && mIdList.contains(rhs.getActivityId())) {
					return 1;
				}
			}
			
			if (lhs.getContentStart() == null && rhs.getContentStart() == null) {
				return 0;
			} else if (lhs.getContentStart() == null && !(rhs.getContentStart() == null)) {
				return 1;
			} else if (!(lhs.getContentStart() == null) && rhs.getContentStart() == null) {
				return -1;
			}
			// Negating compareTo reverses the natural order, so a later start sorts before an
			// earlier one.
			return lhs.getContentStart().compareTo(rhs.getContentStart()) * -1;
		}
	};

	private CommunityActivityFetcher.Callback mGetListCallback = new CommunityActivityFetcher.Callback() {
		@Override
		public void onFetched(
				List<CommunityActivity> items,
				CommunityActivityFetcher.From from) {
			// A null delivery leaves the current list untouched.
			if (items == null) {
				return;
			}

			// Each delivery replaces the list, so a later delivery does not add duplicates of an
			// earlier one.
			communityActivityItems.clear();

			// Network results are filtered to activities whose promoter community ID equals
			// communityId; results from any other source are taken as they are.
			if(from == CommunityActivityFetcher.From.NET){
				for (CommunityActivity m : items) {
					if(communityId.equals(m.getPromoterCommunityId())){
						communityActivityItems.add(m);
					}
				}
			}else{
				for (CommunityActivity m : items) {
					communityActivityItems.add(m);
				}
			}
		}

		@Override
		public void onCompleted() {
			// When the list is empty, only the spinner is hidden and the status text shows the
			// no-data message; mCompleteFetcher stays false, so taps stay disabled.
			if (communityActivityItems != null && communityActivityItems.size() > 0) {
				mAllAdapter.sort(communityActivityComparator);
				mAllAdapter.notifyDataSetChanged();
				findViewById(R.id.progress_layout_all).setVisibility(View.GONE);
				mCompleteFetcher = true;
			} else {
				View progressLayout = findViewById(R.id.progress_layout_all);
				progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				((TextView) progressLayout.findViewById(R.id.status_area)).setText(R.string.webapi_090_002_nodata);
			}
			mFetcher = null;
		}

		@Override
		public void onFailed(
				IPLAssException e,
				CommunityActivityFetcher.From from,
				CommunityActivityFetcher.ErrorLevel level) {
			View progressLayout = findViewById(R.id.progress_layout_all);
			progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			// ERROR level shows the exception message. Any other level is treated as completion,
			// showing whatever items were fetched or the no-data message.
			if (CommunityActivityFetcher.ErrorLevel.ERROR.equals(level)) {
				TextView statusArea = (TextView) progressLayout.findViewById(R.id.status_area);
				statusArea.setText(e.getMessage());
			} else {
				onCompleted();
			}
			mFetcher = null;
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results from the detail screen are handled; cancelled returns and other request
		// codes are ignored.
		if (resultCode != RESULT_OK || requestCode != REQUEST_COMMUNITYACTIVITY_DETAIL) {
			return;
		}
		CommunityActivity activity = (CommunityActivity) data.getSerializableExtra(CommunityEventDetailActivity.PARAM_COMMUNITY_ACTIVITY);
		// Finds the row with the same activity ID, copies the apply status, refreshes the list,
		// and stops at the first match.
		for (CommunityActivity m : communityActivityItems) {
			if (m.getActivityId().equals(activity.getActivityId())) {
				m.setApplyStatus(activity.getApplyStatus());
				mAllAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

}

// vim:set ts=4 :
