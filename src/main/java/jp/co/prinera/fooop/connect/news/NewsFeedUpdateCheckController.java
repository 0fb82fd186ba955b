/*
 * Polls every five minutes for new content in four sources (machi-tweets, the SNS timeline,
 * information and coupons) and calls the Callback at most once per polling round. start schedules
 * a daemon Timer whose task posts checkNewsFeedContents to mHandler, so the checks and listener
 * callbacks run on the Handler's thread. Each round resets four flags and then issues up to three
 * requests. A listener that finds new content calls update before setting its flag, so only the
 * first find in a round notifies. The tweet and timeline checks compare against baseline dates
 * supplied through the two setters; while a baseline is null, that source never reports.
 */
package jp.co.prinera.fooop.connect.news;

import android.os.Handler;
import android.util.Log;

import com.zalsavel.pochi.FocoAppPrefs;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.prinera.fooop.connect.base.fetcher.CouponFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.InformationFetcher;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.http.SnsClient;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

public class NewsFeedUpdateCheckController {
    private static final String TAG = NewsFeedUpdateCheckController.class.getSimpleName();
    /**
     * 5 × 60 × 1000 = 300000 ms between polling rounds.
     */
    private static final long FIVE_MINUTE = 5 * 60 * 1000; //ミリ秒計算
    private Date mMachiTweetDate = null;
    private Date mTlDate = null;
    private Timer mTimer = null;
    /**
     * Created on the constructing thread, so it binds to that thread's Looper; the Timer thread
     * only posts to it and never touches this object's state directly.
     */
    private Handler mHandler = new Handler();
    private IPLAssClient.RequestTask mRequestMachiTweet = null;
    private IPLAssClient.RequestTask mRequestSnsPost = null;
    private IPLAssClient.RequestTask mRequestUpdatDate = null;
    private Callback mCallback = null;
    /**
     * Per-round flags: update runs the callback only while all four are false, and each listener
     * sets its own flag after calling update.
     */
    private boolean isUpdatedByInfo = false;
    private boolean isUpdatedByCoupon = false;
    private boolean isUpdatedByTl = false;
    private boolean isUpdatedByTweet = false;

    /**
     * AllNews画面反映通知用コールバック
     */
    public interface Callback {

        /**
         * 反映タイミング
         */
        public void onUpdate();
    }

