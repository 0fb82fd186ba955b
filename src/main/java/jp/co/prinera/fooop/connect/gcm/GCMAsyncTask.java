/*
 * Background task that holds a Context; doInBackground returns null without doing any work.
 * sendRegistrationId sends a push registration ID to the server through
 * AccountClient.updatePushKey and stores it in FocoAppPrefs only when the server call succeeds.
 */
package jp.co.prinera.fooop.connect.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;

/**
 * GCMAsyncTask.
 */
public class GCMAsyncTask extends AsyncTask<String, Integer, Long> {

    /** TAG */
    private final static String TAG = GCMAsyncTask.class.getSimpleName();

    /** Context */
    Context context;

    /** GCMAsyncTask Constructer. */
    public GCMAsyncTask(Context context) {
        // The context is kept so the success callback can write the ID to preferences.
        this.context = context;
    }
    @Override
    protected Long doInBackground(String... regid) {
        // No background work is done and the result is always null.
        return null;
    }

    /**
     * サーバーに登録IDを送信します.
     *
     * @param regid : regid                登録ID
     */
    private void sendRegistrationId(final String regid) {

        AccountClient.updatePushKey(regid, new IPLAssClient.Listener<Void>() {
            @Override
            public void onSucceeded(Void response) throws IPLAssException {
                Log.v(TAG, "Succeed to updatePushKey.");
                // Stored only after the server accepts the key, so a failed update leaves the
                // saved ID unchanged.
                FocoAppPrefs.setRegistrationId(context, regid);
            }
            @Override
            public void onFailed(IPLAssException ex) {
                // A failure is only logged; there is no retry.
                Log.v(GCMAsyncTask.TAG, "Faied to updatePushKey:" + ex.getMessage());
            }
        });
    }

}
