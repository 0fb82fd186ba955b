/*
 * Binds an ArrayAdapter to the asynchronous PullToRefreshEndlessAsyncListView contract. It hands
 * the listener a TaskDecorator that supplies the upper (new items) task, the lower (continued
 * items) task and the page size. Completion callbacks pass results back through a refresh
 * listener, while the failure callbacks do nothing unless a subclass overrides them.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView.DefaultRefreshListener;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView.RefreshListener;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView.Refreshable;

/**
 * Pull To Refresh で結合されるアダプタ.
 * @param <T> 動的に追加する要素
 */
public abstract class RefreshableAsyncArrayAdapter<T> extends ArrayAdapter<T> implements Refreshable<List<T>> {
	/**
	 * Null until setTaskDecorator is called, and read each time a refresh listener is built.
	 */
	private TaskDecorator<T> mTaskDecorator;

	public RefreshableAsyncArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	public void setTaskDecorator(TaskDecorator<T> decorator) {
		mTaskDecorator = decorator;
	}

	@Override
	public RefreshListener<List<T>> getRefreshListener() {
		return new DefaultRefreshListener<T>(this, mTaskDecorator){};
	}

	/**
	 * 上部リフレッシュの完了を通知する.
	 */
	public void onCompleteUpperTask(List<T> result) {
		// Goes through getRefreshListener(), so the result is handed to a freshly built listener
		// carrying the current decorator, not to one kept by this adapter.
		getRefreshListener().setResultUpper(result);
	}

	/**
	 * 上部リフレッシュの失敗を通知する.
	 */
	public void onFailedUpperTask(Exception e) {

	}

	/**
	 * 下部リフレッシュの完了を通知する.
	 */
	public void onCompleteLowerTask(List<T> result) {
		getRefreshListener().setResultLower(result);
	}

	/**
	 * 下部リフレッシュの失敗を通知する.
	 */
	public void onFailedLowerTask(Exception e) {

	}

	/**
	 * Decoratorパターンでタスクの実装を委譲する.
	 */
	public interface TaskDecorator<T> {
		/**
		 * 上部リフレッシュ(新規分)の実装を提供する
		 */
		void setUpperTask(T listener);

		/**
		 * 下部リフレッシュ(継続分)の実装を提供する
		 */
		void setLowerTask(T listener);

		/**
		 * ページング情報を返す
		 */
		int getPagingSize();
	}
}
