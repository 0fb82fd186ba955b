/*
 * Builds one mixed news feed from four sources: information and coupons read through DAO requests,
 * and SNS posts and machi tweets fetched over the network. Each source runs its own chain of
 * staged queries, and each listener appends its results and moves to the next stage until the
 * target count for that kind, set from the Kind weights, is reached or the stages run out. The end
 * of every chain calls onFetched. It first merges information and coupons on an AsyncTask and
 * reports them, then merges all four with weighted interleaving and reports the full feed and
 * completion. Any failure cancels all pending work and reports through the Callback.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.CouponDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.InformationDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.http.SnsClient;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.util.ElapsedTime;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

/**
 * An instance holds the state of one request at a time, because get resets every field and
 * getCache reuses the lists left by the previous request.
 */
public class NewsFeedFetcher {
	// ログ用タグ
	private final static String TAG = NewsFeedFetcher.class.getSimpleName();
	
	// 表示期間
	private final static int DISPLAY_DATE = 30;
	// その他取得件数
	private final static int OTHER_FAV_RECORD = 50;

	/**
	 * Each kind's weight sets its share of the feed. All are 1.0 here, and getWeight returns 0 for
	 * a kind whose feature is off, so a disabled kind takes no share.
	 */
	private enum Kind {
		INFORMATION (1.0f),
		COUPON (1.0f),
		SNS_POST (1.0f),
		MACHI_TWEET (1.0f);
		
		float mWeight;
		
		Kind(float weight) {
			mWeight = weight;
		}
		
		/**
		 * SNS_POST has no feature check, so it always counts with its full weight.
		 */
		float getWeight() {
			float ret = 0;
			switch (this) {
			case INFORMATION:
				if (FeaturesMap.isEnabledInformationFeature()) {
					ret = mWeight;
				}
				break;
			case COUPON:
				if (FeaturesMap.isEnabledCouponFeature()) {
					ret = mWeight;
				}
				break;
			case SNS_POST:
				ret = mWeight;
				break;
			case MACHI_TWEET:
				if (FeaturesMap.isEnabledMachiTweetFeature()) {
					ret = mWeight;
				}
				break;
			}
			return ret;
		}
		
		/**
		 * With all features on this is 4.0, and with coupons off it is 3.0. Since SNS_POST is
		 * never gated, the sum is at least 1.0 with the current weights.
		 */
		static float totalWeight() {
			Kind[] kinds = Kind.class.getEnumConstants();
			float sum = 0;
			for (Kind kind : kinds) {
				sum += kind.getWeight();
			}
			return sum;
		}
	}

	/**
	 * The constants are in the order getInfoNext runs the stages. After each success the chain
	 * moves to getNext() of the stage that ran, and FINISH ends it.
	 */
	private enum StatusGetInfo {
		BOOK_MARKED_AND_RECOMMEND,      //＞お気に入り and おすすめ
		FACILITY_AND_RECOMMEND,         //＞施設(Spot_Id=null) and おすすめ
		BOOK_MARKED_AND_NOT_RECOMMEND,  //＞お気に入り and おすすめ以外
		OTHER_SHOP_AND_RECOMMEND,           //＞おすすめ
		FACILITY_AND_NOT_RECOMMEND,     //＞施設(Spot_Id=null) and おすすめ以外
		OTHER,             //＞その他
		FINISH;

		/**
		 * Returns the next constant by ordinal. FINISH, the last one, returns itself, so stepping
		 * past the end stays at FINISH.
		 */
		public StatusGetInfo getNext() {
			StatusGetInfo[] array = StatusGetInfo.values();
			int nextOrd = this.ordinal() + 1;
			if (nextOrd < array.length) {
				return array[nextOrd];
			} else {
				return array[this.ordinal()];
			}
		}
	}
	
	/**
	 * Coupon stages in query order, without the facility stages that the information chain has.
	 */
	private enum StatusGetCoupon {
		BOOK_MARKED_AND_RECOMMEND,      //＞お気に入り and おすすめ
		BOOK_MARKED_AND_NOT_RECOMMEND,  //＞お気に入り and おすすめ以外
		OTHER_SHOP_AND_RECOMMEND,           //＞おすすめ
		OTHER,             //＞その他
		FINISH;

		public StatusGetCoupon getNext() {
			StatusGetCoupon[] array = StatusGetCoupon.values();
			int nextOrd = this.ordinal() + 1;
			if (nextOrd < array.length) {
				return array[nextOrd];
			} else {
				return array[this.ordinal()];
			}
		}

	}
	
	/**
	 * SNS posts first query the bookmarked shops, then run a general query for OTHER_FAV_RECORD
	 * posts.
	 */
	private enum StatusGetSNS {
		BOOK_MARKED,
		OTHER,             //＞その他
		FINISH;

		public StatusGetSNS getNext() {
			StatusGetSNS[] array = values();
			int nextOrd = this.ordinal() + 1;
			if (nextOrd < array.length) {
				return array[nextOrd];
			} else {
				return array[this.ordinal()];
			}
		}

	}

	/**
	 * Machi tweets use the same two stages as SNS posts.
	 */
	private enum StatusGetMachiTweet {
		BOOK_MARKED,
		OTHER,             //＞その他
		FINISH;

		public StatusGetMachiTweet getNext() {
			StatusGetMachiTweet[] array = values();
			int nextOrd = this.ordinal() + 1;
			if (nextOrd < array.length) {
				return array[nextOrd];
			} else {
				return array[this.ordinal()];
			}
		}

	}

	/**
	 * On a normal run onFetched arrives twice: first with the merged information and coupons, then
	 * with the full feed, followed by onCompleted. On failure onFailed is called once all work has
	 * been cancelled. The defaults do nothing, so a subclass overrides only what it needs.
	 */
	public static abstract class Callback {
		public void onFetched(List<Object> newsFeeds) { }
		public void onFailed(IPLAssException e) { }
		public void onCompleted() { }
	}
	
