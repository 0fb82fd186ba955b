/*
 * Runs a BaseModelsFetcher over the models passed in as needing an update, and relays its
 * progress, success or failure to the loading ProcessingListener.
 */
package jp.co.prinera.fooop.connect.init.process;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;

import java.util.Map;

import jp.co.prinera.fooop.connect.base.fetcher.BaseModelsFetcher;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.BaseModelInfo;
import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * ベースモデルの更新処理<br>
 * <br>
 * 更新が必要なベースモデルだけを更新する。
 */
public class UpdateBaseModelsProcess extends LoadingProcess {

	/**
	 * コンストラクタ
	 */
	public UpdateBaseModelsProcess(ProcessingListener listener,
			Map<StaticTables.BaseInfoType, BaseModelInfo> needUpdatedModels) {
		super(listener);

		mNeedUpdatedModels = needUpdatedModels;
		mBaseModelsFetcher = null;
	}

	/**
	 * 処理開始
	 */
	@Override
	public void process() {
		// Initial progress is 0 of 1; later reports from the fetcher use a scale of 100.
		listener.onProcessing(this, 0, 1);

		mBaseModelsFetcher = new BaseModelsFetcher(mNeedUpdatedModels, new BaseModelsFetcher.Listener() {

			@Override
			public void onSucceeded() throws IPLAssException {
				// Clearing the reference makes a later cancel a no-op once fetching has succeeded.
				mBaseModelsFetcher = null;
				listener.onProcessed(UpdateBaseModelsProcess.this, null);
			}

			@Override
			public void onFailed(IPLAssException e) {
				// A failure is wrapped as an unknown-error AppException; the fetcher reference is
				// kept, so cancel still reaches it.
				listener.onProcessed(UpdateBaseModelsProcess.this,
						new AppException(AppException.Code.ErrorUnknown, e));
			}

			@Override
			public void onProgress(float progress, BaseModelsFetcher.Step nowProcessing) {
				// A fraction of 0.42 is reported as 42 of 100; the cast truncates, so 0.999 gives
				// 99.
				listener.onProcessing(UpdateBaseModelsProcess.this, (long) (progress * 100), 100);
			}
		});
		mBaseModelsFetcher.start();
	}

	/**
	 * キャンセル
	 */
	@Override
	public void cancel() {
		if (mBaseModelsFetcher != null) {
			mBaseModelsFetcher.cancel();
			mBaseModelsFetcher = null;
		}
	}

	private Map<StaticTables.BaseInfoType, BaseModelInfo> mNeedUpdatedModels = null;
	private BaseModelsFetcher mBaseModelsFetcher;
}
