/*
 * Shows the facility's information notices as a list, with IDs passed in the launch intent
 * highlighted and sorted first. onCreate starts two independent requests: the list fetch through
 * InformationFetcher and the new-content flag fetch through CommonClient. Their callbacks fill
 * mItems, which is the same list the adapter displays, and give the adapter its NEW flags. onPause
 * cancels unfinished requests and sets flags so that onResume can restart them. A row tap opens
 * the detail screen, whose result marks that item read locally, and the all-read button sends
 * every unread item to an InformationMarker; the button is enabled or disabled as unread items
 * remain.
 */
package jp.co.prinera.fooop.connect.information.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.InformationFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.InformationMarker;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;
import jp.co.prinera.fooop.connect.information.view.InformationListAdapter;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * 施設からのお知らせのリストを表示するアクティビティクラス.<br>
 * 施設からのお知らせの一覧を表示し、各項目がタップされた場合はそのお知らせを表示するアクティビティクラスを起動させる。<br>
 */
public class InformationListActivity extends GlobalMenuActivity {

	/**
	 * このアクティビティクラスを呼び出す際のインテントオブジェクトのパラメータ名．<br>
	 * お知らせIDを格納したString配列。<br>
	 */
	public static final String PARAM_ID_LIST = "idList";

	/** ログ出力用タグ */
	private static final String TAG = InformationListActivity.class.getSimpleName();

	/** お知らせ詳細画面のリクエストコード */
	private static final int REQUEST_INFORMATION_DETAIL = 100;

	/** お知らせ一覧アダプタ */
	private InformationListAdapter mListAdapter;

	/** お知らせ一覧FETCHER */
	private InformationFetcher mFetcher;

	/** お知らせ一覧 */
	private List<Information> mItems;

	/** お知らせ既読マーカー */
	private InformationMarker mMarker;

	/** WNスイッチ一括取得リクエスト */
	private IPLAssClient.RequestTask mGetNewConentRequestTask;

	/** お知らせ一覧取得完了フラグ */
	private boolean mCompleteFetcher;

	/** 一時停止によりお知らせ一覧取得が中断されたかどうか */
	private boolean mFetchCancelled;

	/** 一時停止によりWNスイッチ一括取得が中断されたかどうか */
	private boolean mGetNewContentCancelled;

	/*
	 * リストで強調表示するためのお知らせIDリスト。<br>
	 */
	private List<String> mIdList;

