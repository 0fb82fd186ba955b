/*
 * Turns a list of Item objects into settings rows. getView chooses a layout from each item's
 * RowType and, except for dividers, fills it through setItem. setItem sets the label and the
 * value, which is text or a circular web image. If the item has a click listener, it shows either
 * a button or an arrow with a clickable background. Items are built with Item.createItem followed
 * by chained calls that each return the same Item.
 */
package jp.co.prinera.fooop.connect.settings.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.widget.WebImageView;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.init.view.ProfileGridViewImageAdapter;

/**
 * 設定画面表示用のAdapterクラスです。
 */
public class SettingsCustomListAdapter extends ArrayAdapter<SettingsCustomListAdapter.Item> {
    private LayoutInflater mInflater;
    /**
     * This is the same list object handed to the ArrayAdapter constructor, so items added through
     * add or addAll show up when getView reads this list.
     */
    private List<Item>     mItems;

    /**
     * Selects the row layout in getView; DIVIDER rows are inflated but never passed to setItem.
     */
    public static enum RowType {
        ONE_ROW, TWO_ROWS, IMAGE, DIVIDER
    }

    public SettingsCustomListAdapter(Context context, List<Item> list) {
        super(context, 0, list);
        mItems = list;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The incoming convertView is returned unchanged only when the item at this position is
        // null; every other case inflates a new row.
        View rowViews = convertView;
        Item item = mItems.get(position);

        if (item != null) {
            switch (item.getType()) {
                case ONE_ROW:
                    rowViews = mInflater.inflate(R.layout.settings_custom_list_one_row, null);
                    setItem(rowViews, item);
                    break;
                case TWO_ROWS:
                    rowViews = mInflater.inflate(R.layout.settings_custom_list_two_rows, null);
                    setItem(rowViews, item);
                    break;
                case IMAGE:
                    rowViews = mInflater.inflate(R.layout.settings_custom_list_image, null);
                    setItem(rowViews, item);
                    break;
                case DIVIDER:
                    rowViews = mInflater.inflate(R.layout.settings_custom_list_divider, null);
                    // dividerには項目をつめるだけ
                    rowViews.setOnClickListener(null);
                    rowViews.setOnTouchListener(null);
                    break;
            }
        }

        return rowViews;
    }

    /**
     * 渡されたItemを順に追加します。
     * 
     * @param collection
     */
    @Override
    @SuppressLint("Override")
    public void addAll(Collection<? extends Item> collection) {
        // Adds the items one at a time through ArrayAdapter.add, in the collection's order; an
        // empty collection changes nothing.
        Iterator<? extends Item> list = collection.iterator();
        while (list.hasNext()) {
            Item item = list.next();
            add(item);
        }
    }

