/*
 * Shows one kind of history (stamp, point or coupon) in a pull-to-refresh endless list on its own
 * screen. A caller builds the launch intent with createIntent, which puts the history type and an
 * initial list in as serializable extras. onCreate reads both back, picks the matching adapter,
 * and gives it a HistoryTaskDecorator. That decorator holds one listener for newer entries and one
 * for older entries, both built by RequestListenerFactory against the same list view and adapter.
 * The stamp and coupon cases also reveal a button that opens HistoryAllActivity for the same type.
 */
package jp.co.prinera.fooop.connect.history.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.util.ArrayList;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.model.CouponHistory;
import jp.co.prinera.fooop.connect.base.model.MemberPointHistory;
import jp.co.prinera.fooop.connect.base.model.StampCardHistory;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.history.view.CouponHistoryAdapter;
import jp.co.prinera.fooop.connect.history.view.HistoryListAdapter;
import jp.co.prinera.fooop.connect.history.view.HistoryTaskDecorator;
import jp.co.prinera.fooop.connect.history.view.PointHistoryAdapter;
import jp.co.prinera.fooop.connect.history.view.RequestListenerFactory;
import jp.co.prinera.fooop.connect.history.view.StampHistoryAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;

public class HistoryTab extends Activity
{
	/**
	 * Kinds of history this screen can be opened with; only STAMP, POINT and COUPON get an adapter
	 * in onCreate.
	 */
	public enum HistoryType {
		STAMP,
		POINT,
		COUPON,
		LIKE,
		QUESTIONNAIRE,
	}
	
	private static final String TAG = HistoryTab.class.getSimpleName();
	private static final String PARAM_HISTORY_LIST = "historyList";
	private static final String PARAM_HISTORY_TYPE = "historyType";
	/**
	 * Found in onCreate before the adapters are built, because both request listeners are created
	 * against it.
	 */
	private PullToRefreshEndlessAsyncListView<?> mListView;
	/**
	 * Request handle cancelled in onPause; the decorator and listener factory receive its value as
	 * it stands when onCreate runs.
	 */
	private IPLAssClient.RequestTask mRequestHistory;	
	private HistoryType mHistoryType;
	/**
	 * Initial entries read from the intent, kept raw because their element type depends on
	 * mHistoryType.
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList mHistoryList;
	private HistoryListAdapter<?> mListAdapter;
		
	/**
	 * Both extras go in as Serializable, so every element of historyList must be serializable too.
	 * The element type must match historyType, because onCreate hands the list to that type's
	 * adapter without a checked cast.
	 */
	public static Intent createIntent(Context context,
			HistoryType historyType,
			ArrayList<?> historyList)
	{
		Intent intent = new Intent(context, HistoryTab.class);
		intent.putExtra(PARAM_HISTORY_LIST, historyList);
		intent.putExtra(PARAM_HISTORY_TYPE, historyType);		
		return intent;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreat()");
		super.onCreate(savedInstanceState);
		// A missing extra leaves the field null; with a null type none of the branches below
		// match.
		Object obj = getIntent().getSerializableExtra(PARAM_HISTORY_TYPE);
		if (obj != null) {
			mHistoryType = (HistoryType) obj;
		}
		obj = getIntent().getSerializableExtra(PARAM_HISTORY_LIST);
		if (obj != null) {			
			mHistoryList = (ArrayList) obj;
		}
		
		// The layout must be set before findViewById, or the list view lookup would return null.
		setContentView(R.layout.history_tab_layout);
		mListView = (PullToRefreshEndlessAsyncListView<?>) findViewById(R.id.listview_stamp_history);
		
		// Each branch creates the adapter first, because the listener factory receives
		// mListAdapter and would otherwise get null. The NEWER listener is paired with the
		// decorator's upper task and the OLDER one with its lower task.
		if (HistoryType.STAMP.equals(mHistoryType)) {			
			mListAdapter = new StampHistoryAdapter(
					this,
					mHistoryList,
					false
					);
			((StampHistoryAdapter) mListAdapter).setTaskDecorator(new HistoryTaskDecorator<StampCardHistory>(
					mHistoryType, mRequestHistory,
					new RequestListenerFactory().create(StaticTables.BorderMethod.NEWER, mListView, mListAdapter, mRequestHistory),
					new RequestListenerFactory().create(StaticTables.BorderMethod.OLDER, mListView, mListAdapter, mRequestHistory)));
			showAllButton();
		} else if (HistoryType.POINT.equals(mHistoryType)) {
			mListAdapter = new PointHistoryAdapter(
					this,
					mHistoryList
					);
			((PointHistoryAdapter) mListAdapter).setTaskDecorator(new HistoryTaskDecorator<MemberPointHistory>(
					mHistoryType, mRequestHistory,
					new RequestListenerFactory().create(StaticTables.BorderMethod.NEWER, mListView, mListAdapter, mRequestHistory),
					new RequestListenerFactory().create(StaticTables.BorderMethod.OLDER, mListView, mListAdapter, mRequestHistory)));
		} else if (HistoryType.COUPON.equals(mHistoryType)) {		
			mListAdapter = new CouponHistoryAdapter(
					this,
					mHistoryList,
					false
					);
			((CouponHistoryAdapter) mListAdapter).setTaskDecorator(new HistoryTaskDecorator<CouponHistory>(
					mHistoryType, mRequestHistory,
					new RequestListenerFactory().create(StaticTables.BorderMethod.NEWER, mListView, mListAdapter, mRequestHistory),
					new RequestListenerFactory().create(StaticTables.BorderMethod.OLDER, mListView, mListAdapter, mRequestHistory)));
			showAllButton();
		}
		// For LIKE, QUESTIONNAIRE or a missing type, mListAdapter is still null here, so the list
		// is given no adapter.
		mListView.setAdapter((HistoryListAdapter<?>) mListAdapter);
	}

