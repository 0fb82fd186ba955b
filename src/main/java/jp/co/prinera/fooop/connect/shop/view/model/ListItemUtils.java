/*
 * Builds the flat lists of ListItem rows that shop screens show, from categories, floors or shops.
 * The plain builders map each model to one row. The section builders sort their keys and put a
 * SectionListItem header before each bucket of rows. Floors are bucketed by area group and shops
 * by the first character of their reading. Shop rows get their floor name from the shared
 * FocoBuildingMap singleton. convertKeyword and makeKey normalize text for search keywords and
 * section keys.
 */
package jp.co.prinera.fooop.connect.shop.view.model;

import android.text.TextUtils;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.FocoAreaGroup;
import com.zalsavel.pochi.maputil.PlaceNameComparator;
import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.FocoSpotCategory;
import com.zalsavel.util.JapaneseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ListItemUtils {

    /**
     * カテゴリリストのリストアイテムを作成する
     * @param categories カテゴリリスト
     * @return リストアイテム
     */
    public static List<ListItem> makeItemList(List<FocoSpotCategory> categories) {
        // A null category list gives an empty list, never null.
        List<ListItem> list = new ArrayList<ListItem>();

        if (categories != null) {
            for (FocoSpotCategory category : categories) {
                list.add(new CategoryListItem(category));
            }
        }

        return list;
    }

    /**
     * 店舗リストのリストアイテムを作成する(セクションなし)
     * @param spots 店舗リスト
     * @param from 店舗リストを表示する画面(カテゴリから、フロアから、機械つぶやき)
     * @return リストアイテム
     */
    public static List<ListItem> makeItemList(List<FocoSpot> spots,
            ShopListItem.From from) {
        List<ListItem> list = new ArrayList<ListItem>();

        // Same null rule as the category builder. Each row's floor name is looked up separately
        // because the ShopListItem constructor leaves it null.
        if (spots != null) {
            for (FocoSpot spot : spots) {
                ShopListItem item = new ShopListItem(spot, from);
                item.setFloorName(getFloorName(spot.getAreaId()));
                list.add(item);
            }
        }

        return list;
    }

    /**
     * フロアリストをセクション付きのリストアイテムにする
     * @param floorList フロアリスト
     * @return リストアイテム
     */
    public static List<ListItem> makeSectionList(List<FocoArea> floorList) {
        // 全てのフロアList型に変換し、エリアグループ毎にHashMapに入れる
        Map<FocoAreaGroup, List<FloorListItem>> floorItemMap = new HashMap<FocoAreaGroup, List<FloorListItem>>();
        // floorList must not be null here, unlike in the plain builders, or the loop throws a
        // NullPointerException.
        for (FocoArea area : floorList) {
            List<FloorListItem> floorItems;

            // The group object itself is the map key, so grouping relies on FocoAreaGroup's equals
            // and hashCode. Areas without a group share the null key, which HashMap allows.
            FocoAreaGroup group = (FocoAreaGroup) area.getAreaGroup();
            if (floorItemMap.containsKey(group))
                floorItems = floorItemMap.get(group);
            else
                floorItems = new ArrayList<FloorListItem>();

            floorItems.add(new FloorListItem(area));

            floorItemMap.put(group, floorItems);
        }
        // エリアグループキーを設定順でソートしリストに変換
        List<FocoAreaGroup> groupList = new ArrayList<FocoAreaGroup>();
        groupList.addAll(floorItemMap.keySet());
        Collections.sort(groupList, new Comparator<FocoAreaGroup>() {
            @Override
            public int compare(FocoAreaGroup l, FocoAreaGroup r) {
                // A null group sorts before every real group: null against non-null gives 0 - 1 =
                // -1, and two nulls compare equal.
                if (l == null || r == null)
                    return (l == null ? 0 : 1) - (r == null ? 0 : 1);
                // Otherwise groups sort by ascending sortOrder: orders 3 and 1 give 2, so the
                // group with order 1 comes first.
                return (l.getSortOrder() - r.getSortOrder());
            }
        });

        // セクション部分を追加しリストアイテムに変換
        List<ListItem> returnList = new ArrayList<ListItem>();
        for (FocoAreaGroup key : groupList) {
            // Ungrouped floors get no header, so they appear first, ahead of every section.
            if (key != null)
                returnList.add(new SectionListItem(key.getName()));
            returnList.addAll(floorItemMap.get(key));
        }

        return returnList;
    }

    /**
     * 店舗リストをセクション付きのリストアイテムにする
     * @param shopList 店舗リスト
     * @param from 店舗リストを表示する画面(カテゴリから、フロアから、機械つぶやき)
     * @return リストアイテム
     */
    public static List<ListItem> makeSectionList(List<FocoSpot> shopList,
            ShopListItem.From from) {
        // 店舗リストを50音でソート
        Collections.sort(shopList, new PlaceNameComparator());

        // 50音でリストを作成
        List<ListItem> returnList = new ArrayList<ListItem>();

        // 全ての店舗をList型のアイテムに変換し、先頭文字毎にHashMapに入れる
        Map<String, List<ShopListItem>> shopItemMap = new HashMap<String, List<ShopListItem>>();
        // shopList must be non-null, and the sort above reorders the caller's list in place. That
        // sort also fixes the order of shops inside each bucket, since they are appended in that
        // order.
        for (FocoSpot spot : shopList) {
            List<ShopListItem> shopItems;

            // 50音のキー文字を作成
            String key = makeKey(spot.getNameRuby());
            // Names whose normalized first character is the same share one bucket. A null or empty
            // reading gets the empty key.
            if (shopItemMap.containsKey(key))
                shopItems = shopItemMap.get(key);
            else
                shopItems = new ArrayList<ShopListItem>();

            ShopListItem item = new ShopListItem(spot, from);
            item.setFloorName(getFloorName(spot.getAreaId()));
            shopItems.add(item);

            shopItemMap.put(key, shopItems);
        }

        // 50音のキー文字をソートしリストに変換
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(shopItemMap.keySet());
        // Keys sort by String natural order, so the empty key, if present, comes first.
        Collections.sort(keyList);
        // セクション部分を追加
        for (String key : keyList) {
            returnList.add(new SectionListItem(key));
            returnList.addAll(shopItemMap.get(key));
        }

        return returnList;
    }

    /**
     * フロア名を取得
     * @param areaId エリアID
     * @return フロア名
     */
    private static String getFloorName(String areaId) {
        // An area ID unknown to the building map yields an empty floor name instead of calling
        // getFloorName with null.
        FocoBuildingMap building = FocoBuildingMap.getInstance();
        Area area = building.getArea(areaId);
        return (area == null) ? "" : building.getFloorName(area);
    }

    /**
     * テキストの変換
     * 　ひらがな→カタカナ,半角カタカナ→全角カタカナ,全角英語→半角英語,小文字→大文字
     */
    public static String convertKeyword(final String text) {
        String convertedString = text;
        // Null and empty text are returned unchanged.
        if (!TextUtils.isEmpty(convertedString)) {
            // Unlike makeKey, the whole string is converted, and upper-casing runs last.
            String org = new String(convertedString);
            org = JapaneseUtils.hiraganaToKatakana(org);
            org = JapaneseUtils.hankakuKanaToZenkakuKana(org);
            org = JapaneseUtils.zenkakuEnglishToHankakuEnglish(org);
            org = org.toUpperCase(Locale.getDefault());
            convertedString = org;
        }
        return convertedString;
    }

    /**
     * テキストの変換(先頭一文字のひらがな変換)
     *     小文字→大文字,全角英語→半角英語,ひらがな→カタカナ,半角カタカナ→全角カタカナ,カタカナ→ひらがな
     */
    public static String makeKey(final String text) {
        String key = "";
        if (!TextUtils.isEmpty(text)) {
            // Only the first char is used, so every key is a single character or empty.
            String org = text.substring(0, 1);  // 先頭一文字を取得
            org = org.toUpperCase(Locale.getDefault());
            org = JapaneseUtils.zenkakuEnglishToHankakuEnglish(org);
            org = JapaneseUtils.hiraganaToKatakana(org);
            org = JapaneseUtils.hankakuKanaToZenkakuKana(org);
            // Turning katakana back into hiragana puts a hiragana and a katakana first letter into
            // the same section.
            key = JapaneseUtils.katakanaToHiragana(org);    // ひらがなに戻す
        }
        return key;
    }
}