    /**
     * 渡されたViewにItemを設定します。
     * 
     * @param view
     * @param item
     */
    private void setItem(View view, Item item) {
        // Dividers have no label or value views, so nothing is looked up for them.
        if (item.isDivider() == false) {
            // Labelを設定する
            TextView labelText = (TextView)view.findViewById(R.id.item_label);
            labelText.setText(item.getLabel());

            // Valueを設定する
            View valueView = view.findViewById(R.id.item_value);

            // Which value view a row gets depends on its layout: a TextView shows the value as
            // text, a WebImageView loads it as an image URL.
            if (valueView instanceof TextView) {
                // 値
                ((TextView)valueView).setText(item.getValue());

                if (item.isRevertColor()) {
                    // ラベルと値の文字色を入れ替える
                    ColorStateList labelColor = labelText.getTextColors();
                    // Both color sets are read before either is set; setting first would make the
                    // second read return the already swapped color.
                    ColorStateList valueColor = ((TextView)valueView).getTextColors();
                    labelText.setTextColor(valueColor);
                    ((TextView)valueView).setTextColor(labelColor);
                }
            }
            else if (valueView instanceof WebImageView) {
                // 画像
                WebImageView imageView = (WebImageView)valueView;

                // The circle-crop modifier is set before any URL, so a loaded image is always
                // drawn cropped to a circle.
                imageView.setDrawableModifier(ProfileGridViewImageAdapter.getCircleCropModifier());

                // With a null value no image is requested and the view keeps whatever its layout
                // shows.
                if (item.getValue() != null) {
                    String cacheDir = FocoAppDir.getDownloadCacheDir().getPath();
                    imageView.setImageURL(item.getValue(), cacheDir);
                }
            }

            // Items without a listener get neither a button nor an arrow and stay non-clickable.
            if (item.getClickListener() != null) {
                // クリックリスナーの設定
                if (item.isButton()) {
                    // ボタン表示
                    Button changeButton = (Button)view.findViewById(R.id.change_button);
                    // Zero is the default when button() was used without a resource id, and it
                    // keeps the button text from the layout.
                    if (item.getButtonText() != 0) {
                        changeButton.setText(item.getButtonText());
                    }
                    changeButton.setVisibility(View.VISIBLE);

                    changeButton.setOnClickListener(item.getClickListener());
                }
                else {
                    // 矢印表示
                    View arrowButton = view.findViewById(R.id.arrow_button);
                    View layout = view.findViewById(R.id.item_layout);
                    // Only clickable rows get the list_background drawable, which gives them
                    // visible touch feedback.
                    layout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_background));
                    arrowButton.setVisibility(View.VISIBLE);

                    // IDを設定
                    layout.setId(item.getId());

                    // クリックリスナーを設定
                    layout.setOnClickListener(item.getClickListener());
                }
            }
        }
    }

    /**
     * リスト項目クラス
     */
    public static class Item {
        /**
         * Always points back to this same object, because createItem sets it. Each builder method
         * writes through it and returns it, so Item.createItem(3,
         * RowType.ONE_ROW).label("Name").value("Taro").button() configures one object.
         */
        private Item                     mItem;
        private String                   mLabel;
        private String                   mValue;
        private int                      mId;
        private RowType                  mType;
        private View.OnClickListener     clickListener;
        private boolean                  mButton;
        private int                      mButtonTextResid;
        private boolean                  revertColor;

        /**
         * Private, so createItem is the only way to build an Item, and mItem is never left null.
         */
        private Item(int id) {
            mId = id;
        }

        public static Item createItem(int id, RowType type) {
            Item item = new Item(id);
            item.mItem = item;
            item.mType = type;
            return item;
        }

        /**
         * Sets label and value but keeps any listener already set; the three-argument form below
         * also sets the listener.
         */
        public Item set(String label, String value) {
            mItem.setLabel(label);
            mItem.setValue(value);
            return mItem;
        }

        public Item set(String label, String value, View.OnClickListener listener) {
            mItem.setLabel(label);
            mItem.setValue(value);
            mItem.clickListener = listener;
            return mItem;
        }

        public Item label(String label) {
            mItem.setLabel(label);
            return mItem;
        }

        public Item value(String value) {
            mItem.setValue(value);
            return mItem;
        }

        public Item listener(View.OnClickListener listener) {
            mItem.clickListener = listener;
            return mItem;
        }

        public Item button() {
            mItem.setButton(true);
            return mItem;
        }

        /**
         * Marks the item as a button and sets the button text from a string resource id; setItem
         * ignores an id of zero.
         */
        public Item button(int resId) {
            mItem.setButton(true);
            mItem.setButtonText(resId);
            return mItem;
        }

        public Item revertColor() {
            mItem.setRevertColor(true);
            return mItem;
        }

        public boolean isDivider() {
            // A null type also counts as a divider, so setItem skips such an item.
            return (mType == null) || (RowType.DIVIDER.equals(mType));
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            this.mId = id;
        }

        public String getLabel() {
            return mLabel;
        }

        public void setLabel(String label) {
            this.mLabel = label;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            this.mValue = value;
        }

        public RowType getType() {
            return mType;
        }

        public void setType(RowType type) {
            this.mType = type;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public boolean isButton() {
            return mButton;
        }

        public void setButton(boolean button) {
            this.mButton = button;
        }

        public int getButtonText() {
            return mButtonTextResid;
        }

        public void setButtonText(int resId) {
            this.mButtonTextResid = resId;
        }

        public boolean isRevertColor() {
            return revertColor;
        }

        public void setRevertColor(boolean revertColor) {
            this.revertColor = revertColor;
        }
    }
}
