/*
 * Serves a fixed sequence of rows where each position is given by a layout resource id; each row
 * is inflated from its id and then filled by the subclass in setupItemView. Distinct layout ids
 * are collected in order into viewTypes, and an id's index there is its view type. Per-position
 * enablers decide which rows can be tapped. Types should be known before a list view attaches,
 * because registerDataSetObserver freezes the set that setViewIds adds to.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * layoutの個数が固定のくるくるメニュー用アダプター
 *
 */
public abstract class FixedViewAdapter extends BaseAdapter {

    static final String TAG = FixedViewAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * The order of first appearance gives each layout id its type number: ids [A, B, A] give A
     * type 0 and B type 1.
     */
    private final List<Integer> viewTypes = new ArrayList<Integer>();
    private List<Integer> viewIds;
    private List<Boolean> enablers;
    // Set once a list view observes this adapter; its recycler is sized by getViewTypeCount then.
    private boolean viewTypesFixed;

    public FixedViewAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public FixedViewAdapter(Context context, int[] viewIds) {
        this(context);
        setViewTypes(viewIds);
    }

    public FixedViewAdapter(Context context, List<Integer> viewIds) {
        this(context);
        setViewIds(viewIds);
    }

    public FixedViewAdapter(Context context, List<Integer> viewIds, List<Boolean> enablers) {
        this(context, viewIds);
        setEnablers(enablers);
    }

    /**
     * View Layoutレイアウト ID群をセットします。
     *
     * @param viewIds
     */
    public void setViewTypes(int... viewIds) {
        if (viewIds != null) {
            // Duplicates are skipped so each layout id owns one type; unlike setViewIds, this
            // method adds types even after a list view has attached.
            for (int viewId : viewIds) if (!viewTypes.contains(viewId)) viewTypes.add(viewId);
        }
    }

    /**
     * View Layoutレイアウト ID群リストをセットします。
     *
     * @param viewIds
     */
    public void setViewIds(List<Integer> viewIds) {
        this.viewIds = viewIds;
        // New layout IDs are not added as types once observed; they map to type -1 (not recycled).
        if (this.viewIds != null && !viewTypesFixed) {
            for (Integer viewId : viewIds) if (!viewTypes.contains(viewId)) viewTypes.add(viewId);
        }
        notifyDataSetChanged(); // 相当于刷新一次
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The flag is set before the observer is registered, so any later setViewIds call adds no
        // types.
        viewTypesFixed = true;
        super.registerDataSetObserver(observer);
    }

    /**
     * View.setEnabled状態を定義
     * @param enablers
     */
    public void setEnablers(List<Boolean> enablers) {
        this.enablers = enablers;
        notifyDataSetChanged();
    }

    /**
     * layoutの個数を返します。
     *
     * @return
     */
    @Override
    public int getCount() {
        // No rows are shown until setViewIds supplies a list.
        return viewIds != null ? viewIds.size() : 0;
    }

    /**
     * viewIdsに対応する位置にレイアウトID取得
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return viewIds != null ? viewIds.get(position) : 0; // 伪卫兵：如果未设置viewIds,则返回0
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * レイアウトファイル種類数
     *
     * @return
     */
    @Override
    public int getViewTypeCount() {
        int viewTypeCount = viewTypes.size();
        return viewTypeCount > 0 ? viewTypeCount : 1; // 伪卫兵：一个也没有，确保至少有一个
    }

    @Override
    public int getItemViewType(int position) {

        int pos = 0;
        // Example: viewIds [A, B, A] with types [A, B] give types 0, 1, 0; with viewIds null,
        // every row is type 0.
        if (viewIds != null) pos = viewTypes.indexOf(viewIds.get(position));

        return pos;
    }

    @Override
    public boolean areAllItemsEnabled() {
        boolean result = false;
        // True only when enablers exists, has one entry per row and every entry is true; a null
        // list or a size mismatch gives false.
        if (enablers != null && enablers.size() == getCount()) {
            result = true;
            for (boolean enable : enablers) {
                if (!enable) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions beyond the end of enablers, or any position when enablers is null, are
        // disabled.
        return enablers != null && position < enablers.size() ? enablers.get(position) : false;
    }

    /**
     * 指定するViewを表示する / 最初に表示される。
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewResult = convertView;

        // A recycled convertView is reused as it is, relying on the list to pass back only views
        // of the same type.
        if (null == viewResult) {
            // viewIdからlayoutを作成
            viewResult = createItemView(position, inflater);
        }

        // createItemView returns null for layout id 0; then setupItemView is skipped and null is
        // returned.
        if (null != viewResult) {
            setupItemView(position, viewResult);
        }

        return viewResult;
    }

    /**
     * レイアウトファイル生成
     *
     * @param position
     * @param inflater
     * @return
     */
    protected View createItemView(int position, LayoutInflater inflater) {
        int viewId = (Integer) getItem(position);
        // Inflates without a parent, so the root element's layout params are not resolved against
        // the list.
        return (0 != viewId) ? inflater.inflate(viewId, null) : null;
    }

    /**
     * 子フレームワーク継承用Abstract
     *
     * @param position
     * @param view
     */
    protected abstract void setupItemView(int position, View view);

}
