/*
 * Provides the shared base for the app's screens: subclasses inherit lifecycle handling, title-bar
 * buttons, progress and message dialogs, and API error reporting. onCreate either redirects to the
 * loading screen (first start-up, or a push launch while no news feed exists) or enables the
 * update checker; onPostCreate then creates the toast and the optional location manager and runs
 * an optional background resource loader, whose result comes back on the UI thread through
 * overridable hooks. Each onResume may run the update checker, starts location updates, offers the
 * member's one-time key over NFC and registers the BLE callback; onPause undoes the checker,
 * location and callback steps. A beacon touch records a visit and, for members, adds a stamp and
 * opens that stamp card's detail. Screen events go to LogManager under a per-class identifier.
 */
package jp.co.prinera.fooop.connect.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.FocoLocationManager;
import com.zalsavel.pochi.maputil.FocoMapToast;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.DebugUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.ViewUtils;
import com.zalsavel.widget.WebImageView;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.baiduPush.util.Utils;
import jp.co.prinera.fooop.connect.base.ble.BLECallback;
import jp.co.prinera.fooop.connect.base.ble.BLEIntentService;
import jp.co.prinera.fooop.connect.base.fetcher.StampCardFetcher;
import jp.co.prinera.fooop.connect.base.fetcher.VisitHistoryFetcher;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAss;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.StampCardClient;
import jp.co.prinera.fooop.connect.base.model.StampCard;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;
import jp.co.prinera.fooop.connect.base.model.StampCountForSmartPhone;
import jp.co.prinera.fooop.connect.base.model.VisitHistory;
import jp.co.prinera.fooop.connect.base.process.UpdateManager;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.CustomProgressDialog;
import jp.co.prinera.fooop.connect.community.activity.CommunityDetailActivity;
import jp.co.prinera.fooop.connect.community.activity.CommunityInformationDetailActivity;
import jp.co.prinera.fooop.connect.community.activity.CommunityListActivity;
import jp.co.prinera.fooop.connect.community.event.activity.CommunityEventDetailActivity;
import jp.co.prinera.fooop.connect.community.event.activity.CommunityEventListActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponListActivity;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;
import jp.co.prinera.fooop.connect.favorite.activity.FavoriteListActivity;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;
import jp.co.prinera.fooop.connect.help.activity.AppDescriptionActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryAllActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.RegisterMemberActivity;
import jp.co.prinera.fooop.connect.init.activity.TouAgreementActivity;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetDetailActivity;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetListActivity;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetPostActivity;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
import jp.co.prinera.fooop.connect.mycode.activity.MyCodeActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.point.activity.BonusDetailActivity;
import jp.co.prinera.fooop.connect.point.activity.PointInfoActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeBirthdateActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeGenderActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeMailaddressActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeNicknameActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangePasswordActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangeProfileImageActivity;
import jp.co.prinera.fooop.connect.settings.activity.MemberSettingActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;
import jp.co.prinera.fooop.connect.settings.activity.ReissuePasswordActivity;
import jp.co.prinera.fooop.connect.settings.activity.SettingActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopListActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopSearchActivity;
import jp.co.prinera.fooop.connect.sns.activity.TwitterAuthorizeActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampDetailActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampListActivity;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter.StampListItem;
import jp.co.prinera.fooop.connect.withdraw.activity.WithdrawMemberActivity;