	/**
	 * Set to null after onCompleted or cancel, so later results of the same request are not
	 * reported.
	 */
	private Callback mCallback = null;
	/**
	 * Bookmarked content ids, read once per request and used by every stage that filters by
	 * bookmark.
	 */
	private String[] bookmarks;
	/**
	 * Target counts per kind, set in request and getCache. Each chain stops querying once its list
	 * reaches its target and trims any excess.
	 */
	private int numInfo = 0;
	private int numCoupon = 0;
	private int numTweet = 0;
	private int numSns = 0;
	
	/**
	 * Handles of work in flight. A listener sets its handle back to null when it completes, and
	 * the second merge phase waits until the SNS and machi tweet handles are null.
	 */
	private AbstractDao.DaoRequest mRequestAllCoupon = null;
	private AbstractDao.DaoRequest mRequestAllInformation = null;
	private AbstractDao.DaoRequest mRequestCoupon = null;
	private AbstractDao.DaoRequest mRequestInformation = null;
	private IPLAssClient.RequestTask mRequestMachiTweet = null;
	private IPLAssClient.RequestTask mRequestSnsPost = null;
	private MergeCITask mMergeCITask = null;
	private MergeCISMTask mMergeCISMTask = null;
	/**
	 * Results per kind, accumulated across stages. Null means nothing has arrived yet for the
	 * current request.
	 */
	private List<Coupon> mCoupons = null;
	private List<Information> mInformations = null;
	private List<MachiTweet> mMachiTweets = null;
	private List<SnsPost> mSnsPosts = null;
	/**
	 * mListCI holds the information and coupon merge and mListCISM the final feed. Each merge
	 * phase runs only while its list is still null.
	 */
	private List<FetchItem> mListCI = null;
	private List<FetchItem> mListCISM = null;
	/**
	 * Only information and coupons need done flags. The SNS and machi tweet chains count as done
	 * when their list is non-null and their request handle is null.
	 */
	private boolean mFinishGetInfomation = false;
	private boolean mFinishGetCoupon = false;
	
	/**
	 * addCount adds one more page to every target. With all features on, each kind's target is 25
	 * at addCount 0 and 50 at addCount 1.
	 */
	public void get(int addCount, Callback callback) {
		request(addCount, callback);
	}

	/**
	 * Stops every DAO request, network request and merge task, then drops the partial results and
	 * the callback so nothing is reported afterwards.
	 */
	public void cancel() {
		if (mRequestAllCoupon != null) {
			mRequestAllCoupon.cancel();
			mRequestAllCoupon = null;
		}
		if (mRequestAllInformation != null) {
			mRequestAllInformation.cancel();
			mRequestAllInformation = null;
		}
		if (mRequestCoupon != null) {
			mRequestCoupon.cancel();
			mRequestCoupon = null;
		}
		if (mRequestInformation != null) {
			mRequestInformation.cancel();
			mRequestInformation = null;
		}
		if (mRequestMachiTweet != null) {
			mRequestMachiTweet.cancel();
			mRequestMachiTweet = null;
		}
		if (mRequestSnsPost != null) {
			mRequestSnsPost.cancel();
			mRequestSnsPost = null;
		}
		if (mMergeCITask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so no merge result is written back
			// into the fetcher.
			mMergeCITask.cancel(true);
			mMergeCITask = null;
		}
		if (mMergeCISMTask != null) {
			mMergeCISMTask.cancel(true);
			mMergeCISMTask = null;
		}
		mCoupons = null;
		mInformations = null;
		mMachiTweets = null;
		mSnsPosts = null;
		mListCI = null;
		mListCISM = null;
		mCallback = null;
	}

	/**
	 * Resets all per-request state first, so leftovers from an earlier run cannot satisfy
	 * onFetched's checks. It then starts the four chains without waiting on one another.
	 */
	private void request(int addCount, Callback callback) {
		mCallback = callback;
		mRequestAllCoupon = null;
		mRequestAllInformation = null;
		mRequestCoupon = null;
		mRequestInformation = null;
		mRequestMachiTweet = null;
		mRequestSnsPost = null;
		mMergeCITask = null;
		mMergeCISMTask = null;
		mCoupons = null;
		mInformations = null;
		mMachiTweets = null;
		mSnsPosts = null;
		mListCI = null;
		mListCISM = null;
		mFinishGetInfomation = false;
		mFinishGetCoupon = false;
		
		if (Kind.totalWeight() != 0) {
			// With all features on and addCount 0, each kind gets round(100 * 1.0 / 4.0) = 25.
			// With coupons off, the other three get round(33.33) = 33 and coupons get 0.
			numInfo = Math.round(100.f * Kind.INFORMATION.getWeight() / Kind.totalWeight()) * (addCount + 1);
			numCoupon = Math.round(100.f * Kind.COUPON.getWeight() / Kind.totalWeight()) * (addCount + 1);
			numTweet = Math.round(100.f * Kind.MACHI_TWEET.getWeight() / Kind.totalWeight()) * (addCount + 1);
			numSns = Math.round(100.f * Kind.SNS_POST.getWeight() / Kind.totalWeight()) * (addCount + 1);
		}
		
		// Read before any chain starts, because the first stage of each chain uses it.
		bookmarks = Bookmarker.getInstance().getContentIds().toArray(new String[0]);

		// A disabled machi tweet feature leaves an empty list and no request handle, which is the
		// done state that onFetched checks.
		if (FeaturesMap.isEnabledMachiTweetFeature()) {
			getMachiTweetNext(StatusGetMachiTweet.BOOK_MARKED);
		} else {
			mMachiTweets = new ArrayList<MachiTweet>();
		}
		
		// SNS posts have no feature switch and are always fetched.
		getSNSNext(StatusGetSNS.BOOK_MARKED);

		if (FeaturesMap.isEnabledInformationFeature()) {
			getInfoNext(StatusGetInfo.BOOK_MARKED_AND_RECOMMEND);
		} else {
			mInformations = new ArrayList<Information>();
			// Marked done at once so the first merge phase does not wait for information.
			mFinishGetInfomation = true;
		}

		if (FeaturesMap.isEnabledCouponFeature()) {
			getCouponNext(StatusGetCoupon.BOOK_MARKED_AND_RECOMMEND);
		} else {
			mCoupons = new ArrayList<Coupon>();
			mFinishGetCoupon = true;
		}
	}
	
