package jp.co.prinera.fooop.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalsavel.pochi.App;
import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.init.activity.TouAgreementActivity;

/**
 * 起動画面です。
 * 利用規約の同意(未同意の場合)、新機能紹介(バージョンごとに一度)を経て、
 * セッションがなければログイン画面、あればロード画面へ遷移します。
 */
public class FocoActivity extends Activity {
    private static final String TAG = FocoActivity.class.getSimpleName();

    private static final String PARAM_CONTENT_TYPE = "content_type";
    private static final String PARAM_CONTENT_IDS = "content_ids";

    private static final String STATE_WAITING_AGREEMENT = "waiting_agreement";

    private static final int REQUEST_AGREEMENT = 1;

    /** スプラッシュの表示時間(ミリ秒) */
    private static final long SPLASH_SHOWING_WAIT = 1000;

    /** 利用規約画面の結果待ちか */
    private boolean mWaitingAgreement = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRouter = new Runnable() {
        @Override
        public void run() {
            route();
        }
    };

    /**
     * 起動画面(再起動先)のインテントを作成します。
     * サービスからも起動できるよう新しいタスクで開始します。
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FocoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * 起動画面のインテントを作成します。
     * コンテンツ種別とIDはロード画面を経て表示する画面へ引き渡されます。
     */
    public static Intent createIntent(Context context, StaticTables.ContentType contentType, String[] ids) {
        Intent intent = createIntent(context);
        intent.putExtra(PARAM_CONTENT_TYPE, contentType);
        intent.putExtra(PARAM_CONTENT_IDS, ids);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // 起動画面を経たので、以降の画面はロード画面へ戻さない
        FocoApp.getInstance().setIsFirstStartUp(false);

        if (savedInstanceState != null) {
            mWaitingAgreement = savedInstanceState.getBoolean(STATE_WAITING_AGREEMENT);
        }
        if (!mWaitingAgreement) {
            mHandler.postDelayed(mRouter, SPLASH_SHOWING_WAIT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_WAITING_AGREEMENT, mWaitingAgreement);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRouter);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AGREEMENT) {
            mWaitingAgreement = false;
            if (resultCode == RESULT_OK) {
                // 同意したので初期化し、次のホーム画面で各種設定を確認する
                ((App) getApplication()).init();
                FocoAppPrefs.setKeyContractFlag(true);
                route();
            } else {
                // 同意しなければ終了
                finish();
            }
        }
    }

    /**
     * 状態に応じて次の画面へ遷移します。
     */
    private void route() {
        if (isFinishing()) {
            return;
        }

        // 利用規約に同意していない
        if (((App) getApplication()).isFirstLaunch()) {
            Log.v(TAG, "go to terms of use");
            mWaitingAgreement = true;
            startActivityForResult(TouAgreementActivity.createIntent(this), REQUEST_AGREEMENT);
            return;
        }

        // 新しいバージョンで初めての起動なら新機能を紹介する(紹介後はこの画面に戻る)
        String version = App.getVersion();
        if (!TextUtils.equals(version, FocoAppPrefs.getApplicationVersion())) {
            Log.v(TAG, "go to what's new: " + version);
            FocoAppPrefs.setApplicationVersion(version);
            startActivity(WelComeActivity.createIntent(this));
            finish();
            return;
        }

        Intent intent;
        if (TextUtils.isEmpty(FocoAppPrefs.getSessionKey())) {
            // セッションがなければログイン
            intent = LoginActivity.createIntent(this);
        } else {
            StaticTables.ContentType contentType =
                    (StaticTables.ContentType) getIntent().getSerializableExtra(PARAM_CONTENT_TYPE);
            String[] ids = getIntent().getStringArrayExtra(PARAM_CONTENT_IDS);
            intent = LoadingActivity.createIntent(this, true, false, contentType, ids);
        }
        startActivity(intent);
        finish();
    }
}