public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult; the base onActivityResult only logs them, so
     * subclasses decide what a returned result means.
     */
    protected static final int REQUEST_MACHI_TWEET_POST = 1000;
    protected static final int REQUEST_MY_CODE = 1001;
    protected static final int REQUEST_REGISTER_MEMBER = 1002;
    /**
     * Public because it is the request code of the stamp detail screen opened after a beacon touch
     * in getStampCard.
     */
    public static final int REQUEST_FROM_BEACON = 1003;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static, so shared by every BaseActivity instance: while it is set, each screen that comes to
     * the front finishes itself in onResume.
     */
    protected static boolean mExitApp = false;
    protected static boolean mIsUpdatedInfomation = false;
    protected static boolean mIsUpdatedCoupon = false;
    public static boolean mIsUpdateNewsFeed = false;
    /**
     * Read in onCreate: a push launch while this is false is routed through the loading screen
     * instead of opening this screen directly.
     */
    public static boolean mIsExistNewsFeed = false;
    /**
     * Created in onPostCreate only when locationManagerEnabled is true at that moment; otherwise
     * it stays null and the start and stop helpers do nothing.
     */
    private FocoLocationManager locationManager;
    private boolean locationManagerEnabled;

    /**
     * Gate for the update check on resume: false until the first onResume ends, and cleared by
     * every startActivity and startActivityForResult, so coming back from a screen this activity
     * opened skips the check while coming back from elsewhere runs it.
     */
    private boolean updateCheck = false;

    /**
     * One shared listener that finishes this activity, usable both as a view click handler and as
     * a dialog cancel handler.
     */
    protected FinishListener mFinishListener = new FinishListener();
    /**
     * Single reused progress dialog; non-null means one is shown, and hideProgressDialog resets it
     * to null.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Holds the last message dialog of any kind; each show method cancels it if still visible
     * before replacing it, so at most one is on screen.
     */
    private FocoMessage errorDialog;
    private FocoMapToast messageToast;

    /**
     * Background thread started by runResourceLoader; set back to null on the UI thread when its
     * result is delivered, or by cancelResourceLoader.
     */
    private Thread resourceLoader;
    /**
     * Set only by cancelResourceLoader and never cleared, so once cancelled the loader's pending
     * UI callback is dropped.
     */
    private boolean resourceLoaderCanceled;

    /**
     * Non-null while an update check is running; its callback and cancelUpdateChecker both reset
     * it, which is what lets startUpdateChecker begin another one.
     */
    private UpdateManager updateManager;
    private boolean updateCheckerEnabled;
    /**
     * Pending session-key check from the maintenance retry loop, kept so cancelUpdateChecker can
     * cancel it on pause.
     */
    private IPLAssClient.RequestTask requestTask;

    private NfcAdapter mAdapter;
    /**
     * Held while the stamp card fetch for a beacon touch is in flight and cleared when it
     * completes or fails.
     */
    private StampCardFetcher mStampFetcher;

    /**
     * Title-bar buttons, each tied to the view id that setTitleButton looks up in the current
     * layout.
     */
    public enum TitleButton {
        GLOBAL_MENU(R.id.global_menu_button),
        BACK(R.id.back_button),
        CANCEL(R.id.cancel_button),
        TWEET(R.id.tweet_list_new_button),
        OK(R.id.ok_button),
        MY_CODE(R.id.my_code_button),
        MY_FAVORITE(R.id.my_favorite_button);
        private int id;

        private TitleButton(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * How handleIPLAssError reports an API error: as a toast, as a dialog, or not at all so the
     * caller handles it.
     */
    public enum ErrorHandler {
        TOAST,
        DIALOG,
        CUSTOM
    }

    /**
     * Finishes the activity whether triggered by a click or a dialog cancel; subclasses use the
     * shared mFinishListener instance.
     */
    public class FinishListener implements View.OnClickListener, DialogInterface.OnCancelListener {
        @Override
        public void onClick(View v) {
            finish();
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugLog("- onCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);

        //機能拡張リストを初期化
        FeaturesMap.initialize();

        // StrictMode 開発用
        DebugUtils.enableStrictMode();

        // Set on intents built from push notifications; absent means a normal launch.
        boolean isCalledPush = getIntent().getBooleanExtra("calledPushFlag", false);

        // 初回起動時、もしくは新着情報がない状態でPush通知から起動された場合
        if (FocoApp.getInstance().getIsFirstStartUp() || (isCalledPush && !mIsExistNewsFeed)) {
            // Both stay null unless a push launch targets one of the screens below, so an ordinary
            // first start hands the loading screen nulls.
            StaticTables.ContentType contentType = null;
            String[] contentIdList = null;

            if (isCalledPush) {
                // The target is chosen by this activity's runtime class: list screens pass the id
                // array from "idList", detail screens wrap the single "content_id" in a
                // one-element array, and PointInfoActivity passes a content type with no ids.
                if (this instanceof InformationListActivity) {
                    contentType = StaticTables.ContentType.INFORMATION;
                    contentIdList = getIntent().getStringArrayExtra("idList");
                } else if(this instanceof InformationDetailActivity) {
                    contentType = StaticTables.ContentType.INFORMATION;
                    String contentId = getIntent().getStringExtra("content_id");
                    contentIdList = new String[]{contentId};
                } else if(this instanceof CouponListActivity) {
                    contentType = StaticTables.ContentType.COUPON;
                    contentIdList = getIntent().getStringArrayExtra("idList");
                } else if(this instanceof CouponDetailActivity) {
                    contentType = StaticTables.ContentType.COUPON;
                    String contentId = getIntent().getStringExtra("content_id");
                    contentIdList = new String[]{contentId};
                } else if(this instanceof PointInfoActivity) {
                    contentType = StaticTables.ContentType.POINT_SERVICE;
                }

            }

            // ロード画面へ遷移
            Intent intent = FocoActivity.createIntent(this, contentType, contentIdList);

            // finish after starting the loading screen so this screen is removed and the user
            // cannot return to it with Back.
            startActivity(intent);
            finish();

        } else {
            // A push launch without a stored session key or member status finishes this screen.
            if (isCalledPush && (FocoAppPrefs.getSessionKey() == null || FocoAppPrefs.getMemberStatus() == null)) {
                finish();
            }

            // 各スレッドの生成
            updateCheckerEnabled = true;
            // Location tracking is off by default; a subclass turns it on with
            // setLocationManagerEnabled after calling super.onCreate, before onPostCreate creates
            // the manager.
            locationManagerEnabled = false;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        debugLog("- onPostCreate: " + savedInstanceState);
        super.onPostCreate(savedInstanceState);

        // 各スレッドの開始
        messageToast = new FocoMapToast(this);

        // Checked here, after the subclass's onCreate has run, so a
        // setLocationManagerEnabled(true) made there takes effect.
        if (locationManagerEnabled) {
            locationManager = new FocoLocationManager(this);
        }

        // Without a loader, onFinishLoadingResource runs synchronously here on the UI thread; with
        // one, it runs later once the thread finishes.
        if (requiresLoadingResource()) {
            runResourceLoader();
        } else {
            onFinishLoadingResource();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; subclasses override this to handle the request codes declared above.
        debugLog("- onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        debugLog("- onNewIntent");
        // Refreshes the title bar, since test mode or the site logo may have changed while this
        // screen sat in the back stack.
        updateTitle();
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        debugLog("-- onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        debugLog("--- onResume");
        // Each BaseActivity brought to the front while mExitApp is set finishes here, so setting
        // the flag closes screens one by one as they resurface.
        if (mExitApp) {
            finish();
        }

        super.onResume();

        // Trace: the first resume after create sees false and skips; pausing to the home screen
        // and resuming sees true and checks; resuming after this screen started another activity
        // sees false again and skips.
        if (updateCheck) {
            startUpdateChecker();
        }

        startLocationManager();

        // Runs on every resume so the pushed NDEF message carries the one-time key stored at that
        // moment.
        setupNfc();

        // コールバックをセット
        BLEIntentService.setCallback(bleCallback);

        // Arms the check for the next resume; startActivity calls clear it again.
        updateCheck = true;
    }

    /**
     * NFCセットアップ
     */
    private void setupNfc() {
        // NFCアダプタの初期化
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // Pushes only when the device has NFC, the user is a registered member and a one-time key
        // is stored; otherwise nothing is registered.
        if (mAdapter != null && FocoAppPrefs.getMemberStatus() != null
                && FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.MEMBER
                && !TextUtils.isEmpty(FocoAppPrefs.getOneTimeKey())) {
            // The message is built once here, so a new key needs another setupNfc call, which the
            // update checker makes when it reports a key change.
            mAdapter.enableForegroundNdefPush(this, getOneTimeKey());
        }
    }

    /**
     * NDEFメッセージを生成して返す
     * @return メッセージ
     */
    private NdefMessage getOneTimeKey() {
        // One-record message whose MIME type is application/ followed by this app's package name,
        // with the stored one-time key as payload.
        return new NdefMessage(new NdefRecord[] {
            createMimeRecord("application/" + this.getPackageName(), FocoAppPrefs.getOneTimeKey())
        });
    }

    /**
     * Create a mime encoded NDEF record.
     * @param mimeType 多目的インターネットメールエクステンション
     * @param payload データ
     * @return NDEFレコード
     */
    private NdefRecord createMimeRecord(String mimeType, String payload) {
        // The MIME type is encoded as ASCII; the payload uses the platform default charset and the
        // record id is an empty array.
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes,
                new byte[0], payload.getBytes());
    }

    @Override
    protected void onPause() {
        debugLog("--- onPause");
        super.onPause();

        // Stops the update check and any maintenance re-check so their callbacks do not show
        // dialogs while this screen is in the background.
        cancelUpdateChecker();
        stopLocationManager();

        // コールバックを解除
        BLEIntentService.setCallback(null);
    }

    @Override
    protected void onStop() {
        debugLog("-- onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        debugLog("-- onRestart");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        debugLog("- onDestroy");
        super.onDestroy();
        // Cancelling joins the loader thread, so onDestroy waits until loadResource reaches an
        // interruptible point such as checkResourceLoaderCanceled.
        if (isResourceLoaderRunning()) {
            cancelResourceLoader();
        }
        // Releases drawables of the whole content view tree once the screen is destroyed.
        ViewUtils.cleanupDrawable(findViewById(android.R.id.content));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        debugLog("--- dispatchKeyEvent action=" + event.getAction() + " code=" + event.getKeyCode());

        boolean handled;
        // When a Back press reaches the activity while its progress dialog is showing, the dialog
        // is cancelled, firing any OnCancelListener, and the key is consumed instead of navigating
        // back.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && progressDialog != null
                && progressDialog.isShowing()) {
                progressDialog.cancel();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Logs touch_back under this screen's identifier before the default back handling finishes
        // the activity.
        String activityIdentifer = getActivityIdentifier(this.getClass());
        LogManager.getInstance().write(activityIdentifer, "touch_back", null);

        super.onBackPressed();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch through this activity clears updateCheck, so coming back from the launched
        // screen does not trigger another update check.
        updateCheck = false;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A screen opened for a result likewise suppresses the update check on the next resume.
        updateCheck = false;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * ウィンドウのフォーカス変更イベント（何もしない）
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    private void runResourceLoader() {
        // The dialog is non-cancelable and, by default, hidden after the result hook runs.
        showProgressDialog(R.string.webapi_common_downloading);

        resourceLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false on any exception, cancellation included, so the UI side calls
                // onErrorLoadingResource unless both loading and the final cancel check passed.
                boolean succeeded = false;
                try {
                    debugLog("Start loading resource.");
                    loadResource();
                    // Final cancel check: a cancel requested while loadResource ran throws here,
                    // so a cancelled load never counts as a success.
                    checkResourceLoaderCanceled();
                    succeeded = true;
                    debugLog("Finish loading resource.");
                } catch (InterruptedException e) {
                    Log.w(TAG, "Cancel loading resource.");
                } catch (Exception e) {
                    Log.e(TAG, "Failure loading resource.", e);
                }
                // Copied into a final local so the UI runnable can read it.
                final boolean result = succeeded;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A loader cancelled by onDestroy delivers nothing to the activity.
                        if (resourceLoaderCanceled) {
                            return;
                        }
                        // Cleared before the hooks run, so isResourceLoaderRunning is already
                        // false inside them.
                        resourceLoader = null;
                        if (result) {
                            onFinishLoadingResource();
                        } else {
                            onErrorLoadingResource();
                        }
                        // Hides after the hook, so a hook that starts further work can keep the
                        // dialog up by overriding isHideProgressDialogOnFinishResourceLoading.
                        if (isHideProgressDialogOnFinishResourceLoading()) {
                            hideProgressDialog();
                        }
                    }
                });
            }
        });
        resourceLoader.start();
    }

    private void cancelResourceLoader() {
        if (resourceLoader != null && resourceLoader.isAlive()) {
            // The flag is set before interrupting so the pending UI callback is dropped and
            // checkResourceLoaderCanceled throws even if the interrupt lands outside a sleep.
            resourceLoaderCanceled = true;
            try {
                resourceLoader.interrupt();
                // join blocks the calling thread until the loader ends; an interrupt of the caller
                // itself is ignored.
                resourceLoader.join();
            } catch (InterruptedException e) {}
            resourceLoader = null;
        }
    }

    private boolean isResourceLoaderRunning() {
        // True from start until the UI callback or a cancel clears the field, including the gap
        // after the thread has ended but before its posted result runs.
        return resourceLoader != null;
    }

    protected void checkResourceLoaderCanceled() throws InterruptedException {
        // Call from loadResource between steps: it throws when cancelled, otherwise sleeps 10 ms,
        // and that sleep throws InterruptedException if the thread was interrupted, so an
        // interrupt from cancelResourceLoader ends loading at the next call.
        if (resourceLoaderCanceled) {
            throw new InterruptedException("Cancel loading resource.");
        } else {
            Thread.sleep(10);
        }
    }

    protected boolean isResourceLoaderCanceled() {
        return resourceLoaderCanceled;
    }

    protected boolean requiresLoadingResource() {
        // Override to return true to have loadResource run on a background thread right after
        // onPostCreate.
        return false;
    }

    protected boolean isHideProgressDialogOnFinishResourceLoading() {
        // Override to return false to keep the progress dialog after loading; the subclass must
        // then call hideProgressDialog itself.
        return true;
    }

    /**
     * Runs off the UI thread, so it must not touch views; it should call
     * checkResourceLoaderCanceled often enough for cancellation to take effect quickly.
     */
    protected void loadResource() throws InterruptedException {
        // Override this.
    }

    /**
     * Runs on the UI thread after a successful load, or directly from onPostCreate when no loader
     * is needed.
     */
    protected void onFinishLoadingResource() {
        // Override this.
    }

    /**
     * Runs on the UI thread when loading threw, unless the loader was cancelled through
     * cancelResourceLoader.
     */
    protected void onErrorLoadingResource() {
        // Override this.
    }

    protected ViewGroup inflateContentView(int resource) {
        // Installs the shared frame layout and inflates the screen's own layout into its
        // content_view container; resource 0 leaves the container empty, and the returned
        // container is null if the frame lacks that id.
        setContentView(R.layout.common_content);

        ViewGroup contentView = (ViewGroup) findViewById(R.id.content_view);
        if (resource != 0 && contentView != null) {
            LayoutInflater.from(this).inflate(resource, contentView);
        }

        return contentView;
    }

    protected View setTitleButton(TitleButton button, OnClickListener listener) {
        View view = findViewById(button.getId());
        if (view != null) {
            view.setOnClickListener(listener);
            // A non-null listener shows the button, null hides it with GONE so it takes no space;
            // the method returns null when the current layout lacks the button.
            view.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    protected View setTitleBackButton() {
        return setTitleButton(TitleButton.BACK, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps once finishing so a quick double tap does not run back handling
                // twice.
                if (!isFinishing()) {
                    BaseActivity.this.onBackPressed();
                }
            }
        });
    }

    protected View setTitleCancelButton() {
        return setTitleButton(TitleButton.CANCEL, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel tap is logged before the finishing check, so it is recorded even when
                // the screen is already closing.
                String activityIdentifer = BaseActivity.getActivityIdentifier(BaseActivity.this.getClass());
                LogManager.getInstance().write(activityIdentifer, "touch_cancel", null);

                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    protected View setTitleMachiTweetButton() {
        // Returns null without touching the button when the feature is off, leaving the button as
        // the layout declares it.
        if(!FeaturesMap.isEnabledMachiTweetFeature()) {
            return null;
        }

        return setTitleButton(TitleButton.TWEET, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    Intent intent = MachiTweetPostActivity.createIntent(BaseActivity.this);
                    BaseActivity.this.startActivityForResult(intent, REQUEST_MACHI_TWEET_POST);
                }

                // Logged on every tap, even when no screen was opened because this one is
                // finishing.
                String activityIdentifer = BaseActivity.getActivityIdentifier(BaseActivity.this.getClass());
                LogManager.getInstance().write(activityIdentifer, "touch_post_tweet", null);
            }
        });
    }

    /**
     * Same as the no-argument version, but the post screen is opened for the given spot id.
     */
    protected View setTitleMachiTweetButton(final String spotId) {
        if(!FeaturesMap.isEnabledMachiTweetFeature()) {
            return null;
        }

        return setTitleButton(TitleButton.TWEET, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    Intent intent = MachiTweetPostActivity.createIntent(BaseActivity.this, spotId);
                    BaseActivity.this.startActivityForResult(intent, REQUEST_MACHI_TWEET_POST);
                }

                String activityIdentifer = BaseActivity.getActivityIdentifier(BaseActivity.this.getClass());
                LogManager.getInstance().write(activityIdentifer, "touch_post_tweet", null);
            }
        });
    }

    protected View setTitleMyCodeButton() {
        if(!FeaturesMap.isEnabledMyCodeFeature()) {
            return null;
        }

        return setTitleButton(TitleButton.MY_CODE, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    // Non-members get the registration prompt instead of their code screen; the
                    // tap is logged either way.
                    if(FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                        showPleaseRegisterDialog();
                    } else {
                        Intent intent = MyCodeActivity.createIntent(BaseActivity.this);
                        BaseActivity.this.startActivityForResult(intent, REQUEST_MY_CODE);
                    }
                }

                String activityIdentifer = BaseActivity.getActivityIdentifier(BaseActivity.this.getClass());
                LogManager.getInstance().write(activityIdentifer, "touch_show_mycode", null);
            }
        });
    }

    protected void updateTitle() {
        // Toggles between the normal and the test-mode title label; only normal mode also tries to
        // show the site logo.
        if (FocoAppPrefs.getTestModeFlag()) {
            View titleLabel = findViewById(R.id.title_label);
            if (titleLabel != null) {
                titleLabel.setVisibility(View.GONE);
            }

            titleLabel = findViewById(R.id.test_mode_title_label);
            if (titleLabel != null) {
                titleLabel.setVisibility(View.VISIBLE);
            }
        } else {
            View titleLabel = findViewById(R.id.title_label);
            if (titleLabel != null) {
                titleLabel.setVisibility(View.VISIBLE);
            }

            titleLabel = findViewById(R.id.test_mode_title_label);
            if (titleLabel != null) {
                titleLabel.setVisibility(View.GONE);
            }

            String url = null;
            // Any exception while reading the site, for example no site loaded yet, leaves url
            // null and the title as laid out.
            try {
                FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
                Site facility = buildingMap.getSite();
                url = facility.getThumbnailUrlMenu();
            } catch (Exception e) {
                Log.v(TAG, "failed to configure the logo in the title bar.");
            }
            if (url != null) {
                // title_label must be a WebImageView in every layout that reaches this line, or
                // the cast throws.
                WebImageView imageView = (WebImageView) findViewById(R.id.title_label);
                if (imageView != null) {
                    // Logo images are cached in the app's download cache directory.
                    imageView.setImageURL(url, AppDir.getDownloadCacheDir().getPath());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both setTitle overloads re-run updateTitle so the test-mode label and logo stay in step
        // with the new title.
        super.setTitle(title);
        updateTitle();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        updateTitle();
    }

    protected void showTitleLogo() {
        updateTitle();
    }

    protected void showProgressDialog() {
        // Passes an empty message: a new dialog shows no text, and an already shown one has its
        // text cleared.
        showProgressDialog("", null);
    }

    protected void showProgressDialog(int resource) {
        showProgressDialog(resource, null);
    }

    protected void showProgressDialog(OnCancelListener listener) {
        showProgressDialog("", listener);
    }

    protected void showProgressDialog(int resource, OnCancelListener listener) {
        // Resource 0 maps to a null message, which keeps the text of an already shown dialog; e.g.
        // showProgressDialog(0) after showProgressDialog(R.string.webapi_common_downloading) keeps
        // the downloading text.
        final CharSequence message = resource == 0 ? null : getString(resource);
        showProgressDialog(message, listener);
    }

    protected void showProgressDialog(final CharSequence message, final OnCancelListener listener) {
        // Posted to the UI thread so it may be called from background callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Only one dialog exists at a time: a second call reuses it, updating only its
                    // text and cancel behaviour.
                    if (progressDialog == null) {
                        progressDialog = new CustomProgressDialog(BaseActivity.this, message);
                        progressDialog.show();
                    } else if (message != null) {
                        progressDialog.setProgressText(message);
                    }
                    // With a listener, Back cancels the dialog but touches outside it do not;
                    // without one it is non-cancelable.
                    if (listener != null) {
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setOnCancelListener(listener);
                    } else {
                        progressDialog.setCancelable(false);
                    }
                }
            }
        });
    }

    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is cleared even while finishing, when dismiss is skipped, so the next
                // show builds a fresh dialog.
                if (progressDialog != null) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            }
        });
    }

    protected void showPleaseRegisterDialog() {
        // 会員登録ダイアログ
        String message = getString(R.string.common_please_register);
        OnClickListener okListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    LogManager.getInstance().write("request_membership_dialog", "touch_ok", null);
                    Intent intent = RegisterMemberActivity.createIntent(BaseActivity.this, FocoAppPrefs.getProfileImageUrl());
                    // Opened for a result under REQUEST_REGISTER_MEMBER; the base onActivityResult
                    // only logs it.
                    startActivityForResult(intent, REQUEST_REGISTER_MEMBER);
                }
            }
        };
        OnClickListener cancelListener = new OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Cancel drops the beacon device id that onTouch stored for a non-member, so a
                 // declined prompt leaves no pending touch; OK keeps the id.
                 LogManager.getInstance().write("request_membership_dialog", "touch_cancel", null);
                 // タッチしたIDをクリア
                 FocoAppPrefs.clearBleBeaconDeviceId();
                 }
         };
        showOkCancelDialog(message, okListener, cancelListener);
    }

    protected FocoMapToast getMessageToast() {
        return messageToast;
    }

    protected void showErrorToast(String message) {
        // Does nothing before onPostCreate has created the toast.
        if (messageToast != null) {
            messageToast.showError(message);
        }
    }

    protected void showErrorDialog(final String message, final OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new dialog replaces any visible one of any kind, which is cancelled first;
                // the listener is handed to FocoMessage as given, null included.
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.cancel();
                }

                errorDialog = new FocoMessage(BaseActivity.this);
                errorDialog.show(message, listener);
            }
        });
    }

    protected void showOkCancelDialog(final String message, final OnClickListener okLIstener, final OnClickListener cancelListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same replacement rule as showErrorDialog, with OK and Cancel actions.
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.cancel();
                }

                errorDialog = new FocoMessage(BaseActivity.this);
                errorDialog.showOkCancel(message, okLIstener, cancelListener);
            }
        });
    }

    protected void showRetryCancelDialog(final String message, final OnClickListener retryListener, final OnClickListener cancelListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same replacement rule, with Retry and Cancel actions; used by the stamp update
                // retry.
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.cancel();
                }

                errorDialog = new FocoMessage(BaseActivity.this);
                errorDialog.showRetryCancel(message, retryListener, cancelListener);
            }
        });
    }

    protected void showErrorDialog(String message) {
        showErrorDialog(message, null);
    }

    /**
     * IPLAssExceptionを一部ハンドリング<br>
     * 複数のハンドリングが必要な場合はこのメソッド内でさらにthrowするか
     * カスタムハンドリングのコードを追加して前提部分の構造を破壊しないように注意。
     * @return CUSTOMの場合false、それ以外はtrue
     */
    protected boolean handleIPLAssError(IPLAssException e, ErrorHandler handler, OnClickListener... onClickListener) {
        int code = -1;
        if (e.getCode() != null) {
            code = e.getCode();
        }

        String message = e.getMessage();

        boolean ret = true;

        // Logged for every handler, CUSTOM included.
        Log.e(TAG, "handle API error: " + e);
        switch (handler) {
        case TOAST:
            showErrorToast(message);
            break;

        case DIALOG:
            // Only the first listener is used and any others are ignored; TOAST ignores them all.
            if (onClickListener.length > 0) {
                showErrorDialog(message, onClickListener[0]);
            } else {
                showErrorDialog(message, null);
            }
            break;

        case CUSTOM:
            // CUSTOM shows nothing and returns false so the caller knows it must report the error
            // itself.
            ret = false;
            break;
        }

        return ret;
    }

    private void goToLoadingActivity() {
        // Restarts through the loading screen and removes this one; used when the user accepts a
        // map data update.
        Intent intent = LoadingActivity.createIntent(this, true, true);
        startActivity(intent);
        finish();
    }

    protected void debugLog(String msg) {
        // Tagged with the runtime subclass name, so log lines show which screen wrote them; silent
        // unless AppDefs.DEBUG is set.
        if (AppDefs.DEBUG) {
            Log.v(getClass().getSimpleName(), msg);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T safeCast(Object obj ) {
      // Unchecked cast: T is erased at runtime, so a wrong type fails with ClassCastException
      // where the result is assigned, not here.
      return (T) obj;
    }

    protected void setUpdateCheckerEnabled(boolean enabled) {
        // Takes effect at the next startUpdateChecker call; a check already running is not
        // affected.
        updateCheckerEnabled = enabled;
    }

    protected void startUpdateChecker() {
        // Starts a check only when enabled and none is already running.
        if (updateCheckerEnabled && updateManager == null) {
            updateManager = new UpdateManager(new UpdateManager.Callback() {
                @Override
                public void onCompleted(UpdateManager caller, boolean hasUpdateModels, boolean hasModelsRequiredData, boolean hasUpdateContents, boolean hasUpdateOneTimeKey, boolean hasVersionUp, boolean hasPushKey, IPLAssException exception) {
                    updateManager = null;
                    // Results are dropped if the screen is finishing or a beacon touch is being
                    // processed, so update dialogs never interrupt the stamp flow.
                    if (!isFinishing() && !BLEIntentService.isTouching()) {
                        // Outcomes are exclusive and tried in order: error, version up, map model
                        // update, then content, key and push updates together. Example:
                        // hasVersionUp and hasUpdateContents both true shows only the version-up
                        // dialog.
                        if (exception != null) {
                            Log.w(TAG, exception.getMessage());
                            Log.w(TAG, "failed to UpdateManager", exception);
                            // Only service-unavailable starts the maintenance retry loop; other
                            // errors are just logged.
                            if (Integer.valueOf(IPLAss.CODE_SERVICE_UNAVAILABLE).equals(exception.getCode())) {
                                // メンテナンス中
                                showErrorDialogAndCheckAgain(exception.getMessage());
                            }
                        } else if (hasVersionUp) {
                            // Inserts the latest version into the localized prompt; the dialog's
                            // listener opens the version-up URL.
                            String message = String.format(getString(R.string.common_please_update), caller.getLatestVersion().toHumanString());
                            showErrorDialog(message, new ShowGooglePlayListener(caller.getVersionUpUrl()));
                        } else if (hasUpdateModels) {
                            // BLE scanning stops before any map update prompt;
                            // restartCancelListener starts it again if the user declines.
                            BLEIntentService.stop(BaseActivity.this);
                            // Required data leaves only an OK that restarts the app; otherwise the
                            // user may decline the update.
                            if (hasModelsRequiredData) {
                                String message = getString(R.string.map_date_needed_to_download);
                                showErrorDialog(message, restartListener);
                            } else {
                                // リスタート許可の確認メッセージを表示
                                String message = getString(R.string.map_date_needed_to_update);
                                showOkCancelDialog(message, restartListener, restartCancelListener);
                            }
                        } else {
                            if (hasUpdateContents) {
                                onUpdatedContents();
                            }
                            if (hasUpdateOneTimeKey) {
                                // Rebuilds the NFC push message with the new key before notifying
                                // the subclass.
                                setupNfc();
                                onUpdatedOneTimeKey();
                            }
                            if ( hasPushKey ) {
                                // Starts the push service with the api_key meta-data value when
                                // the check reports a push key.
                                PushManager.startWork(getApplicationContext(),
                                        PushConstants.LOGIN_TYPE_API_KEY,
                                        Utils.getMetaValue(BaseActivity.this, "api_key"));
                            }
                        }
                    }
                }
            });
            updateManager.start();
        }
    }


    private void showErrorDialogAndCheckAgain( String msg ) {
        // セッションキーを検証し、メンテナンス中か否かを判断
        showErrorDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                checkSessionKeyForMaintainance();
            }
        });
    }


    private void checkSessionKeyForMaintainance() {
        // Stored so cancelUpdateChecker can cancel it on pause; success ends the loop with no
        // further UI.
        requestTask = AccountClient.checkSessionKey(new IPLAssClient.Listener<StaticTables.StatusType>() {
            @Override
            public void onSucceeded(StaticTables.StatusType data) {
                requestTask = null;

            }

            @Override
            public void onFailed(IPLAssException e) {
                requestTask = null;

                // Failures other than service-unavailable end the loop silently.
                if (Integer.valueOf(IPLAss.CODE_SERVICE_UNAVAILABLE).equals(e.getCode())) {
                    // メンテナンス中なので、再度ダイアログを表示
                    showErrorDialogAndCheckAgain(e.getMessage());
                }
            }
        });
    }


    protected void cancelUpdateChecker() {
        // Each part is skipped when null, so calling this with nothing running does nothing.
        if (updateManager != null) {
            updateManager.cancel();
            updateManager = null;
        }
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }
    }

    protected void onUpdatedContents() {
        // Override this
    }

    protected void onUpdatedOneTimeKey() {
        // Override this
    }

    protected void setLocationManagerEnabled(boolean enabled) {
        // Must be called before onPostCreate, e.g. in the subclass onCreate after super, because
        // the manager is created only there.
        locationManagerEnabled = enabled;
    }

    protected void startLocationManager() {
        // Does nothing when location was not enabled before onPostCreate.
        if (locationManager != null) {
            locationManager.start();
            debugLog("Start Location Manager");
        }
    }

    protected void stopLocationManager() {
        if (locationManager != null) {
            locationManager.stop();
            debugLog("Stop Location Manager");
        }
    }

    public FocoLocationManager getLocationManager() {
        // Null unless location was enabled before onPostCreate.
        return locationManager;
    }

    /**
     * マップデータ更新ダイアログのOKリスナー（ロード画面からリスタート）
     */
    private View.OnClickListener restartListener = new View.OnClickListener() {
        // The OK action of both the required and the optional map update prompt.
        @Override
        public void onClick(View v) {
            // ユーザの選択ログ出力
            LogManager.getInstance().write("check_update", "touch_update_ok", null);
            // リスタート開始！
            goToLoadingActivity();
        }
    };

    /**
     * マップデータ更新ダイアログのキャンセルリスナー
     */
    private View.OnClickListener restartCancelListener = new View.OnClickListener() {
        // The BLE service was stopped when the prompt appeared, so declining the update restarts
        // it here.
        @Override
        public void onClick(View v) {
            // ユーザの選択ログ出力
            LogManager.getInstance().write("check_update", "touch_update_cancel", null);
            // 停止したBLEサービスを再度起動
            Intent bleIntentService = BLEIntentService.createIntent(BaseActivity.this);
            startService(bleIntentService);
        }
    };

    private static String getActivityIdentifier(Class<? extends BaseActivity> clazz) {
        // Matches the exact runtime class, so a subclass of a listed class, or any unlisted class,
        // falls back to its fully qualified class name. Example: ShopListActivity gives
        // "shop_list", and FocoFloorNaviActivity gives "map".
        return clazz == InformationDetailActivity.class ? "notification_detail" : clazz == MachiTweetDetailActivity.class ? "tweet_detail" :
               clazz == ShopListActivity.class ? "shop_list" : clazz == ShopDetailActivity.class ? "shop_detail" : clazz == CouponDetailActivity.class ? "coupon_detail" :
               clazz == StampDetailActivity.class ? "stamp_detail" : clazz == BonusDetailActivity.class ? "bonus_detail" : clazz == MemberSettingActivity.class ? "profile" :
               clazz == ChangeProfileImageActivity.class ? "profile_image_change" : clazz == ChangeMailaddressActivity.class ? "mail_address_change" :
               clazz == ChangeNicknameActivity.class ? "nickname_change" : clazz == ChangePasswordActivity.class ? "password_change" : clazz == WithdrawMemberActivity.class ? "withdraw" :
               clazz == MyCodeActivity.class ? "mycode" : clazz == FavoriteListActivity.class ? "favorite_list" : clazz == HistoryAllActivity.class ? "history_list" :
               clazz == TouAgreementActivity.class ? "tou" : clazz == SettingActivity.class ? "setting" : clazz == NewsFeedActivity.class ? "news_feed" :
               clazz == MachiTweetPostActivity.class ? "tweet_post" : clazz == InformationListActivity.class ? "notification_list" : clazz == MachiTweetListActivity.class ? "tweet_list" :
               clazz == ShopSearchActivity.class ? "shop_search" : clazz == FocoFloorNaviActivity.class ? "map" : clazz == CouponListActivity.class ? "coupon_list" :
               clazz == StampListActivity.class ? "stamp_card_list" : clazz == PointInfoActivity.class ? "point" : clazz == MyPageActivity.class ? "mypage" :
               clazz == AppDescriptionActivity.class ? "about_app" : clazz == ReissuePasswordActivity.class ? "reset_password" : clazz == RegisterMemberActivity.class ? "register_member" :
               clazz == ChangeBirthdateActivity.class ? "birthdate_change" : clazz == ChangeGenderActivity.class ? "gender_change" : clazz == TwitterAuthorizeActivity.class  ? "twitter_oauth"
               : clazz == CommunityInformationDetailActivity.class ? "community_information_detail" : clazz == CommunityDetailActivity.class ? "community_detail"
               : clazz == CommunityListActivity.class ? "community_list"
               : clazz == CommunityEventDetailActivity.class ? "community_event_detail"
               : clazz == CommunityEventListActivity.class ? "community_event_list"
               : clazz.getName();
    }

    /**
     * Google Play Servicesの確認は行わず、常にtrueを返す
     */
    private boolean checkPlayServices() {
        return true;
    }

    protected void updateStampCountForSmartPhone(final String deviceId) {
        // Marks a touch in progress so update-check results are ignored until the request settles.
        showProgressDialog();
        BLEIntentService.setTouching(true);

        // Cleared before the request because this touch is now being handled, so a failed request
        // leaves no id pending.
        FocoAppPrefs.clearBleBeaconDeviceId();

        StampCardClient.updateStampCountForSmartPhone(deviceId,
                new IPLAssClient.Listener<StampCountForSmartPhone>() {

                    @Override
                    public void onSucceeded(StampCountForSmartPhone data) throws IPLAssException {
                        Log.v(TAG, "succeed updateStampCountForSmartPhone");
                        // The progress dialog stays up; getStampCard hides it once the card has
                        // been fetched.
                        BLEIntentService.setTouching(false);
                        final StampCountForSmartPhone stamp = data;
                        // The response gives the stamp card id and the number of stamps granted,
                        // both handed on to the detail screen.
                        getStampCard(stamp.getContentId(), stamp.getBleGrantStampIntValue());
                    }
                    @Override
                    public void onFailed(IPLAssException e) {
                        Log.v(TAG, "failed updateStampCountForSmartPhone");
                        hideProgressDialog();
                        BLEIntentService.setTouching(false);
                        // Error code -99001 offers Retry, which repeats the whole request with the
                        // same device id, while Cancel has no listener; any other code shows the
                        // server message.
                        if (Integer.valueOf(-99001).equals(e.getCode())) {
                            showRetryCancelDialog(getString(R.string.message_error_common), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateStampCountForSmartPhone(deviceId);
                                }
                            }, null);
                        } else {
                            showErrorDialog(e.getMessage());
                        }
                    }
            });
    }


    private void getStampCard(final String contentId, final int grantStamp) {
        // Fetches all stamp cards and their statuses, then opens the detail of the card whose id
        // is contentId.
        mStampFetcher = new StampCardFetcher();
        mStampFetcher.getAllStampCardList(new StampCardFetcher.Callback() {
            // Filled by the fetch callbacks and read in onCompleted, which expects both maps set
            // and contentId among the fetched cards.
            Map<String, StampListItem> mStampCards;
            Map<String, StampCardStatus> mStatuses;

            @Override
            public void onFetched(List<StampCard> stampCards, StampCardFetcher.From from) {
                Log.v(TAG, "onFetched " + from);
                // Keyed by stamp card id; a later card with a duplicate id replaces an earlier
                // one.
                mStampCards = new HashMap<String, StampListItem>();
                for (StampCard stampCard : stampCards) {
                    mStampCards.put(stampCard.getStampCardId(), new StampListItem(stampCard));
                }
            }

            @Override
            public void onFetchedStatus(Map<String, StampCardStatus> statuses) {
                Log.v(TAG, "onFetchedStatus");
                mStatuses = statuses;
            }

            @Override
            public void onCompleted() {
                Log.v(TAG, "onCompleted");
                final StampListItem stamp = mStampCards.get(contentId);
                final StampCardStatus satuse = mStatuses.get(stamp.getId());

                FocoBuildingMap buildingMap = FocoBuildingMap.getInstance();
                Bookmarker bookmarker = Bookmarker.getInstance();
                // When the building map has the card's spot, its thumbnail and name replace the
                // card's icon and title; bookmark state and status are then added.
                Spot spot = buildingMap.getSpot(stamp.getStampCard().getSpotId());
                if (spot != null) {
                    stamp.setIconUrl(spot.getThumbnailUrlList());
                    stamp.setTitle(spot.getName());
                }
                if (bookmarker.isBookmarked(stamp.getStampCard().getSpotId())) {
                    stamp.setBookmarked(true);
                }
                if (satuse != null) {
                    stamp.setStatus(satuse);
                }
                mStampFetcher = null;
                hideProgressDialog();
                Intent intent = StampDetailActivity.createIntent(BaseActivity.this, stamp, grantStamp);
                // The detail screen's result comes back under REQUEST_FROM_BEACON.
                startActivityForResult(intent, REQUEST_FROM_BEACON);
            }

            @Override
            public void onFailed(IPLAssException e, StampCardFetcher.From from,
                    StampCardFetcher.ErrorLevel level) {
                Log.v(TAG, "onFailed " + from + " " + level, e);
                mStampFetcher = null;
                hideProgressDialog();
                // Lower error levels are only logged; ERROR shows the message with a listener that
                // does nothing.
                if (StampCardFetcher.ErrorLevel.ERROR.equals(level)) {
                    showErrorDialog(e.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        });
    }

    private void requestRegistVisitHistory(String deviceId) {
        // Requires a session key; without one the visit is not recorded.
        if (TextUtils.isEmpty(FocoAppPrefs.getSessionKey())) {
            Log.v(TAG, "Ignore registVisitHistory. Because session key is empty");
            return;
        }

        VisitHistoryFetcher fetcher = new VisitHistoryFetcher();
        // The result is only logged and does not affect the stamp flow.
        fetcher.registerVisitHistory(deviceId, new VisitHistoryFetcher.Callback() {
            @Override
            public void onCompleted() {
                Log.v(TAG, "success request");
            }

            @Override
            public void onFailed(IPLAssException e, VisitHistory visitHistory,
                    VisitHistoryFetcher.From from) {
                Log.v(TAG, "failed request", e);
            }
        });
    }

    /** コールバック */
    private BLECallback bleCallback = new BLECallback() {
        // Only onTouch acts; enter, exit and the request callbacks do nothing on these screens.
        @Override
        public void onExit(String spotId) {
        }

        @Override
        public void onExit() {
        }

        @Override
        public void onEnter(String spotId) {
        }

        @Override
        public void onEnter() {
        }

        // Registered only between onResume and onPause, so only the screen in front reacts to a
        // touch.
        @Override
        public void onTouch(String deviceId) {
            // バイブ
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 ms to confirm the touch.
            vibrator.vibrate(500);

            // The visit is recorded for members and non-members alike, before the membership
            // check.
            requestRegistVisitHistory(deviceId);

            // 非会員の場合は会員登録を促す
            if (FocoAppPrefs.getMemberStatus() == StaticTables.MemberStatus.NON_MEMBER) {
                // For non-members the device id is stored and the flow stops at the registration
                // prompt.
                FocoAppPrefs.setBleBeaconDeviceId(deviceId);
                showPleaseRegisterDialog();
                return;
            }

            updateStampCountForSmartPhone(deviceId);
        }

        @Override
        public void onRequestRegistVisitHistory() {
        }

        @Override
        public void onRequestCheckPushNotification() {
        }
    };

    public void setUpdateCheck(boolean updateCheck) {
        // Sets the resume gate directly; the next startActivity call or onResume changes it again.
        this.updateCheck = updateCheck;
    }

    public boolean isBluetoothAvailable() {
        // BLE needs API 18 (Jelly Bean MR2) or later; this checks only the OS version, not whether
        // the adapter is present or on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public boolean isGPSAvailable() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // True only when both the GPS and the network provider are enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * GooglePlayへ遷移する為のリスナークラス
     */
    private class ShowGooglePlayListener implements View.OnClickListener {
        private String mUrl;

        public ShowGooglePlayListener(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            // Opens the version-up URL with ACTION_VIEW; if starting the activity throws, for
            // example because no app handles the URL, the failure is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.w(TAG, "failed to startActivity " + mUrl);
            }
        }
    }
}
