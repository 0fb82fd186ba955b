/*
 * Screen that lists the building's floors, grouped under area-group section headers.
 * getAreaGroupList reads FocoBuildingMap's floor list once in onCreate and turns area groups into
 * section rows and areas into floor rows. The list is built on the spot, so nothing needs
 * cancelling on pause. Tapping a floor row opens ShopListActivity with FROM_FLOOR, the floor id
 * and a title, and logs the tap. Section rows ignore taps.
 */
package jp.co.prinera.fooop.connect.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.models.FocoArea;
import com.zalsavel.pochi.floornavi.models.FocoAreaGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.shop.view.FloorListAdapter;
import jp.co.prinera.fooop.connect.shop.view.model.FloorListItem;
import jp.co.prinera.fooop.connect.shop.view.model.ListItem;
import jp.co.prinera.fooop.connect.shop.view.model.SectionListItem;

/**
 * Floor tab of the shop search; it logs each time it becomes visible.
 */
public class FloorTab extends Activity {

    // ログ用
    private static final String TAG = FloorTab.class.getSimpleName();

    private FloorListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_search_tab_floor);

        mAdapter = new FloorListAdapter(this, new ArrayList<ListItem>(), true);

        ListView listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(mAdapter);

        // クリックリスナー
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps straight to the adapter's item because the list has no header
                // views.
                ListItem item = mAdapter.getItem(position);

                if (! item.isSection()) {
                    // 処理ができるのは通常項目ののみ

                    // 現在のListItemはFloorListItemのはずなのでFloorListItemに型変更
                    if(item instanceof FloorListItem){
                        FloorListItem fitem = (FloorListItem)item;

                        //次の遷移で使用するtitle作成
                        String title = fitem.getAreaGroupName() + " " + fitem.getText();

                        //インテント作成、フロアID付き
                        Intent intent = ShopListActivity.createIntent(FloorTab.this, ShopListActivity.FROM_FLOOR, fitem.getId(), title);

                        //遷移
                        startActivity(intent);

                        // ログ送信
                        LogManager.getInstance().write("shop_search", "touch_cell", Arrays.asList("floor", fitem.getId()));
                    }
                }
            }
        });

        // フロア一覧取得
        getAreaGroupList();
    }


    @Override
    public void onResume() {
        super.onResume();

        // ログ送信
        LogManager.getInstance().write("shop_search", "touch_tab", Arrays.asList("floor"));
    }


    private void getAreaGroupList(){
        //フロアリスト取得
        List<Object> floorList = FocoBuildingMap.getInstance().getFloorList();
        List<ListItem> list = new ArrayList<ListItem>();
        // Keeps the floor list's order, so each group header appears before the areas that follow
        // it; entries of any other type are skipped.
        for(Object obj: floorList){
            if(obj instanceof FocoAreaGroup){
                //エリアグループの場合
                SectionListItem item = new SectionListItem(((FocoAreaGroup)obj).getName());
                list.add(item);
            }
            else if(obj instanceof FocoArea){
                //エリアの場合
                FloorListItem item = new FloorListItem((FocoArea)obj);
                list.add(item);
            }
        }

        // リストを更新
        updateListView(list);
    }

    /**
     * リストビューを更新する
     * @param areas
     */
    private void updateListView(List<ListItem> areas) {

        // Appends to the adapter's current items instead of replacing them; this is only called
        // once, from onCreate, so nothing is duplicated.
        List<ListItem> list = mAdapter.getItems();
        list.addAll(areas);

        // Tells the ListView that the items changed so it draws the new rows.
        mAdapter.notifyDataSetChanged();
    }
}
