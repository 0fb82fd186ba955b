/*
 * A ListView that can show a header built from XML attributes and that always wraps its adapter in
 * InnerAdapter. The wrapper turns an empty list into a single message row and sets each row's
 * background and enabled state. The header layout, icon and text and the empty text come from the
 * unprefixed attributes header, headerIcon, headerText and emptyText, read once at construction.
 * Each setAdapter call builds a new wrapper and unregisters the old one from its wrapped adapter,
 * and setEmptyText forwards changes to the current wrapper. When the parent sets no height limit,
 * the list measures to its full content height.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;

public class GroupedListView extends ListView {

    static final String TAG = GroupedListView.class.getSimpleName();

    /**
     * Attributes are looked up with a null namespace, so in layout XML they are written without
     * any prefix.
     */
    private static String HEADER_TAG = "header"; // ヘッダーのレイアウト タグ
    private static String HEADER_ICON_TAG = "headerIcon"; // ヘッダーのアイコン タグ
    private static String HEADER_TEXT_TAG = "headerText"; // ヘッダーのメッセージテキスト タグ
    private static String EMPTY_TEXT_TAG = "emptyText"; // リストにデータがない場合のメッセージ タグ

    private View headerView;
    private InnerAdapter innerAdapter;
    private CharSequence emptyText;

    public GroupedListView(Context context) {
        super(context);
        initGroupedListView(context, null);
    }

    public GroupedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGroupedListView(context, attrs);
    }

    public GroupedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGroupedListView(context, attrs);
    }

    private void initGroupedListView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int headerRsId = 0;
        int headerIconRsId = 0;
        String headerText = null;

        if (attrs != null) {
            // Each attribute may be a resource reference; getAttributeResourceValue returns 0 when
            // it is not, and the code then falls back to the raw string value.
            headerRsId = attrs.getAttributeResourceValue(null, HEADER_TAG, 0);
            headerIconRsId = attrs.getAttributeResourceValue(null, HEADER_ICON_TAG, 0);
            int headerTextId = attrs.getAttributeResourceValue(null, HEADER_TEXT_TAG, 0);
            if (headerTextId != 0) {
                headerText = context.getString(headerTextId);
            } else {
                headerText = attrs.getAttributeValue(null, HEADER_TEXT_TAG);
            }

            int emptyTextId = attrs.getAttributeResourceValue(null, EMPTY_TEXT_TAG, 0);
            if (emptyTextId != 0) {
                // getText is used here rather than getString, so styled empty text keeps its
                // styling.
                emptyText = context.getText(emptyTextId);
            } else {
                emptyText = attrs.getAttributeValue(null, EMPTY_TEXT_TAG);
            }
        }

        // ヘッダーを表示する場合、ヘッダーの表示データを定義する
        if (headerRsId != 0 || headerIconRsId != 0 || headerText != null) {
            // ヘッダーレイアウトを定義
            if (headerRsId == 0) headerRsId = R.layout.common_grouped_list_header;
            // Reached when any of the three header attributes is set; if only headerText or
            // headerIcon was given, headerRsId now points at the default header layout.
            headerView = inflater.inflate(headerRsId, null);
            // ヘッダーの編集
            if (headerView instanceof TextView) {
                ((TextView) headerView).setText(headerText);
                ((TextView) headerView).setCompoundDrawablesWithIntrinsicBounds(headerIconRsId, 0, 0, 0);
            } else if (headerView != null) {
                // A header layout that is not itself a TextView is filled through its header_icon
                // and header_text child views; a bare TextView gets the text directly and the icon
                // as a left compound drawable.
                setHeaderIcon(headerIconRsId);
                setHeaderText(headerText);
            }

            // ヘッダーを表示
            if (headerView != null) {
                // Adding the header during construction puts it in place before any setAdapter
                // call; false makes the header row not selectable.
                addHeaderView(headerView, null, false);
            }
        }
    }

    /**
     * headerにアイコンをセット
     *
     * @param d
     */
    public void setHeaderIcon(Drawable d) {
        // Does nothing when there is no header, or when the header has no ImageView with the
        // header_icon id.
        if (headerView != null) {
            View headerIcon = headerView.findViewById(R.id.header_icon);
            if (headerIcon instanceof ImageView) {
                ((ImageView) headerIcon).setImageDrawable(d);
            }
        }
    }

    /**
     * headerにアイコンをセット
     *
     * @param resId
     */
    public void setHeaderIcon(int resId) {
        // A resource id of 0 clears the icon.
        setHeaderIcon(resId != 0 ? getResources().getDrawable(resId) : null);
    }

    /**
     * headerにテキストをセット
     *
     * @param text
     */
    public void setHeaderText(CharSequence text) {
        // Does nothing when there is no header, or when the header has no TextView with the
        // header_text id.
        if (headerView != null) {
            View headerTextView = headerView.findViewById(R.id.header_text);
            if (headerTextView instanceof TextView) {
                ((TextView) headerTextView).setText(text);
            }
        }
    }

    /**
     * headerにテキストをセット
     *
     * @param resId
     */
    public void setHeaderText(int resId) {
        // A resource id of 0 clears the text.
        setHeaderText(resId != 0 ? getResources().getString(resId) : null);
    }

    /**
     * listが空の場合のメッセージをセット
     *
     * @param text
     */
    public void setEmptyText(CharSequence text) {
        // TextUtils.equals compares content, so setting the same text again does not notify the
        // wrapper.
        if (!TextUtils.equals(emptyText, text)) {
            emptyText = text;
            // Before any adapter is set, the text is only stored; setAdapter then passes it to the
            // new InnerAdapter.
            if (innerAdapter != null) {
                innerAdapter.setEmptyText(emptyText);
            }
        }
    }

    /**
     * listが空の場合のメッセージをセット
     *
     * @param resId
     */
    public void setEmptyText(int resId) {
        setEmptyText(resId != 0 ? getResources().getString(resId) : null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When in scrolling mode, just go as high as we can
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ?
                MeasureSpec.makeMeasureSpec((1 << 24) - 1, MeasureSpec.AT_MOST)
                : heightMeasureSpec;
        // (1 << 24) - 1 equals View.MEASURED_SIZE_MASK, the largest size a measured dimension can
        // hold, so AT_MOST with it lets the list measure every row instead of a single one.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The new wrapper registers its own observer on the adapter before the old one is
        // released, so the old wrapper stops forwarding changes; a null adapter makes InnerAdapter
        // throw IllegalArgumentException.
        InnerAdapter oldAdapter = innerAdapter;
        innerAdapter = new InnerAdapter(getContext(), adapter, emptyText);
        if (oldAdapter != null) {
            oldAdapter.release();
        }
        super.setAdapter(innerAdapter);
    }

    public ListAdapter getWrappedAdapter() {
        // Returns the caller's adapter, not the InnerAdapter that the ListView actually holds.
        return innerAdapter != null ? innerAdapter.getWrappedAdapter() : null;
    }


    /**
     * Shows the wrapped adapter's rows unchanged when it has any, and otherwise a single message
     * row that has its own extra view type, so it is never recycled as an ordinary row.
     */
    static class InnerAdapter extends BaseAdapter {
        private ListAdapter wrappedAdapter = null;
        private LayoutInflater inflater;
        private Resources resources;
        private CharSequence emptyText;
        private DataSetObserver wrappedObserver;

        public InnerAdapter(Context context, ListAdapter adapter, CharSequence text) {
            if (adapter == null) {
                throw new IllegalArgumentException("The wrappedAdapter must be non-null.");
            }
            wrappedAdapter = adapter;
            emptyText = text;
            // The ListView observes only this wrapper, so forwarding the wrapped adapter's change
            // and invalidation events is what makes data updates appear.
            wrappedObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    InnerAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    InnerAdapter.this.notifyDataSetInvalidated();
                }
            };
            wrappedAdapter.registerDataSetObserver(wrappedObserver);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resources = context.getResources();
        }

        public ListAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        private void release() {
            if (wrappedObserver != null) {
                // Clearing the field afterwards makes any second call do nothing.
                wrappedAdapter.unregisterDataSetObserver(wrappedObserver);
                wrappedObserver = null;
            }
        }

        public void setEmptyText(CharSequence text) {
            emptyText = text;
            // The notification makes a visible message row redraw with the new text.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = wrappedAdapter.getCount();
            if (count == 0) {
                // An empty wrapped adapter still yields one row: the message row.
                count = 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return wrappedAdapter.isEmpty() ? null : wrappedAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The message row has no wrapped item to take an id from, so it gets Long.MAX_VALUE.
            return wrappedAdapter.isEmpty() ? Long.MAX_VALUE : wrappedAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrappedAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return wrappedAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The message row's type equals the wrapped type count: with 2 wrapped types, ordinary
            // rows use 0 and 1 and the message row uses 2, within the 3 that getViewTypeCount
            // reports.
            return wrappedAdapter.isEmpty() ? wrappedAdapter.getViewTypeCount() : wrappedAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrappedAdapter.isEmpty() ? false : wrappedAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // The message row is never enabled, and neither is any position while the wrapped
            // adapter is empty.
            return wrappedAdapter.isEmpty() ? false : wrappedAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // リストが空の場合のメッセージ表示領域を表示
            if (wrappedAdapter.isEmpty()) {
                if (view == null) view = inflater.inflate(R.layout.common_grouped_list_empty, null);
                View emptyTextView = view;
                // The empty layout may itself be the empty_text view, so its own id is checked
                // before its children are searched.
                if (emptyTextView.getId() != R.id.empty_text) {
                    emptyTextView = view.findViewById(R.id.empty_text);
                }
                if (emptyTextView instanceof TextView) {
                    ((TextView) emptyTextView).setText(emptyText);
                }
            } else {
                view = wrappedAdapter.getView(position, convertView, parent);
            }

            // リスト項目のカテゴリーをセットする（上段・中断・下段）
            int count = getCount();
            // The parent is assumed to be a ListView. Its header and footer counts decide the
            // background: a lone row, the first row with no header above it, the last row with no
            // footer below it, or a middle row. The view's enabled state is then set to match
            // isEnabled, so disabled rows and the message row draw as disabled.
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            int footerCount = ((ListView) parent).getFooterViewsCount();
            if (count == 1 && headerCount == 0 && footerCount == 0) {
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.common_group_list));
            } else if (position == 0 && headerCount == 0) {
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.common_group_list));
            } else if (position == count - 1 && footerCount == 0) {
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.common_group_list));
            } else {
                view.setBackgroundDrawable(resources.getDrawable(R.drawable.common_group_list));
            }
            // リスト項目のEnable状態をセットする
            view.setEnabled(isEnabled(position));

            return view;
        }
    }
}