    /**
     * コンストラクタ
     *
     * @param callback
     */
    public NewsFeedUpdateCheckController(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * AllNews画面更新チェック開始
     */
    public void start() {
        // Repeated calls while running do nothing; the first check runs immediately (delay 0),
        // then one runs every FIVE_MINUTE.
        if (mTimer == null) {
            Log.v(TAG, "newsfeed timer start");
            // A daemon timer thread does not keep the process from exiting.
            mTimer = new Timer(true);
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            checkNewsFeedContents();
                        }
                    });
                }
            }, 0L, FIVE_MINUTE);
        }
    }

    /**
     * AllNews画面更新チェック終了
     */
    public void stop() {
        if (mTimer != null) {
            Log.v(TAG, "newsfeed timer stop");
            // A cancelled Timer cannot be rescheduled, so the field is nulled and the next start
            // builds a new one.
            mTimer.cancel();
            mTimer = null;
        }

        cancelAPI();
    }

    /**
     * 更新通知の重複を避けるためのflagをリセットし、各コンテンツの更新をチェック
     */
    private void checkNewsFeedContents() {
        // Resetting the flags allows the callback to fire again in this round.
        isUpdatedByInfo = false;
        isUpdatedByCoupon = false;
        isUpdatedByTl = false;
        isUpdatedByTweet = false;

        searchMachiTweet();
        searchTl();
        getUpdateDate();
    }

    /**
     * マチツイ更新チェック
     */
    private void searchMachiTweet() {
        // A null handle means no earlier tweet search is still in flight, which prevents
        // overlapping searches; the 1 requests only the newest post.
        if (FeaturesMap.isEnabledMachiTweetFeature() && mRequestMachiTweet == null) {
            mRequestMachiTweet = MachiTweetClient.searchMachiTweet(null, null,
                    null, null, null, null, null, 1,
                    new IPLAssClient.Listener<List<MachiTweet>>() {

                        @Override
                        public void onSucceeded(List<MachiTweet> result) throws IPLAssException {
                            mRequestMachiTweet = null;
                            // Only a strictly newer post counts: with a baseline of 10:00 and a
                            // newest post at 10:05, compareTo returns a negative value and update
                            // runs. The baseline is not advanced here, so later rounds report
                            // again until setMachiTweetDate changes it.
                            if (mMachiTweetDate != null && result != null && !result.isEmpty()
                                    && mMachiTweetDate.compareTo(result.get(0).getPostedDateTime()) < 0) {
                                update();
                                isUpdatedByTweet = true;
                            }
                        }

                        @Override
                        public void onFailed(IPLAssException ex) {
                            mRequestMachiTweet = null;
                        }
                    });
        }
    }

    /**
     * TL更新チェック
     */
    private void searchTl() {
        // The timeline search has no feature switch and always runs unless an earlier one is still
        // pending.
        if (mRequestSnsPost == null) {
            mRequestSnsPost = SnsClient.searchSnsPost(null, null, null,
                    null, 1, null, new IPLAssClient.Listener<List<SnsPost>>() {

                        @Override
                        public void onSucceeded(List<SnsPost> result) throws IPLAssException {
                            mRequestSnsPost = null;
                            // The same strictly-newer test as for tweets, against the mTlDate
                            // baseline.
                            if (mTlDate != null && result != null && !result.isEmpty()
                                    && mTlDate.compareTo(result.get(0).getPostDateTime()) < 0) {
                                update();
                                isUpdatedByTl = true;
                            }
                        }

                        @Override
                        public void onFailed(IPLAssException ex) {
                            mRequestSnsPost = null;
                        }
                    });
        }
    }

    /**
     * クーポン・インフォメーション更新日時取得
     */
    private void getUpdateDate() {
        // A single request returns the server dates for both content types; it is skipped only
        // when both features are off.
        if (FeaturesMap.isEnabledInformationFeature() || FeaturesMap.isEnabledCouponFeature()) {
            mRequestUpdatDate = CommonClient.getUpdateDate(null,
                    new IPLAssClient.Listener<Map<ContentType, Date>>() {

                        @Override
                        public void onSucceeded(Map<ContentType, Date> result) throws IPLAssException {
                            mRequestUpdatDate = null;
                            // Because of the else-if, when information needs refreshing the coupon
                            // date is not checked in this round.
                            if (FeaturesMap.isEnabledInformationFeature()
                                    && isNeedToUpdate(ContentType.INFORMATION,
                                            result.get(ContentType.INFORMATION))) {
                                // The notification waits until the information list has been
                                // fetched, so the callback sees the new data.
                                new InformationFetcher().getInformationList(
                                        new InformationFetcher.Callback() {

                                            @Override
                                            public void onCompleted() {
                                                update();
                                                isUpdatedByInfo = true;
                                            }
                                        });
                            } else if (FeaturesMap.isEnabledCouponFeature()
                                    && isNeedToUpdate(ContentType.COUPON,
                                            result.get(ContentType.COUPON))) {
                                new CouponFetcher().getCouponList(new CouponFetcher.Callback() {

                                    @Override
                                    public void onCompleted() {
                                        update();
                                        isUpdatedByCoupon = true;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(IPLAssException ex) {
                            mRequestUpdatDate = null;
                        }
                    });
        }
    }

    /**
     * クーポン・インフォメーションを更新するかを判定
     *
     * @param type
     * @param serverLastUpdateDate
     * @return 更新する場合、true<br>
     *         更新しない場合、false
     */
    private boolean isNeedToUpdate(ContentType type, Date serverLastUpdateDate) {
        Date clientLastUpdateDate = null;
        // Each type is compared with its locally stored update date; any other type is compared
        // with itself, which gives false unless the date is null.
        if (ContentType.INFORMATION.equals(type)) {
            clientLastUpdateDate = FocoAppPrefs.getUpdateDateForInformation();
        } else if (ContentType.COUPON.equals(type)) {
            clientLastUpdateDate = FocoAppPrefs.getUpdateDateForCoupon();
        } else {
            clientLastUpdateDate = serverLastUpdateDate;
        }

        // A missing date on either side counts as needing an update.
        if (clientLastUpdateDate == null || serverLastUpdateDate == null) {
            return true;
        } else {
            // An update is needed only when the client date is strictly earlier: client 9:00
            // against server 9:30 gives a negative compareTo and returns true, while equal dates
            // return false.
            return clientLastUpdateDate.compareTo(serverLastUpdateDate) >= 0 ? false
                    : true;
        }
    }

    /**
     * コールバック
     */
    private void update() {
        if (mCallback != null) {
            // Any flag already set means this round has notified, so later finds are suppressed.
            boolean isUpdated = isUpdatedByInfo || isUpdatedByCoupon
                    || isUpdatedByTl || isUpdatedByTweet;
            if (!isUpdated) {
                mCallback.onUpdate();
            }
        }
    }

    /**
     * APIコールキャンセル
     */
    private void cancelAPI() {
        // Each handle is cancelled and cleared so that the null checks allow new requests after a
        // restart.
        if (mRequestMachiTweet != null) {
            mRequestMachiTweet.cancel();
            mRequestMachiTweet = null;
        }

        if (mRequestSnsPost != null) {
            mRequestSnsPost.cancel();
            mRequestSnsPost = null;
        }

        if (mRequestUpdatDate != null) {
            mRequestUpdatDate.cancel();
            mRequestUpdatDate = null;
        }
    }

    /**
     * Sets the baseline that a tweet's posted time must exceed to count as new.
     */
    public void setMachiTweetDate(Date mMachiTweetDate) {
        this.mMachiTweetDate = mMachiTweetDate;
    }

    /**
     * Sets the baseline that a timeline post's time must exceed to count as new.
     */
    public void setmTlDate(Date mTlDate) {
        this.mTlDate = mTlDate;
    }
}
