package jp.co.prinera.fooop.connect.withdraw.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;

/**
 * 退会時に表示する画面
 */
public class WithdrawMemberActivity extends BaseActivity {

    private static final String TAG = WithdrawMemberActivity.class.getSimpleName();

    private IPLAssClient.RequestTask mNetRequest = null;

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelRequestTask();
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, WithdrawMemberActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Foco更新チェックを無効に設定
        setUpdateCheckerEnabled(false);
        // 退会画面を読み込む
        inflateContentView(R.layout.withdraw_member);

        // タイトルバーの内容を設定
        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();
        setTitleBackButton();

        // レイアウト取得
        Button withdrawalButton = (Button)findViewById(R.id.withdraw);

        withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWithdraw();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        //通信スレッドの停止。
        cancelRequestTask();
    }

    /**
     * APIで退会
     */
    private void onWithdraw() {
        Log.d(TAG, "onWithdraw()");

        // 退会処理中を表すダイアログを表示
        showProgressDialog(mCancelListener);

        mNetRequest = AccountClient.withdrawalMember(new IPLAssClient.Listener<Void>() {
            @Override
            public void onSucceeded(Void res) {
                onFinished();

                // 退会に成功した場合
                showSuccessDialog();
            }
            @Override
            public void onFailed(IPLAssException ex) {
                onFinished();

                // 退会に失敗した場合
                handleIPLAssError(ex, ErrorHandler.DIALOG);
            }
            private void onFinished() {
                mNetRequest = null;

                //ダイアログ消去
                hideProgressDialog();
            }
        });
    }

    /**
     * 退会に成功したことをユーザに伝える。
     */
    private void showSuccessDialog() {
        FocoMessage dialog = new FocoMessage(this);
        dialog.show(R.string.webapi_060_014_success, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 通信スレッドの停止処理。
     */
    private void cancelRequestTask() {

        hideProgressDialog();

        if (mNetRequest != null) {
            mNetRequest.cancel();
            mNetRequest = null;
        }
    }
}