	/**
	 * 通知起動用のインテントを作成する．<br>
	 *
	 * 二重起動を抑止するために下記フラグで固定。<br>
	 * {@link android.content.Intent#FLAG_ACTIVITY_CLEAR_TOP Intent.FLAG_ACTIVITY_CLEAR_TOP}<br>
	 * {@link android.content.Intent#FLAG_ACTIVITY_SINGLE_TOP Intent.FLAG_ACTIVITY_SINGLE_TOP}<br>
	 *
	 * @param context コンテキスト
	 * @return 起動用のインテント
	 * @see #createIntent(Context, String[])
	 */
	public static Intent createIntent(Context context) {
		/*
		 * 二重起動を抑止する。
		 * Intent.FLAG_ACTIVITY_CLEAR_TOP
		 * Intent.FLAG_ACTIVITY_SINGLE_TOP
		 */
		Intent intent = new Intent( context, InformationListActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses an instance already on top, so a repeated
		// launch arrives through onNewIntent instead of stacking a second list screen.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

		return intent;
	}

	/**
	 * 通知起動用のインテントを作成する．<br>
	 *
	 * 二重起動を抑止するために下記フラグで固定。<br>
	 * {@link android.content.Intent#FLAG_ACTIVITY_CLEAR_TOP Intent.FLAG_ACTIVITY_CLEAR_TOP}<br>
	 * {@link android.content.Intent#FLAG_ACTIVITY_SINGLE_TOP Intent.FLAG_ACTIVITY_SINGLE_TOP}<br>
	 *
	 * @param context コンテキスト
	 * @param idList お知らせ一覧画面にて強調されるお知らせID
	 * @return 起動用のインテント
	 * @see #createIntent(Context)
	 */
	public static Intent createIntent(Context context, String[] idList) {
		/*
		 * 二重起動を抑止する。
		 * Intent.FLAG_ACTIVITY_CLEAR_TOP
		 * Intent.FLAG_ACTIVITY_SINGLE_TOP
		 */
		Intent intent = new Intent( context, InformationListActivity.class);
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		// Read back in onCreate and onNewIntent; the one-argument overload omits it, so no item is
		// highlighted.
		intent.putExtra( PARAM_ID_LIST, idList );

		return intent;
	}
	/**
	 * アクティビティ生成時に呼び出される。<br>
	 * お知らせリストを取得、一覧へ表示する<br>
	 * @param savedInstanceState ユーザーのセーブデータ用Bundleクラス
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreat()");
		super.onCreate(savedInstanceState);

		inflateContentView(R.layout.information_list);
		// タイトルのリソース設定
		setTitleGlobalMenuButton();
		setTitleMachiTweetButton();
		setTitleMyCodeButton();
		showTitleLogo();

		Intent intent = getIntent();
		// Null for createIntent(Context); mIdList then stays null, and both the comparator and the
		// adapter treat null as nothing highlighted.
		String[] idList = intent.getStringArrayExtra( PARAM_ID_LIST );
		if ( idList != null ) {
			// 強調表示するお知らせIDリストを取得
			mIdList = Arrays.asList(idList);

			// ログ出力
			LogManager.getInstance().write( "push_notification", "launched", Arrays.asList(idList));
		}

		// お知らせ一覧表示読み込み
		mCompleteFetcher = false;
		mFetcher = new InformationFetcher();
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		// Results arrive in mGetListCallback, which clears mFetcher on completion or failure, so a
		// non-null mFetcher in onPause means the fetch is still running.
		mFetcher.getInformationList(mGetListCallback);

		// WNスイッチの一括取得
		mGetNewConentRequestTask = CommonClient.getNewContent(StaticTables.ContentType.INFORMATION, null, mGetNewContentCallback);

		// ListViewの初期化
		ListView listView = (ListView) findViewById(R.id.listview);
		// Added before setAdapter, because older platform versions reject footers added after the
		// adapter is set.
		listView.addFooterView(new View(this), null, true);
		mItems = new ArrayList<Information>();
		// The adapter receives the same mItems instance, so the clear and add calls in onFetched
		// change what it shows once notifyDataSetChanged runs.
		mListAdapter = new InformationListAdapter(this, mItems, mIdList);
		listView.setAdapter(mListAdapter);

		// リストアイテムタッチ時、お知らせ表示画面へ遷移
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//アイテムをタッチした際の処理。取得完了後のみ処理をおこなう
				if(mCompleteFetcher){
					// Reached only after onCompleted has set mCompleteFetcher for a non-empty
					// list, so taps during loading or on a no-data screen are ignored; position
					// follows the adapter's sorted order.
					Information item = mListAdapter.getItem(position);
					Intent intent = InformationDetailActivity.createIntent(InformationListActivity.this, item);
					// The detail screen returns the item under "information", and onActivityResult
					// uses that to mark it read.
					startActivityForResult(intent, REQUEST_INFORMATION_DETAIL);

					// ログ出力
					LogManager.getInstance().write( "notification_list", "touch_cell", Arrays.asList(item.getInformationId()));
				}
			}
		});

		Button allReadBtn = (Button)findViewById(R.id.all_read_button);
		allReadBtn.setOnClickListener(mAllReadClickListener);
	}

	/**
	 * この Activity のインスタンスのインテントを intent に変更して呼び出される。<br>
	 * 強調表示するお知らせIDリストが変更された場合、リストを更新する
	 * @param intent 新しく呼び出されたインテントオブジェクト
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String[] idList = intent.getStringArrayExtra( PARAM_ID_LIST );
		if ( idList != null ) {
			// 変更が必要な場合は変更
			List<String> list = Arrays.asList(idList);
			// List equality is element by element and in order, so the same IDs in the same order
			// skip the work, while a previous null mIdList always counts as a change.
			if ( !list.equals(mIdList)) {
				mIdList = list;
				mListAdapter.setNotifyContents(mIdList);
				// A re-sort is needed because the comparator ranks highlighted IDs ahead of newer
				// items.
				mListAdapter.sort( mInformationComparator );
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * マーカー作成の初期化<br>
	 * @return 作成されたマーカー
	 */
	private InformationMarker getMarker(){
		// Cancelling the earlier marker first keeps at most one mark request alive, so a second
		// all-read tap replaces the first instead of running beside it.
		onCancelMarker();
		mMarker = new InformationMarker();
		return mMarker;
	}

	/**
	 * お知らせ一覧から未読のお知らせを抽出<br>
	 * @return 未読のみ含まれたお知らせリスト
	 */
	private List<Information> getTargetList(){
		List<Information> targetList = new ArrayList<Information>();
		for(Information info:mItems){
			// Collects unread items in list order; with an empty mItems the result is empty, and
			// the all-read button is disabled.
			if(!info.getReadFlag()){
				targetList.add(info);
			}
		}

		return targetList;
	}

	/**
	 * マーカの処理中の場合キャンセル<br>
	 */
	private void onCancelMarker(){
		if(mMarker!=null){
			mMarker.cancel();
			mMarker = null;
		}
	}

	/**
	 * お知らせ一覧取得コールバック<br>
	 * {@link InformationFetcher.ErrorLevel#ERROR} の場合はエラーメッセージを表示し、それ以外は完了時の処理をおこなう。<br>
	 */
	private InformationFetcher.Callback mGetListCallback = new InformationFetcher.Callback() {

		public void onFetched(List<Information> items, InformationFetcher.From from) {
			// A null argument keeps the previous content; otherwise the list is replaced entirely,
			// and items carrying a questionnaire ID are dropped while that feature is off.
			if (items != null) {
				mItems.clear();
				for (Information item:items){
					//アンケート機能が無効の場合、アンケートを含むお知らせを表示しない
					if(!FeaturesMap.isEnabledQuestionnaireFeature() && item.getQuestionnaireId() != null){
						continue;
					}
					mItems.add(item);
				}
			}

			//サーバの場合のみ更新フラグをON
			if (InformationFetcher.From.NET.equals(from)) {
				mIsUpdatedInfomation = true;
			}
		}

		public void onCompleted() {
			// An empty list, including one emptied by the questionnaire filter, keeps the progress
			// layout visible with a no-data message, and mCompleteFetcher stays false.
			if (mItems!=null && mItems.size()>0) {
				// listを公開日時でソート
				mListAdapter.sort(mInformationComparator);
				// 画面更新
				mListAdapter.notifyDataSetChanged();
				// プログレスバー消す
				findViewById(R.id.progress_layout).setVisibility(View.GONE);

				mCompleteFetcher = true;

				//一括読了ボタンの制御
				Button allReadBtn = (Button)findViewById(R.id.all_read_button);
				// The button is enabled exactly when at least one item is unread, so a list that
				// is all read starts with it disabled.
				List<Information> targetList = getTargetList();
				if(targetList.size()>0){
					allReadBtn.setEnabled(true);
				}else{
					allReadBtn.setEnabled(false);
				}
			} else {
				// 何もないので、プログレスバーを消して、メッセージを表示。
				View progressLayout = findViewById(R.id.progress_layout);
				progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				TextView statusArea = (TextView) progressLayout.findViewById(R.id.status_area);
				statusArea.setText(R.string.webapi_020_002_nodata);
			}

			// Clearing the reference tells onPause there is nothing to cancel and nothing to
			// restart.
			mFetcher = null;
		}

		public void onFailed(IPLAssException ex, InformationFetcher.From from, InformationFetcher.ErrorLevel status) {
			View progressLayout = findViewById(R.id.progress_layout);
			progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			// Any level other than ERROR counts as completion, so onCompleted shows whatever
			// onFetched put into mItems.
			if (InformationFetcher.ErrorLevel.ERROR.equals(status)) {
				// エラーメッセージエリアにエラーメッセージを表示
				TextView statusArea = (TextView) progressLayout.findViewById(R.id.status_area);
				statusArea.setText(ex.getMessage());
			} else {
				// エラー以外は完了時の処理をおこなう
				onCompleted();
			}
			mFetcher = null;
		}
	};

	/**
	 * お知らせ一覧をソートする比較クラス.<br>
	 * 強調表示するお知らせIDリストに含まれるものを優先し、それ以外はお知らせ日の降順.<br>
	 */
	private final Comparator<Information> mInformationComparator = new Comparator<Information>() {

		/**
		 * 引数のお知らせの優先度を比較する．<br>
		 * @return オブジェクトの前後関係。lhs &lt; rhs なら負の値、lhs==rhs なら 0、lhs &gt; rhs なら正の値。両方 null なら 0、lhs のみ null なら 1、rhs のみ null なら -1.<br>
		 *         lhsとrhsのidListが同じ優先順序の場合は公開日の降順.<br>
		 *         それ以外はidListに存在する場合のほうが優先が上
		 */
		@Override
		public int compare(Information lhs, Information rhs) {
			// Highlighted IDs always win. With mIdList ["A"], A dated the 1st is placed before B
			// dated the 5th. The early returns skip the date check entirely.
			int ret;

			if ((lhs == null) && (rhs == null)) {
				ret = 0;
			} else if (lhs == null) {
				ret = 1;
			} else if (rhs == null) {
				ret = -1;
			} else {
				if(mIdList!=null){
					if (mIdList.contains(lhs.getInformationId()) && !mIdList.contains(rhs.getInformationId())) {
						return -1;
					} else if (!mIdList.contains(lhs.getInformationId()) && mIdList.contains(rhs.getInformationId())) {
						return 1;
					}
				}

				// Items with a null start date sort after dated ones; two undated items compare
				// equal.
				if ((lhs.getContentStartAt() == null) && (rhs.getContentStartAt() == null)) {
					ret = 0;
				} else {
					if (lhs.getContentStartAt() == null) {
						ret = 1;
					} else if (rhs.getContentStartAt() == null) {
						ret = -1;
					} else {
						// Negating the ascending compareTo puts the newest first. For lhs the 5th
						// and rhs the 1st, compareTo gives a positive value, which is negated, so
						// lhs comes first.
						ret = lhs.getContentStartAt().compareTo(rhs.getContentStartAt()) * -1;
					}
				}
			}

			return ret;
		}
	};

	/**
	 * WNスイッチ一括取得コールバック<br>
	 */
	private IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>> mGetNewContentCallback = new IPLAssClient.Listener<Map<String, StaticTables.NewContentFlagType>>() {

		@Override
		public void onSucceeded( Map<String, StaticTables.NewContentFlagType> response ) throws IPLAssException {
			// The map is keyed by information ID; getView looks up each row in it on the redraw.
			mListAdapter.setNewContents(response);
			mListAdapter.notifyDataSetChanged();

			mGetNewConentRequestTask = null;
		}

		// On failure the adapter keeps the map it already had, null if none was ever set, so no
		// NEW badges come from this request.
		@Override
		public void onFailed( IPLAssException ex ) {
			// 失敗しても無視して続行

			mGetNewConentRequestTask = null;
		}
	};

	/*
	 * 一括読了ボタンのタップイベントリスナー
	 */
	private View.OnClickListener mAllReadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<Information> targetList = getTargetList();
			if(targetList.size()>0){
				// Only unread items are sent, and nothing is sent when there are none; getMarker
				// cancels any earlier request first.
				getMarker().markInformationList(targetList, true, mMarkerCallback);
			}
		}
	};

	/*
	 * 既読化のコールバック
	 */
	private InformationMarker.Callback mMarkerCallback = new InformationMarker.Callback() {

		@Override
		public void onCompleted() {
			super.onCompleted();
			// Redraws so that read states changed during marking show, then re-checks the unread
			// items; this path only disables the button and never re-enables it.
			mListAdapter.notifyDataSetChanged();
			// Nulling it stops onPause from cancelling a marker that has already finished.
			mMarker = null;

			List<Information> targetList = getTargetList();
			if(targetList.size()==0){
				Button allReadBtn = (Button)findViewById(R.id.all_read_button);
				allReadBtn.setEnabled(false);
			}
		}

		@Override
		public void onFailed(IPLAssException exp, InformationMarker.From from) {
			super.onFailed(exp, from);
			mMarker = null;
		}
	};

	/*
	 * 処理中のリクエストをキャンセル
	 */
	@Override
	protected void onPause() {
		// Each cancellation sets a flag that onResume uses to restart the request; a request that
		// already finished has a null reference and is not restarted.
		if (mFetcher!=null) {
			mFetcher.cancel();
			mFetcher = null;
			mFetchCancelled = true;
		}
		if (mGetNewConentRequestTask != null) {
			mGetNewConentRequestTask.cancel();
			mGetNewConentRequestTask = null;
			mGetNewContentCancelled = true;
		}
		// Marking is cancelled without a restart flag, so an all-read tap cut off by a pause has
		// to be repeated.
		onCancelMarker();
		super.onPause();
	}

	/*
	 * 中断されたお知らせ一覧取得とWNスイッチ一括取得を再開
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The restarted fetch runs the whole callback path again, and its onFetched replaces
		// mItems.
		if (mFetchCancelled) {
			mFetchCancelled = false;
			mFetcher = new InformationFetcher();
			findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
			mFetcher.getInformationList(mGetListCallback);
		}
		if (mGetNewContentCancelled) {
			mGetNewContentCancelled = false;
			mGetNewConentRequestTask = CommonClient.getNewContent(StaticTables.ContentType.INFORMATION, null, mGetNewContentCallback);
		}
	}

	/**
	 * 戻ってきた際のコールバックメソッド<br>
	 * 前画面で表示したお知らせを既読とするため<br>
	 * @param requestCode REQUEST_CODEとして送信したコード
	 * @param resultCode RESULTとして返送されてきたコード
	 * @param data 送信してきたインテントが保持するデータ
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case REQUEST_INFORMATION_DETAIL:
					// The returned object is separate from the list entries, so the match is made
					// by information ID, and the flag is set on the list's own entry.
					Information selected = (Information)data.getSerializableExtra("information");
					for (Information item : mItems) {
						if (item.getInformationId().equals(selected.getInformationId())) {
							// Only the first entry with the matching ID is updated; an already
							// read item needs no redraw.
							if(item.getReadFlag()){
								//アイテムが既読の場合リストの更新は行わない
							}else{
								//アイテムが未読の場合該当アイテムの既読状態をON
								item.setReadFlag(true);
								mListAdapter.notifyDataSetChanged();
							}
							break;
						}
					}

					//一括読了ボタンの制御
					//ボタンの状態を判断するためにはマークするアイテムを取得すれば良い
					List<Information> targetList = getTargetList();
					// Reading one item can only reduce the unread count, so this step only ever
					// disables the button.
					if(targetList.size()==0){
						Button allReadBtn = (Button)findViewById(R.id.all_read_button);
						allReadBtn.setEnabled(false);
					}
					break;
				default:
					break;
			}

		}
	}

}
