/*
 * Builds each row of the favorite-shop list from a FavoriteListItem, reusing recycled row views
 * when the list supplies one. A row shows an icon (downloaded from the item's URL or a default
 * drawable), the item text, and a sub label that holds either the formatted registration date or
 * the category name, chosen once per adapter by mShowDate. Each row's add or delete button is
 * visible according to the item's registered state, and a tap is passed to the RegisterCallback
 * together with that row's item. The item list and inflater used here come from
 * ShopSearchableListAdapter.
 */
package jp.co.prinera.fooop.connect.favorite.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.widget.WebImageView;

import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.util.DateUtils;
import jp.co.prinera.fooop.connect.shop.view.ShopSearchableListAdapter;

/**
 * FavoriteListAdapter
 *
 *
 */
public class FavoriteListAdapter extends ShopSearchableListAdapter<FavoriteListItem> {

    /**
     * ActionType<br>
     * ボタンタイプのenum
     */
    public static enum ActionType {
        /** 追加 */
        ADD,

        /** 削除 */
        DELETE,
    }

    /**
     * RegisterCallback
     *
     */
    public static interface RegisterCallback {
        /**
         * Called with ADD from a row's add button and DELETE from its delete button, always with
         * the item that row was last bound to.
         */
        public void onClick(ActionType actionType, FavoriteListItem item);
    }

    /** Member callback */
    private RegisterCallback mCallback;

    /** 登録日を表示 */
    private boolean mShowDate;

    /**
     * コンストラクタ
     *
     * @param context
     * @param items
     * @param callback
     */
    public FavoriteListAdapter(Context context, List<FavoriteListItem> items, RegisterCallback callback) {
        super(context, items);
        // The callback is not checked here, so it must be non-null before any row button can be
        // tapped.
        mCallback = callback;
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param items
     * @param callback
     * @param showDate
     */
    public FavoriteListAdapter(Context context, List<FavoriteListItem> items, RegisterCallback callback, boolean showDate) {
        this(context, items, callback);
        // With the three-argument constructor mShowDate stays false, so rows show the category
        // name unless true is passed here.
        mShowDate = showDate;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Position indexes the inherited item list directly, so it must be within that list's
        // bounds.
        final FavoriteListItem item = mItems.get(position);

        // 1行分のViewを作成
        if (v == null) {
            // A recycled view keeps the icon, texts, listeners and button visibility of its
            // previous item, which is why every one of them is set again below.
            v = mInflater.inflate(R.layout.favorite_list_item, null);
        }

        // iconの読み込み
        WebImageView icon = (WebImageView) v.findViewById(R.id.icon_image);
        if (item.getIconUrl() != null) {
            // The error drawable is set before the download starts, so a failed load falls back to
            // the default image.
            icon.setErrorDrawable(v.getResources().getDrawable(R.drawable.pub_bin_default));
            icon.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else {
            // A null URL shows the default icon without downloading, which also clears an image
            // left in a recycled view.
            icon.setImageDrawable(v.getResources().getDrawable(R.drawable.pub_bin_default));
        }

        // 店舗名の設定
        TextView shopName = (TextView) v.findViewById(R.id.item_label);
        shopName.setText(item.getText());

        // カテゴリ名の設定
        TextView categoryName = (TextView) v.findViewById(R.id.item_sub_label);
        // The sub label is shared by both modes: with showDate it holds the registration date in
        // the common_date_format pattern, otherwise the category name.
        if (mShowDate) {
            categoryName.setText(
                    DateUtils.convert(item.getRegistrationDate(), v.getResources().getString(R.string.common_date_format)));
        } else {
            categoryName.setText(item.getCategoryName());
        }

        // ボタンの設定
        setButton(v, item);

        return v;
    }

    /**
     * 追加・削除ボタンの設定
     *
     * @param view
     * @param item
     */
    private void setButton(View view, final FavoriteListItem item) {
        // Listeners are replaced on every bind and capture the current item, so a recycled row
        // reports the item at its new position.
        final ImageView addBtn = (ImageView)view.findViewById(R.id.favorite_add_button);
        ImageView delBtn = (ImageView)view.findViewById(R.id.favorite_del_button);

        // クリックリスナー設定
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onClick(ActionType.ADD, item);
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onClick(ActionType.DELETE, item);
            }
        });

        // ボタンの状態に応じて表示切替
        if (item.isRegistered()) {
            // INVISIBLE keeps the hidden button's space in the layout, so the row does not shift
            // when the registered state changes.
            addBtn.setVisibility(View.INVISIBLE);
            delBtn.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.INVISIBLE);
        }
    }
}
