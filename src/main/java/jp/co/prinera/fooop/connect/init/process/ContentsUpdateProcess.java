/*
 * Loading step that resets the features table and then runs ContentsUpdateManager, completing
 * later when the manager's callback fires. On success it stores the current time as the last
 * contents check and reports no error; on failure it wraps the server exception as an
 * unknown-error AppException. The manager reference is held only while the update runs, so cancel
 * affects only an update in progress.
 */
package jp.co.prinera.fooop.connect.init.process;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;

import java.util.Date;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.process.ContentsUpdateManager;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.globalmenu.activity.FeaturesMap;

public class ContentsUpdateProcess extends LoadingProcess {

    private ContentsUpdateManager mContentsUpdateManager = null;

    public ContentsUpdateProcess( ProcessingListener listener) {
        super( listener);
    }

    @Override
    public void process() {
        listener.onProcessing( this, 0, 1);

        // テーブル初期化
        FeaturesMap.initialize();

        // The callback clears the reference before reporting, so a cancel arriving after
        // completion does nothing.
        mContentsUpdateManager = new ContentsUpdateManager(
                new ContentsUpdateManager.Callback() {
            @Override
            public void onCompleted( ContentsUpdateManager caller,
                                     Map<StaticTables.ContentType, Date> updatedContets,
                                     IPLAssException ex) {
                mContentsUpdateManager = null;

                if(null != ex) {
                    listener.onProcessed( ContentsUpdateProcess.this,
                            new AppException(AppException.Code.ErrorUnknown, ex));
                } else {
                    FocoAppPrefs.setLastCheckedDateContents(new Date());
                    listener.onProcessed( ContentsUpdateProcess.this, null);
                }
            }
        });
        mContentsUpdateManager.start();
    }

    @Override
    public void cancel() {
        if( null != mContentsUpdateManager) {
            mContentsUpdateManager.cancel();
            mContentsUpdateManager = null;
        }
    }
}