	/**
	 * First phase: merge information and coupons once both are finished and not yet merged. Second
	 * phase: once that merged list exists and SNS and machi tweet requests are done, merge all four.
	 * Both phases run at most once per request, since each is gated on its result and task being
	 * null.
	 */
	private void onFetched() {
		// Every fetch chain calls this when it ends, so the merge starts from whichever chain
		// finishes last. Earlier calls pass neither check.
		if (mFinishGetInfomation && mFinishGetCoupon &&
				mListCI == null && mMergeCITask == null) {
			
			mMergeCITask = new MergeCITask(this, mInformations, mCoupons, false);
			mMergeCITask.execute();
			
		} else if (mSnsPosts != null && mMachiTweets != null &&
				mRequestSnsPost == null && mRequestMachiTweet == null &&
				mListCI != null && mListCISM == null && mMergeCISMTask == null) {
			// Because of the else-if, this never runs on the call that starts phase one.
			// MergeCITask.onPostExecute calls back here once mListCI is set.
			mMergeCISMTask = new MergeCISMTask(this, mListCI, mSnsPosts, mMachiTweets);
			mMergeCISMTask.execute();
			
		}
	}
	
	/**
	 * Wraps information and coupons in FetchItems that have no sort order. Sorting them therefore
	 * orders by newest day first, then by the bookmark and recommendation rank.
	 */
	private static class MergeCITask extends AsyncTask<Void, Void, List<FetchItem>> {
		private boolean mIsCompleted;
		private List<Information> mInformations;
		private List<Coupon> mCoupons;
		private NewsFeedFetcher mFetcher;

		public MergeCITask(NewsFeedFetcher fetcher, List<Information> informations, List<Coupon> coupons, boolean isCompleted) {
			mFetcher = fetcher;
			mInformations = informations;
			mCoupons = coupons;
			mIsCompleted = isCompleted;
		}

		@Override
		protected List<FetchItem> doInBackground(Void... args) {
			Log.d(TAG, "start merge");
			ArrayListWithRemoveRange<FetchItem> list = new ArrayListWithRemoveRange<FetchItem>();
			synchronized (mFetcher) {
				if (mInformations != null) {
					for (Information i : mInformations) {
						FetchItem item = new FetchItem();
						item.mKind = Kind.INFORMATION;
						item.mObj = i;
						list.add(item);
					}
				}
				if (mCoupons != null) {
					for (Coupon c : mCoupons) {
						FetchItem item = new FetchItem();
						item.mKind = Kind.COUPON;
						item.mObj = c;
						list.add(item);
					}
				}
				Collections.sort(list);
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<FetchItem> list) {
			Log.d(TAG, "finished merge " + list.size());
			// The task is cleared and the list stored before calling onFetched so that the second
			// phase's checks can pass.
			mFetcher.mMergeCITask = null;
			mFetcher.mListCI = list;
			if (mFetcher.mCallback != null) {
				mFetcher.mCallback.onFetched(toObjectList(list));
				if (mIsCompleted) {
					mFetcher.mCallback.onCompleted();
					mFetcher.mCallback = null;
				}
			}
			mFetcher.onFetched();
		}
	}

	/**
	 * Interleaves three groups: the information/coupon block, SNS posts and machi tweets. The k-th
	 * item of each group gets the sort order k times that group's spacing, so a group with more
	 * weight appears more often.
	 */
	private static class MergeCISMTask extends AsyncTask<Void, Void, List<FetchItem>> {
		private List<FetchItem> mListCI;
		private List<SnsPost> mListS;
		private List<MachiTweet> mListM;
		private NewsFeedFetcher mFetcher;

		public MergeCISMTask(NewsFeedFetcher fetcher, List<FetchItem> listCI, List<SnsPost> listS, List<MachiTweet> listM) {
			mFetcher = fetcher;
			mListCI = listCI;
			mListS = listS;
			mListM = listM;
		}

		@Override
		protected List<FetchItem> doInBackground(Void... args) {
			Log.d(TAG, "start merge");
			ArrayListWithRemoveRange<FetchItem> list = new ArrayListWithRemoveRange<FetchItem>();
			ArrayListWithRemoveRange<FetchItem> listS = new ArrayListWithRemoveRange<FetchItem>();
			ArrayListWithRemoveRange<FetchItem> listM = new ArrayListWithRemoveRange<FetchItem>();
			synchronized (mFetcher) {
				for (SnsPost s : mListS) {
					FetchItem item = new FetchItem();
					item.mKind = Kind.SNS_POST;
					item.mObj = s;
					listS.add(item);
				}
				for (MachiTweet m : mListM) {
					FetchItem item = new FetchItem();
					item.mKind = Kind.MACHI_TWEET;
					item.mObj = m;
					listM.add(item);
				}
				// These items still have no sort order, so this sorts the block by day and rank
				// before positions are assigned.
				Collections.sort(mListCI);
				Collections.sort(listS);
				Collections.sort(listM);
				// A group's spacing is the total weight divided by its own weight. With all
				// features on, that is 4/2 = 2 for information plus coupons and 4/1 = 4 each for
				// SNS posts and machi tweets. The positions then run CI 2, CI 4, SNS 4, MT 4, CI
				// 6, CI 8, SNS 8, MT 8, which gives two CI items per SNS post and tweet. A group
				// with weight 0 keeps spacing 0.
				float total = Kind.totalWeight();
				float weightCI = 0;
				float weightS = 0;
				float weightM = 0;
				if (Kind.COUPON.getWeight() + Kind.INFORMATION.getWeight() != 0) {
					weightCI = total / (Kind.COUPON.getWeight() + Kind.INFORMATION.getWeight());
				}
				if (Kind.SNS_POST.getWeight() != 0) {
					weightS = total / Kind.SNS_POST.getWeight();
				}
				if (Kind.MACHI_TWEET.getWeight() != 0) {
					weightM = total / Kind.MACHI_TWEET.getWeight();
				}
				if (mListCI != null) {
					int i = 1;
					for (FetchItem item : mListCI) {
						item.mSortOrder = i++ * weightCI;
						list.add(item);
					}
				}
				if (listS != null) {
					int i = 1;
					for (FetchItem item : listS) {
						item.mSortOrder = i++ * weightS;
						list.add(item);
					}
				}
				if (listM != null) {
					int i = 1;
					for (FetchItem item : listM) {
						item.mSortOrder = i++ * weightM;
						list.add(item);
					}
				}
				// Equal positions are broken by Kind ordinal, so a CI item comes before an SNS
				// post and an SNS post before a machi tweet, then by day.
				Collections.sort(list);
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<FetchItem> list) {
			Log.d(TAG, "finished merge " + list.size());
			mFetcher.mMergeCISMTask = null;
			mFetcher.mListCISM = list;
			if (mFetcher.mCallback != null) {
				mFetcher.mCallback.onFetched(toObjectList(list));
				// The full feed is the last delivery: onCompleted follows and the callback is
				// dropped.
				mFetcher.mCallback.onCompleted();
				mFetcher.mCallback = null;
			}
			mFetcher.onFetched();
		}
	}
	
