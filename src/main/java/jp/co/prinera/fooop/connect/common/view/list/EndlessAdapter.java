/*
 * Wraps a list adapter and adds one trailing row while more data may still come, or shows a single
 * message row when the wrapped adapter is empty and an empty text was given. Subclasses supply the
 * empty and trailing views and do the loading. AppendTask runs cacheInBackground off the main
 * thread. Back on the main thread, it then calls appendCachedData, or onException if loading
 * failed, stores whether to keep appending, and notifies observers. The keepOnAppending flag is
 * written from both of those threads, so it is atomic.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.prinera.fooop.connect.R;

public abstract class EndlessAdapter extends AdapterWrapper {

    private View pendingView = null;
    private View dummyView = null;
    private View emptyView = null;
    /**
     * Starts true, so the trailing row is counted from the first layout; once it turns false,
     * getCount drops to the wrapped count and the trailing row goes away.
     */
    private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
    private int pendingResource = -1;
    /**
     * Cleared while the empty message row is shown, so isEnabled returns false and the message
     * cannot be tapped; it is set again on the next ordinary getView.
     */
    private boolean enable = true;

    private Context context = null;
    private ListAdapter wrappedAdapter = null;
    private int pagingSize;
    private CharSequence emptyText = null;

    public EndlessAdapter(Context context, ListAdapter wrapped,
                          int pendingResource, int pagingSize) {
        super(wrapped);
        this.context = context;
        wrappedAdapter = wrapped;
        this.pendingResource = pendingResource;
        this.pagingSize = pagingSize;
    }

    /**
     * リストにデータがない場合のメッセージ表示用
     *
     * @param wrapped
     * @param pagingSize
     * @param text       リストにデータがない場合のメッセージ
     */
    public EndlessAdapter(ListAdapter wrapped, int pagingSize, CharSequence text) {
        // This constructor leaves context null, so the default getPendingView throws unless a
        // subclass overrides it.
        super(wrapped);
        this.wrappedAdapter = wrapped;
        this.pagingSize = pagingSize;
        this.emptyText = text;
    }

    @Override
    public int getCount() {
        // With 10 wrapped items and appending still on, the list sees 11 rows, and position 10 is
        // the trailing row.
        return (keepOnAppending.get() ? super.getCount() + 1 : super.getCount());
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the wrapped count is the trailing row; IGNORE_ITEM_VIEW_TYPE keeps
        // the list from recycling it as an ordinary row.
        return (position == getWrappedAdapter().getCount() ? IGNORE_ITEM_VIEW_TYPE : super
                .getItemViewType(position));
    }

    @Override
    public int getViewTypeCount() {
        return (super.getViewTypeCount() + 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View result = null;
        // The empty check comes first, so while the wrapped adapter is empty every position gets
        // the same cached message view.
        if (wrappedAdapter.isEmpty() && emptyText != null) {
            if (emptyView == null) {
                emptyView = getEmptyView(parent);
            }
            TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
            text.setText(emptyText);
            enable = false;
            result = emptyView;
        } else {
            enable = true;
            if (position == super.getCount() && keepOnAppending.get()) {
                if (dummyView == null) {
                    dummyView = getDummyView(parent); // 動的リストの表示最後尾のダミー
                }
                result = dummyView;
            } else {
                result = super.getView(position, convertView, parent);
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled only when both this wrapper and the wrapped adapter allow it, and even
        // then only while enable is set.
        return (super.isEnabled(position) && getWrappedAdapter().isEnabled(position) ? enable : false);
    }

    protected abstract View getEmptyView(ViewGroup parents);

    protected abstract View getDummyView(ViewGroup parents);

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    /**
     * Returning false by default turns appending off after a failure, so the trailing row
     * disappears; returning true keeps it.
     */
    protected boolean onException(View pendingView, Exception e) {
        return (false);
    }

    protected View getPendingView(ViewGroup parent) {
        if (context == null) {
            throw new RuntimeException("You must either override getPendingView() or supply a pending View resource via the constructor");
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return (inflater.inflate(pendingResource, parent, false));
    }

    protected Context getContext() {
        return (context);
    }

    class AppendTask extends AsyncTask<Void, Void, Exception> {

        @Override
        protected Exception doInBackground(Void... params) {
            Exception result = null;
            try {
                // The subclass's return value decides whether the trailing row stays after this
                // batch.
                keepOnAppending.set(cacheInBackground());
            } catch (Exception e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (result == null) {
                appendCachedData();
            } else {
                keepOnAppending.set(onException(pendingView, result));
            }
            pendingView = null;
            // Runs after appendCachedData, so the list rereads counts that include the new data.
            notifyDataSetChanged();
        }
    }
}