	public void showProgress()
	{
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
	}
	
	public void hideProgress()
	{
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
	}
	
	/**
	 * Hides only the spinner, not the whole progress layout, so the message in status_area stays
	 * visible. Detaching the adapter empties the list behind it.
	 */
	public void showProgressError(String errorMessage) {
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
		TextView statusArea = (TextView) findViewById(R.id.status_area);
		statusArea.setText(errorMessage);
		mListView.setAdapter(null);
	}
	
	/**
	 * Each typed getter returns the adapter only when it is of the matching class and null
	 * otherwise, so callers can ask without casting.
	 */
	public HistoryListAdapter<StampCardHistory> getStampListAdapter() {
		return (mListAdapter instanceof StampHistoryAdapter)
			? (StampHistoryAdapter) mListAdapter : null;
	}
	
	public HistoryListAdapter<MemberPointHistory> getPointListAdapter() {
		return (mListAdapter instanceof PointHistoryAdapter)
			? (PointHistoryAdapter) mListAdapter : null;
	}

	public HistoryListAdapter<CouponHistory> getCouponListAdapter() {
		return (mListAdapter instanceof CouponHistoryAdapter)
			? (CouponHistoryAdapter) mListAdapter : null;
	}
	
	/**
	 * Called only for stamp and coupon tabs. The click opens HistoryAllActivity for the same type
	 * and writes a log event whose screen name depends on that type.
	 */
	private void showAllButton() {

		ImageView allBtn = (ImageView) findViewById(R.id.all_button);
		allBtn.setVisibility(View.VISIBLE);
		allBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = HistoryAllActivity.createIntent(HistoryTab.this, mHistoryType);			
				startActivity(intent);

				if (HistoryType.STAMP.equals(mHistoryType)) {
					LogManager.getInstance().write("stamp_card_detail", "touch_show_all_history", null);
				} else if (HistoryType.COUPON.equals(mHistoryType)) {
					LogManager.getInstance().write("coupon_detail", "touch_show_all_history", null);
				}
			}
		});
	}

	/**
	 * Cancels before the base pause so that no request held in this field keeps running while the
	 * screen is paused.
	 */
	@Override
	protected void onPause()
	{
		cancelRequest();
		super.onPause();
	}
	
	/**
	 * Clears the field after cancelling, so a second call does nothing.
	 */
	private void cancelRequest()
	{
		if (mRequestHistory != null) {
			mRequestHistory.cancel();
			mRequestHistory = null;
		}
	}
}