	/**
	 * Unwraps the FetchItems into their model objects, in list order, for the Callback.
	 */
	private static List<Object> toObjectList(List<FetchItem> list) {
		List<Object> ret = new ArrayList<Object>();
		for (FetchItem item : list) {
			ret.add(item.mObj);
		}
		return ret;
	}
	
	/*
	 * 取得できるまで再帰コール
	 */
	private void getInfoNext(StatusGetInfo status) {
		// Runs before each stage. Once enough items have arrived, the list is trimmed from the end
		// to numInfo and the chain ends without further queries. For example, with a target of 25,
		// 18 items plus a stage returning 12 gives 30, and the last five, all from the latest
		// stage, are dropped.
		if (mInformations != null && mInformations.size() >= numInfo) {
			for (int i = mInformations.size(); i > numInfo; i--) {
				mInformations.remove(i - 1);
			}
			mFinishGetInfomation = true;
			onFetched();
			return;
		}
		switch(status) {
		case BOOK_MARKED_AND_RECOMMEND:     //＞お気に入り and おすすめ
			// With no bookmarks this case has no break, so control falls into the next stage and
			// that query is issued instead.
			if (bookmarks != null && bookmarks.length > 0) {
				mRequestInformation = InformationDao.getInformationList(
						false, true, true, true, bookmarks, null,
						new DaoInfoListener(StatusGetInfo.BOOK_MARKED_AND_RECOMMEND));
				break;
			}
		case FACILITY_AND_RECOMMEND:        //＞施設(Spot_Id=null) and おすすめ
			mRequestInformation = InformationDao.getInformationList(
					true, true, false, true, null, null,
					new DaoInfoListener(StatusGetInfo.FACILITY_AND_RECOMMEND));
			break;
		case BOOK_MARKED_AND_NOT_RECOMMEND:     //＞お気に入り and おすすめ以外
			// Without bookmarks this also falls through, to OTHER_SHOP_AND_RECOMMEND.
			if (bookmarks != null && bookmarks.length > 0) {
				mRequestInformation = InformationDao.getInformationList(
						false, false, true, true, bookmarks, null,
						new DaoInfoListener(StatusGetInfo.BOOK_MARKED_AND_NOT_RECOMMEND));
				break;
			}
		case OTHER_SHOP_AND_RECOMMEND:              //＞おすすめ
			mRequestInformation = InformationDao.getInformationList(
					false, true, false, true, bookmarks, null,
					new DaoInfoListener(StatusGetInfo.OTHER_SHOP_AND_RECOMMEND));
			break;
		case FACILITY_AND_NOT_RECOMMEND:    //＞施設(Spot_Id=null) and おすすめ以外
			mRequestInformation = InformationDao.getInformationList(
					true, false, false, true, null, null,
					new DaoInfoListener(StatusGetInfo.FACILITY_AND_NOT_RECOMMEND));
			break;
		case OTHER:             //＞その他
			mRequestInformation = InformationDao.getInformationList(
					false, false, false, true, bookmarks, null,
					new DaoInfoListener(StatusGetInfo.OTHER));
			break;
		// Reached when every stage has run without filling the target. The list is kept as it is,
		// possibly shorter than numInfo.
		case FINISH:
			mFinishGetInfomation = true;
			onFetched();
			break;

		}
	}
	
	/**
	 * Runs the same staged loop as getInfoNext over the coupon stages. Each DaoCouponListener
	 * success appends its coupons and calls back here with the next stage.
	 */
	private void getCouponNext(StatusGetCoupon status) {
		if (mCoupons != null && mCoupons.size() >= numCoupon) {
			for (int i = mCoupons.size(); i > numCoupon; i--) {
				mCoupons.remove(i - 1);
			}
			mFinishGetCoupon = true;
			onFetched();
			return;
		}
		switch(status) {
		case BOOK_MARKED_AND_RECOMMEND:             //＞お気に入り and おすすめ
			// Both bookmark stages fall through when there are no bookmarks, so the chain then
			// starts at OTHER_SHOP_AND_RECOMMEND.
			if (bookmarks != null && bookmarks.length > 0) {
				mRequestCoupon = CouponDao.getCouponList(
						true, true, true, bookmarks, null,
						new DaoCouponListener(StatusGetCoupon.BOOK_MARKED_AND_RECOMMEND));
				break;
			}
		case BOOK_MARKED_AND_NOT_RECOMMEND:         //＞お気に入り and おすすめ以外
			if (bookmarks != null && bookmarks.length > 0) {
				mRequestCoupon = CouponDao.getCouponList(
						false, true, true, bookmarks, null,
						new DaoCouponListener(StatusGetCoupon.BOOK_MARKED_AND_NOT_RECOMMEND));
			break;
			}
		case OTHER_SHOP_AND_RECOMMEND:          //＞おすすめ
			mRequestCoupon = CouponDao.getCouponList(
					true, false, true, bookmarks, null,
					new DaoCouponListener(StatusGetCoupon.OTHER_SHOP_AND_RECOMMEND));
			break;
		case OTHER:             //＞その他
			mRequestCoupon = CouponDao.getCouponList(
					false, false, true, bookmarks, null,
					new DaoCouponListener(StatusGetCoupon.OTHER));
			break;
		case FINISH:
			mFinishGetCoupon = true;
			onFetched();
			break;
		}
	}

