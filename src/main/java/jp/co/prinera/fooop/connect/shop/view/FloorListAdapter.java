/*
 * Shows a floor list in which each row is either a section header or a floor entry, using one
 * layout whose section part and item part are switched by visibility. Floor entries get a name and
 * an icon loaded from a URL, with a default image as fallback. makeSectionShop turns a flat shop
 * list into a sectioned list by grouping shops under keys that ListItemUtils.makeKey builds from
 * getKeywordRuby.
 */
package jp.co.prinera.fooop.connect.shop.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.shop.view.model.FloorListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItemUtils;
import jp.co.prinera.fooop.connect.shop.view.model.SectionListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ShopListItem;

public class FloorListAdapter extends ShopSearchableListAdapter<ListItem> {

    public FloorListAdapter(Context context, List<ListItem> items) {
        super(context, items);
    }

    public FloorListAdapter(Context context, List<ListItem> items, boolean section) {
        super(context, items, section);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final ListItem item = mItems.get(position);

        // Both parts live in one layout, so any recycled view fits. Each bind sets both
        // visibilities to undo the previous row's state.
        if (v == null) {
            v = mInflater.inflate(R.layout.floor_list_item, null);
        }

        final View sectionLayout = v.findViewById(R.id.section_layout);
        final View itemLayout = v.findViewById(R.id.item_layout);

        if (item.isSection()) {
            sectionLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
            TextView label  = (TextView)v.findViewById(R.id.floor_select_section_label);
            label.setText(item.getText());
        } else {
            sectionLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
            if (item instanceof FloorListItem) {
                setFloorItem(v, (FloorListItem)item);
            }


        }

        return v;
    }

    /**
     * Shops are grouped by key in a HashMap, keeping their input order within each group. The keys
     * are then sorted in natural String order, and each key emits a SectionListItem followed by
     * its shops. For shops with keys B, A, B the result is [A, shop2, B, shop1, shop3]. An empty
     * input gives an empty list.
     */
    @Override
    protected List<ListItem> makeSectionShop(List<ShopListItem> shops) {
        List<ListItem> returnList = new ArrayList<ListItem>();


        Map<String, List<ShopListItem>> map = new HashMap<String, List<ShopListItem>>();
        for (ShopListItem spot : shops) {
            String key = ListItemUtils.makeKey(spot.getKeywordRuby());
            List<ShopListItem> value;
            if (map.containsKey(key)) {
                value = map.get(key);
            } else {
                value = new ArrayList<ShopListItem>();
            }
            value.add(spot);
            map.put(key, value);
        }

        List<String> sectionList = new ArrayList<String>();
        sectionList.addAll(map.keySet());
        Collections.sort(sectionList);

        for (String key : sectionList) {
            returnList.add(new SectionListItem(key));
            returnList.addAll(map.get(key));
        }

        return returnList;
    }

    /**
     * With an icon URL, the image loads through the download cache directory and falls back to
     * pub_bin_default on error; with no URL, that drawable is set directly.
     */
    private void setFloorItem(final View view, final FloorListItem item) {
        final WebImageView imageView = (WebImageView)view.findViewById(R.id.list_floor_image);
        TextView name = (TextView)view.findViewById(R.id.floor_select_floorname_label);
        if (item.getIconUrl() != null) {
            imageView.setErrorDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
            imageView.setImageURL(item.getIconUrl(), AppDir.getDownloadCacheDir().getPath());
        } else {
            imageView.setImageDrawable(view.getResources().getDrawable(R.drawable.pub_bin_default));
        }
        name.setText(item.getText());


    }

}
