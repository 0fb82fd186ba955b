/*
 * Checks the stored session key with the server and acts on the returned status. VALID reports
 * success. AUTO_UPDATE requests a new key, stores it, and then reports success. RE_LOGIN and
 * NOT_EXISTED log out and show the login screen without notifying the listener. A failed check
 * request goes to onFailed, while a failed key creation goes to the login screen instead. The two
 * task fields hold whichever request is pending, so cancel can stop it, and each callback clears
 * its own field when it finishes.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * セッションキーの確認と新規作成を行うクラス。WebAPIとの通信されるため、Networkの環境が必要
 */
public class CheckSessionKeyFetcher {
    private static final String TAG = CheckSessionKeyFetcher.class.getSimpleName();

    /*
    ====================================================================================
    Callback
    ====================================================================================
     */
    public interface Listener {
        /**
         * onSucceeded may throw IPLAssException. In the branch with no key it is caught and passed
         * to onFailed; inside the request callbacks it propagates to the client.
         */
        void onSucceeded() throws IPLAssException;
        void onFailed(IPLAssException ex);
    }

    /*
    ====================================================================================
    Field
    ====================================================================================
     */
    private Listener mListener;
    /**
     * This field is non-null only while the check request is pending.
     */
    private IPLAssClient.RequestTask mCheckSessionKeyTask;
    /**
     * This field is non-null only while the key creation request is pending.
     */
    private IPLAssClient.RequestTask mCreateSessionKey;

    /*
    ====================================================================================
    Public Method
    ====================================================================================
     */
    public CheckSessionKeyFetcher(Listener listener) {
        mListener = listener;
    }

    public void checkSessionKey() {
        if (FocoAppPrefs.getSessionKey() != null) {
            Log.v(TAG, "start check session key");
            mCheckSessionKeyTask = AccountClient.checkSessionKey(new IPLAssClient.Listener<StaticTables.StatusType>() {

                @Override
                public void onSucceeded(StaticTables.StatusType result) throws IPLAssException {
                    Log.v(TAG, "successed check session key");
                    mCheckSessionKeyTask = null;
                    switch (result) {
                        case VALID:
                            if (mListener != null) mListener.onSucceeded();
                            break;
                        case AUTO_UPDATE:
                            // The listener is notified only after the new key has been created and
                            // stored.
                            createSessionKey();
                            break;
                        case RE_LOGIN:
                        case NOT_EXISTED:
                            toLoginActivity();
                            break;
                        // Any other status finishes without calling the listener or changing the
                        // login state.
                        default:
                            break;
                    }
                }

                @Override
                public void onFailed(IPLAssException ex) {
                    Log.v(TAG, "failed check session key");
                    mCheckSessionKeyTask = null;
                    if (mListener != null) mListener.onFailed(ex);
                }
            });
        } else {
            //SessionKeyが消えている場合は、問題ないので正常扱いにする
            try {
                if (mListener != null) mListener.onSucceeded();
            } catch (IPLAssException ex) {
                if (mListener != null) mListener.onFailed(ex);
            }
        }
    }

    /**
     * 通信のキャンセル
     */
    public void cancel() {
        // After both requests have finished their fields are null, so calling cancel then does
        // nothing.
        if (mCheckSessionKeyTask != null) {
            mCheckSessionKeyTask.cancel();
            mCheckSessionKeyTask = null;
        }
        if (mCreateSessionKey != null) {
            mCreateSessionKey.cancel();
            mCreateSessionKey = null;
        }
    }

    /*
    ====================================================================================
    Private Method
    ====================================================================================
     */

    private void createSessionKey() {
        Log.v(TAG, "start create session key");

        mCreateSessionKey = AccountClient.createSessionKey(new IPLAssClient.Listener<String>() {

            @Override
            public void onSucceeded(String result) throws IPLAssException {
                Log.v(TAG, "successed create session key");
                mCreateSessionKey = null;
                // The new key is saved to preferences before the listener runs, so code the
                // listener starts reads the new key.
                FocoAppPrefs.setSessionKey(result);
                if (mListener != null) mListener.onSucceeded();
            }

            @Override
            public void onFailed(IPLAssException ex) {
                Log.v(TAG, "failed create session key");
                mCreateSessionKey = null;
                // A failed key creation never reaches onFailed. The user is logged out and sent to
                // login instead.
                toLoginActivity();
            }
        });
    }

    /**
     * On this path the listener is never called. logout runs first, and then the login screen is
     * shown.
     */
    private void toLoginActivity() {
        FocoApp app = FocoApp.getInstance();
        app.logout();
        app.showLogin();
    }
}