	/**
	 * Trims to numSns and ends like the DAO chains, but without a done flag. onFetched checks the
	 * list and the cleared request handle instead.
	 */
	private void getSNSNext(StatusGetSNS status) {
		if (mSnsPosts != null && mSnsPosts.size() >= numSns) {
			for (int i = mSnsPosts.size(); i > numSns; i--) {
				mSnsPosts.remove(i - 1);
			}
			onFetched();
			return;
		}
		switch(status) {
		case BOOK_MARKED:
			if (bookmarks != null && bookmarks.length > 0) {
				// Asks for numSns posts from the bookmarked shops, passing their ids as one
				// comma-separated string.
				mRequestSnsPost = SnsClient.searchSnsPost(
						StaticTables.ContentType.SHOP, toString(bookmarks), null, null,
						numSns, null,
						new NetSnsPostListener(StatusGetSNS.BOOK_MARKED));
				break;
			}
		case OTHER:
			// Without bookmarks the first stage falls through to this general query for
			// OTHER_FAV_RECORD posts. NetSnsPostListener later cuts its result to numSns.
			mRequestSnsPost = SnsClient.searchSnsPost(
					null, null, null, null,
					OTHER_FAV_RECORD, null,
					new NetSnsPostListener(StatusGetSNS.OTHER));
			break;
		case FINISH:
			onFetched();
			break;
		}
	}
	
	/**
	 * Mirrors getSNSNext for machi tweets, with the same bookmark stage, fallback and trimming.
	 */
	private void getMachiTweetNext(StatusGetMachiTweet status) {
		if (mMachiTweets != null && mMachiTweets.size() >= numTweet) {
			for (int i = mMachiTweets.size(); i > numTweet; i--) {
				mMachiTweets.remove(i - 1);
			}
			onFetched();
			return;
		}
		switch(status) {
		case BOOK_MARKED:
			if (bookmarks != null && bookmarks.length > 0) {
				mRequestMachiTweet = MachiTweetClient.searchMachiTweet(
						null, null, StaticTables.ContentType.SHOP, toString(bookmarks),
						null, null, null, numTweet,
						new NetMachiTweetListener(StatusGetMachiTweet.BOOK_MARKED));
				break;
			}
		case OTHER:
			mRequestMachiTweet = MachiTweetClient.searchMachiTweet(
					null, null, null, null,
					null, null, null, OTHER_FAV_RECORD,
					new NetMachiTweetListener(StatusGetMachiTweet.OTHER));
			break;
		case FINISH:
			onFetched();
			break;
		}
	}
	/**
	 * Joins the ids with commas and no trailing separator, so {"a","b"} gives "a,b". It is only
	 * called when the array is non-empty.
	 */
	private String toString(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i]);
			if (i != array.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Rebuilds the feed from the lists kept from the previous request instead of querying again.
	 * It drops both merge results and any running merge, trims each list, marks information and
	 * coupons done and calls onFetched, which reruns both merge phases. The second phase runs only
	 * if the SNS and machi tweet lists exist and no request for them is in flight.
	 */
	public void getCache(Callback callback) {
		mCallback = callback;
		
		// There is no addCount factor here, so each target is one page, 25 with all features on. A
		// longer list from a multi-page request is cut back to that.
		numInfo = Math.round(100.f * Kind.INFORMATION.getWeight() / Kind.totalWeight());
		numCoupon = Math.round(100.f * Kind.COUPON.getWeight() / Kind.totalWeight());
		numTweet = Math.round(100.f * Kind.MACHI_TWEET.getWeight() / Kind.totalWeight());
		numSns = Math.round(100.f * Kind.SNS_POST.getWeight() / Kind.totalWeight());
		
		mListCI = null;
		mListCISM = null;
		
		if (mMergeCITask != null) {
			mMergeCITask.cancel(true);
			mMergeCITask = null;
		}

		if (mMergeCISMTask != null) {
			mMergeCISMTask.cancel(true);
			mMergeCISMTask = null;
		}

		// Removes from the tail, keeping the first numInfo items, which came from the earliest
		// stages.
		if (mInformations != null && mInformations.size() > numInfo) {
			int removeSize = mInformations.size() - numInfo;
			for (int i = 0; i < removeSize; i++) {
				mInformations.remove(mInformations.size() - 1);
			}
		}
		mFinishGetInfomation = true;

		if (mCoupons != null && mCoupons.size() > numCoupon) {
			int removeSize = mCoupons.size() - numCoupon;
			for (int i = 0; i < removeSize; i++) {
				mCoupons.remove(mCoupons.size() - 1);
			}
		}
		mFinishGetCoupon = true;

		if (mMachiTweets != null && mMachiTweets.size() > numTweet) {
			int removeSize = mMachiTweets.size() - numTweet;
			for (int i = 0; i < removeSize; i++) {
				mMachiTweets.remove(mMachiTweets.size() - 1);
			}
		}

		if (mSnsPosts != null && mSnsPosts.size() > numSns) {
			int removeSize = mSnsPosts.size() - numSns;
			for (int i = 0; i < removeSize; i++) {
				mSnsPosts.remove(mSnsPosts.size() - 1);
			}
		}
		onFetched();
	}

	/**
	 * Wraps one feed object with its kind. mSortOrder stays null until MergeCISMTask assigns an
	 * interleaving position.
	 */
	private static class FetchItem implements Comparable<FetchItem> {
		Kind mKind;
		Object mObj;
		Float mSortOrder = null;
		
		@Override
		public int compareTo(FetchItem o) {
			int diff;
			// If both items have positions, orders by position, then kind, then day. Otherwise
			// orders by newest day first, then by rank.
			if (this.mSortOrder != null && o.mSortOrder != null) {
				diff = compareBySortOrder(o);
				if (diff == 0) {
					diff = compareByOrdinal(o);
					if (diff == 0) {
						diff = compareByDate(o);
					}
				}
			} else {
				diff = compareByDate(o);
				if (diff == 0) {
					diff = compareByRule(o);
				}
			}
			return diff;
		}

		/**
		 * Only the sign matters to the sort. A difference of 1 or more is truncated, so 6 - 4
		 * gives 2. A smaller difference, including every negative one, is multiplied by 10000 so
		 * that 0.5 gives 5000 instead of 0, and 4 - 6 gives -20000.
		 */
		private int compareBySortOrder(FetchItem o) {
			float diff = this.mSortOrder - o.mSortOrder;
			if (diff < 1) {
				diff = diff * 10000;
			}
			return (int)diff;
		}

		/**
		 * Lower ordinal first: INFORMATION, COUPON, SNS_POST, MACHI_TWEET.
		 */
		private int compareByOrdinal(FetchItem o) {
			return this.mKind.ordinal() - o.mKind.ordinal();
		}
		
		/**
		 * Returns the other item's time minus this one's, so newer days sort first. A difference
		 * of Integer.MAX_VALUE ms (about 24.8 days) or more is divided by that value to fit an int
		 * and keep its sign: 30 days, 2,592,000,000 ms, gives 1.
		 */
		private int compareByDate(FetchItem o) {
			Date d1 = this.getDate();
			Date d2 = o.getDate();
			long diff = d2.getTime() - d1.getTime();
			return (Math.abs(diff) < Integer.MAX_VALUE) ? (int)(diff) : (int)(diff / Integer.MAX_VALUE);
		}
		
		private int compareByRule(FetchItem o) {
			return this.getRule() - o.getRule();
		}
		
		/**
		 * Truncates the timestamp to midnight in the default time zone by subtracting each time
		 * field. Items from the same day therefore compare equal here and fall through to the next
		 * key.
		 */
		private Date getDate() {
			Date d = null;
			if (mObj instanceof Information) {
				d = ((Information)mObj).getContentStartAt();
			} else if (mObj instanceof Coupon) {
				d = ((Coupon)mObj).getContentStartAt();
			} else if (mObj instanceof MachiTweet) {
				d = ((MachiTweet)mObj).getPostedDateTime();
			} else if (mObj instanceof SnsPost) {
				d = ((SnsPost)mObj).getPostDateTime();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.HOUR_OF_DAY, -c.get(Calendar.HOUR_OF_DAY));
			c.add(Calendar.MINUTE, -c.get(Calendar.MINUTE));
			c.add(Calendar.SECOND, -c.get(Calendar.SECOND));
			c.add(Calendar.MILLISECOND, -c.get(Calendar.MILLISECOND));
			return c.getTime();
		}

		/**
		 * Ranks same-day items, lowest first: 0 bookmarked and recommended, 1 facility and
		 * recommended, 2 bookmarked, 3 recommended, 4 facility, 5 the rest. SNS posts and machi
		 * tweets are never recommended here, so they only get 2, 4 or 5.
		 */
		private int getRule() {
			int ret = 5;
			if (isBookmarked() && isRecommended()) {
				ret = 0;
			} else if (isFacility() && isRecommended()) {
				ret = 1;
			} else if (isBookmarked()) {
				ret = 2;
			} else if (isRecommended()) {
				ret = 3;
			} else if (isFacility()) {
				ret = 4;
			}
			return ret;
		}

		/**
		 * Looks up the spot id, or the shop content id for an SNS post, in Bookmarker. Any other
		 * object type is looked up with an empty id.
		 */
		private boolean isBookmarked() {
			String contentId = "";
			if (mObj instanceof Information) {
				contentId = ((Information)mObj).getSpotId();
			} else if (mObj instanceof Coupon) {
				contentId = ((Coupon)mObj).getSpotId();
			} else if (mObj instanceof MachiTweet) {
				contentId = ((MachiTweet)mObj).getSpotId();
			} else if (mObj instanceof SnsPost) {
				contentId = ((SnsPost)mObj).getShopContentId();
			}
			return Bookmarker.getInstance().isBookmarked(contentId);
		}
		
		private boolean isRecommended() {
			boolean ret = false;
			if (mObj instanceof Information) {
				ret = ((Information)mObj).getRecommendedFlg();
			} else if (mObj instanceof Coupon) {
				ret = ((Coupon)mObj).getRecommendedFlg();
			}
			return ret;
		}
		
		/**
		 * An empty or null spot id, or shop content id for an SNS post, marks the item as a
		 * facility item.
		 */
		private boolean isFacility() {
			boolean ret = false;
			if (mObj instanceof Information) {
				ret = TextUtils.isEmpty(((Information)mObj).getSpotId());
			} else if (mObj instanceof Coupon) {
				ret = TextUtils.isEmpty(((Coupon)mObj).getSpotId());
			} else if (mObj instanceof MachiTweet) {
				ret = TextUtils.isEmpty(((MachiTweet)mObj).getSpotId());
			} else if (mObj instanceof SnsPost) {
				ret = TextUtils.isEmpty(((SnsPost)mObj).getShopContentId());
			}
			return ret;
		}
		

	}

	/**
	 * Exposes ArrayList's protected removeRange so the listeners can cut a sorted list to its
	 * target in one call.
	 */
	private static class ArrayListWithRemoveRange<T> extends ArrayList<T> {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void removeRange(int fromIndex, int toIndex) {
			super.removeRange(fromIndex, toIndex);
		}
	}
	
	/**
	 * Handles one machi tweet stage: it filters or de-duplicates the result, appends it to
	 * mMachiTweets and moves to the next stage.
	 */
	private class NetMachiTweetListener extends IPLAssClient.Listener<List<MachiTweet>> {
		private StatusGetMachiTweet mStatus;

		public NetMachiTweetListener(StatusGetMachiTweet status) {
			mStatus = status;
		}
		
		@Override
		public void onSucceeded(List<MachiTweet> tweets) {
			if (tweets == null) {
				tweets = new ArrayList<MachiTweet>();
			}
			Log.v(TAG, "successed machi tweet listener " + tweets.size());
			// Cleared first so that onFetched sees no request in flight once the chain ends.
			mRequestMachiTweet = null;
			ArrayListWithRemoveRange<SortFacilityItem> list = new ArrayListWithRemoveRange<SortFacilityItem>();
			for (MachiTweet t : tweets) {
				SortFacilityItem item = new SortFacilityItem();
				item.mObj = t;
				list.add(item);
			}
			Iterator<SortFacilityItem> iter = list.iterator();
			switch(mStatus) {
			case BOOK_MARKED:
				while(iter.hasNext()) {
					// In the bookmark stage, drops tweets for which ElapsedTime reports the
					// DISPLAY_DATE window as elapsed against the current time.
					if (ElapsedTime.isElapsedThirtyDay(((MachiTweet)iter.next().mObj).getPostedDateTime(), new Date(), DISPLAY_DATE)) {
						iter.remove();
					}
				}
				break;
			case OTHER:
				// In the general stage, a tweet already kept from the bookmark stage that comes
				// back again is removed from mMachiTweets, matched by content id, so the new copy
				// replaces it. Each index is recorded once.
				if (mMachiTweets != null) {
					ArrayList<Integer> index = new ArrayList<Integer>();
					while(iter.hasNext()) {
						MachiTweet t = (MachiTweet)iter.next().mObj;
						for (int i = 0; i < mMachiTweets.size(); i++) {
							if (t.getContentId().equals(mMachiTweets.get(i).getContentId())) {
								if (!index.contains(i)) {
									index.add(i);
								}
								break;
							}
						}
					}
					// 後ろから削除するため昇順に並べる
					Collections.sort(index);
					// Removing from the highest index down keeps the lower recorded indices valid.
					for (int i = index.size() - 1; i >= 0; i--) {
						mMachiTweets.remove((int)index.get(i));
					}
				} else {
					mMachiTweets = new ArrayList<MachiTweet>();
				}
				// Sorts facility tweets (no spot id) first, then newest day, and cuts to numTweet.
				// For example, with a target of 25 and 10 tweets kept from the bookmark stage, 3
				// of 50 new tweets repeat. That leaves 7 old plus 25 new, and
				// getMachiTweetNext(FINISH) trims the 32 back to 25.
				Collections.sort(list);
				if (list.size() > numTweet) {
					list.removeRange(numTweet, list.size());
				}
				break;
			}
			List<MachiTweet> ret = new ArrayList<MachiTweet>();
			for (SortFacilityItem t : list) {
				ret.add((MachiTweet)t.mObj);
			}
			if (mMachiTweets == null) {
				mMachiTweets = ret;
			} else {
				mMachiTweets.addAll(ret);
			}
			getMachiTweetNext(mStatus.getNext());
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed machi tweet listener", ex);
			mRequestMachiTweet = null;
			// The callback is read before cancel() because cancel clears mCallback. It is then
			// told of the failure after all other work has stopped.
			NewsFeedFetcher.Callback callback = mCallback;
			NewsFeedFetcher.this.cancel();
			if (callback != null) {
				callback.onFailed(ex);
			}
		}
		
	}

	private class DaoCouponListener implements AbstractDao.ListListener<Coupon> {
		private StatusGetCoupon mStatus;

		public DaoCouponListener(StatusGetCoupon status) {
			mStatus = status;
		}

		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<Coupon> coupons) {
			if (coupons == null) {
				coupons = new ArrayList<Coupon>();
			}
			Log.v(TAG, "successed dao coupon listener " + coupons.size());
			mRequestCoupon = null;
			if (mCoupons == null) {
				mCoupons = coupons;
			} else {
				mCoupons.addAll(coupons);
			}
			getCouponNext(mStatus.getNext());
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao coupon listener", ex);
			mRequestCoupon = null;
			// DAO errors are wrapped in IPLAssException so the Callback receives one exception
			// type for every source.
			IPLAssException e = new IPLAssException(null, -99007, ex);
			NewsFeedFetcher.Callback callback = mCallback;
			NewsFeedFetcher.this.cancel();
			if (callback != null) {
				callback.onFailed(e);
			}
		}
	}

	private class DaoInfoListener implements AbstractDao.ListListener<Information> {
		private StatusGetInfo mStatus;

		public DaoInfoListener(StatusGetInfo status) {
			mStatus = status;
		}

		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<Information> informations) {
			if (informations == null) {
				informations = new ArrayList<Information>();
			}
			Log.v(TAG, "successed dao information listener " + informations.size());
			mRequestInformation = null;
			// With the questionnaire feature off, items that carry a questionnaire id are dropped
			// before appending, so they do not count toward numInfo.
			if (!FeaturesMap.isEnabledQuestionnaireFeature()) {
				List<Information> newInformations = new ArrayList<Information>();
				for (Information infomartion: informations) {
					if (infomartion.getQuestionnaireId() == null) {
						newInformations.add(infomartion);
					}
				}
				if (mInformations == null) {
					mInformations = newInformations;
				} else {
					mInformations.addAll(newInformations);
				}
			} else if (mInformations == null) {
				mInformations = informations;
			} else {
				mInformations.addAll(informations);
			}
			getInfoNext(mStatus.getNext());
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao information listener", ex);
			mRequestInformation = null;
			IPLAssException e = new IPLAssException(null, -99007, ex);
			NewsFeedFetcher.Callback callback = mCallback;
			NewsFeedFetcher.this.cancel();
			if (callback != null) {
				callback.onFailed(e);
			}
		}
	}

	/**
	 * Follows the same flow as NetMachiTweetListener, for SNS posts keyed by post date and shop
	 * content id.
	 */
	private class NetSnsPostListener extends IPLAssClient.Listener<List<SnsPost>> {
		private StatusGetSNS mStatus;

		public NetSnsPostListener(StatusGetSNS status) {
			mStatus = status;
		}
		
		@Override
		public void onSucceeded(List<SnsPost> result) throws IPLAssException {
			if (result == null) {
				result = new ArrayList<SnsPost>();
			}
			Log.v(TAG, "successed sns post listener " + result.size());
			mRequestSnsPost = null;
			ArrayListWithRemoveRange<SortFacilityItem> list = new ArrayListWithRemoveRange<SortFacilityItem>();
			for (SnsPost t : result) {
				SortFacilityItem item = new SortFacilityItem();
				item.mObj = t;
				list.add(item);
			}
			Iterator<SortFacilityItem> iter = list.iterator();
			switch(mStatus) {
			case BOOK_MARKED:
				while(iter.hasNext()) {
					if (ElapsedTime.isElapsedThirtyDay(((SnsPost)iter.next().mObj).getPostDateTime(), new Date(), DISPLAY_DATE)) {
						iter.remove();
					}
				}
				break;
			case OTHER:
				if (mSnsPosts != null) {
					ArrayList<Integer> index = new ArrayList<Integer>();
					while(iter.hasNext()) {
						SnsPost t = (SnsPost)iter.next().mObj;
						for (int i = 0; i < mSnsPosts.size(); i++) {
							if (t.getContentId().equals(mSnsPosts.get(i).getContentId())) {
								if (!index.contains(i)) {
									index.add(i);
								}
								break;
							}
						}
					}
					// 後ろから削除するため昇順に並べる
					Collections.sort(index);
					for (int i = index.size() - 1; i >= 0; i--) {
						mSnsPosts.remove((int)index.get(i));
					}
				} else {
					mSnsPosts = new ArrayList<SnsPost>();
				}
				// Facility posts (no shop content id) come first, then newest day, and the result
				// is cut to numSns before appending.
				Collections.sort(list);
				if (list.size() > numSns) {
					list.removeRange(numSns, list.size());
				}
				break;
			}
			List<SnsPost> ret = new ArrayList<SnsPost>();
			for (SortFacilityItem t : list) {
				ret.add((SnsPost)t.mObj);
			}
			if (mSnsPosts == null) {
				mSnsPosts = ret;
			} else {
				mSnsPosts.addAll(ret);
			}
			getSNSNext(mStatus.getNext());
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed sns post listener", ex);
			mRequestSnsPost = null;
			NewsFeedFetcher.Callback callback = mCallback;
			NewsFeedFetcher.this.cancel();
			if (callback != null) {
				callback.onFailed(ex);
			}
		}
	}

	/**
	 * Sort key the SNS and machi tweet listeners use before trimming: items without a spot id or
	 * shop content id come first, then newer days.
	 */
	private class SortFacilityItem implements Comparable<SortFacilityItem> {
		Object mObj;

		@Override
		public int compareTo(SortFacilityItem another) {
			int diff = compareByFacility(another);
			if (diff == 0) {
				diff = compareByDate(another);
			}
			return diff;
		}

		/**
		 * Casts the other item to this item's type; each listener's list holds only one type, so
		 * both sides match. Any other type returns 0.
		 */
		private int compareByFacility(SortFacilityItem another) {
			int ret = 0;
			if (this.mObj instanceof MachiTweet) {
				if (TextUtils.isEmpty(((MachiTweet)this.mObj).getSpotId()) &&
						!TextUtils.isEmpty(((MachiTweet)another.mObj).getSpotId())) {
					ret = -1;
				} else if (!TextUtils.isEmpty(((MachiTweet)this.mObj).getSpotId()) &&
						TextUtils.isEmpty(((MachiTweet)another.mObj).getSpotId())) {
					ret = 1;
				}
			} else if (this.mObj instanceof SnsPost) {
				if (TextUtils.isEmpty(((SnsPost)this.mObj).getShopContentId()) &&
						!TextUtils.isEmpty(((SnsPost)another.mObj).getShopContentId())) {
					ret = -1;
				} else if (!TextUtils.isEmpty(((SnsPost)this.mObj).getShopContentId()) &&
						TextUtils.isEmpty(((SnsPost)another.mObj).getShopContentId())) {
					ret = 1;
				}
			}
			return ret;
		}
		
		private int compareByDate(SortFacilityItem another) {
			Date d1 = this.getDate();
			Date d2 = another.getDate();
			long diff = d2.getTime() - d1.getTime();
			return (Math.abs(diff) < Integer.MAX_VALUE) ? (int)(diff) : (int)(diff / Integer.MAX_VALUE);
		}
		
		/**
		 * Uses the same day truncation as FetchItem.getDate, for the two network types only.
		 */
		private Date getDate() {
			Date d = null;
			if (mObj instanceof MachiTweet) {
				d = ((MachiTweet)mObj).getPostedDateTime();
			} else if (mObj instanceof SnsPost) {
				d = ((SnsPost)mObj).getPostDateTime();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.HOUR_OF_DAY, -c.get(Calendar.HOUR_OF_DAY));
			c.add(Calendar.MINUTE, -c.get(Calendar.MINUTE));
			c.add(Calendar.SECOND, -c.get(Calendar.SECOND));
			c.add(Calendar.MILLISECOND, -c.get(Calendar.MILLISECOND));
			return c.getTime();
		}
	}
}
