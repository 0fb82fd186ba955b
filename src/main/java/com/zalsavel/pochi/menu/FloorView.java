/*
 * Displays a floor picker as three stacked ListViews that share one adapter over a mixed list of
 * ungrouped areas, area group headers and grouped areas. The view starts hidden. The constructor
 * posts a task that reads areas and groups from the database named by the navigation path,
 * arranges them, scrolls all three lists to the current area and refreshes the adapter. show()
 * plays an entry animation: the icon-only and text-only lists animate in, and when the icon
 * animation ends the full main list replaces both. Taps on the main list report the chosen area id
 * to the listener, and hide() rotates the frame away before hiding it.
 */
package com.zalsavel.pochi.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.AreaGroup;
import com.zalsavel.util.DisplaySizeUtils;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.Rotate3dAnimation;
import com.zalsavel.widget.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * フロアリスト表示クラス。<br>
 * テキスト・アイコン・全体の3つのListViewを重ねて表示する。
 */
public class FloorView extends FrameLayout {
    /**
     * Called with the tapped area's id from the main list. While it is null, taps are ignored.
     */
    private OnFloorChangedListener floorChangedListener;

    // 画面の幅
    private int displayWidth;
    // 画面の高さ
    private int displayHeight;

    /**
     * Built from the path string given to the constructor. It supplies the database path for
     * loading and the icon URL for each area row.
     */
    private NaviPath naviPath;
    /**
     * Id of the area drawn as selected, with pink text and a visible icon frame. It is also used
     * to scroll all three lists to that row after loading.
     */
    private int currentAreaId;

    /**
     * Backing store for the single adapter used by all three lists. It stays empty until the
     * posted load task has run and filled it.
     */
    private final ArrayList<Object> listData = new ArrayList<Object>();
    /**
     * Used by show() to post the background fade so that it runs on a later pass of the message
     * loop.
     */
    private final Handler handler = new Handler();

    /**
     * The only list with a click handler, and the one left visible once the show animation ends.
     */
    private ListView mainList;
    /**
     * Renders rows with icons only, because setup skips text for the ICOM type. It is visible only
     * during the show animation.
     */
    private ListView iconList;
    /**
     * Renders rows with text only, because setup hides the icon for the TEXT type. It is visible
     * only during the show animation.
     */
    private ListView textList;
    /**
     * Fallback image for any row whose icon URL is null or empty.
     */
    private Drawable noImageDrawable;

    /**
     * コンストラクタ
     *
     * @param context
     * @param currentAreaId　現在選択されているエリアのID
     * @param naviPath
     */
    public FloorView(Context context, int currentAreaId, String naviPath) {
        super(context);
        // Starts hidden, so nothing is drawn until show() is called.
        setVisibility(View.GONE);

        this.currentAreaId = currentAreaId;
        this.naviPath = new NaviPath(naviPath);
        // init() must run after both fields above are set, because the task it posts reads
        // currentAreaId and naviPath.
        init();
    }

    /**
     * フロア変更リスナーをセットする。
     *
     * @param listener
     */
    public void setOnFloorChangedListener(OnFloorChangedListener listener) {
        // Replaces any earlier listener. Passing null stops taps from being reported.
        this.floorChangedListener = listener;
    }

    /**
     * 初期化処理。
     */
    private void init() {
        // 画面サイズを取得する。
        int[] xy = DisplaySizeUtils.getWindowWidthAndHeight(getContext());
        // xy[0] is the width and xy[1] the height. show() and hide() use both as animation
        // offsets.
        displayWidth = xy[0];
        displayHeight = xy[1];

        // A single adapter instance serves all three lists, so getView reads the asking list's tag
        // to decide what to render.
        final FloorAdapter adapter = new FloorAdapter(listData);

        // テキストだけを表示するリストを作成する。
        textList = new ListView(getContext());
        textList.setScrollingCacheEnabled(false);
        textList.setVerticalScrollBarEnabled(false); // スクロールバーは表示しない
        textList.setHorizontalScrollBarEnabled(false); // スクロールバーは表示しない
        textList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        textList.setAdapter(adapter);
        textList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textList.setVisibility(View.GONE);
        // getView casts the parent list's tag to ListType, so every list using this adapter needs
        // one of these tags.
        textList.setTag(ListType.TEXT);

        // アイコンのリストview
        iconList = new ListView(getContext());
        iconList.setScrollingCacheEnabled(false);
        iconList.setVerticalScrollBarEnabled(false);
        iconList.setHorizontalScrollBarEnabled(false);
        iconList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        iconList.setAdapter(adapter);
        iconList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iconList.setVisibility(View.GONE);
        // With the ICOM tag, rows get an icon but their text is left unset.
        iconList.setTag(ListType.ICOM);

        // フロアリスト全体を表示するListViewを作成する。
        mainList = new ListView(getContext());
        mainList.setScrollingCacheEnabled(false);
        // Only the main list shows a vertical scrollbar, and it fades when idle.
        mainList.setVerticalScrollBarEnabled(true);
        mainList.setScrollbarFadingEnabled(true);
        mainList.setHorizontalScrollBarEnabled(false); // 水平方向のスクロールバーは表示しない。
        mainList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mainList.setAdapter(adapter);
        mainList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mainList.setVisibility(View.GONE);
        mainList.setTag(ListType.MAIN);

        // フロア選択時のイベントハンドラ
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Group header rows are disabled by isEnabled, so clicks only arrive for Area rows
                // and the cast to Area holds.
                ListView lv = (ListView) parent;
                Area area = (Area) lv.getItemAtPosition(position);

                if(floorChangedListener != null) {
                    floorChangedListener.onFloorChanged(area.getId());
                }
            }
        });

        // floorview_inner.xml をこのViewに読み込む。
        LayoutInflater.from(getContext()).inflate(R.layout.floorview_inner, this);

        // リストのpaddingを変更する。
        int topPadding = ScreenUtils.dipToPixel(getContext(), 58);
        // The same 58 dp top padding on all three overlaid lists keeps their rows at matching
        // vertical positions.
        textList.setPadding(0, topPadding, 0, 0);
        iconList.setPadding(0, topPadding, 0, 0);
        mainList.setPadding(0, topPadding, 0, 0);

        // Appending after the inflated layout places the lists above it. mainList, added last, is
        // topmost and receives touches.
        addView(textList, getChildCount());
        addView(iconList, getChildCount());
        addView(mainList, getChildCount());

        // Loaded once and reused for every row that has no icon URL.
        noImageDrawable = getContext().getResources().getDrawable(R.drawable.menu_icon_noimage);

        // リストデータの読み込みをメッセージキューの先頭に投入する。
        new Handler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // This runs on the thread that created the view, ahead of other queued messages
                // but after the constructor returns, so the database reads below happen on that
                // thread.
                String dbPath = naviPath.getDbPath();

                // フロアリストとフロアグループをDBから読み込む。
                List<Area> areas = Area.newInstance(dbPath).findAllSortedByPeFloor();
                // A null group result becomes an empty list so the loops below still run.
                List<AreaGroup> areaGroups = AreaGroup.newInstance(dbPath).findAllAscending();
                if(areaGroups == null) {
                    areaGroups = Collections.emptyList();
                }

                // Group ids are gathered for membership tests. contains() scans linearly, so the
                // first pass costs areas × groups comparisons.
                List<String> areaGroupIds = new ArrayList<String>();
                for(AreaGroup areaGroup : areaGroups) {
                    areaGroupIds.add(areaGroup.getAreaGroupId());
                }

                // フロアリスト（フロアグループごと）を表示用にリストを整理する。
                // フロアグループに所属しないエリアをまず追加する。
                for(Area area : areas) {
                    // Ungrouped areas come first, then each group header followed by its areas.
                    // For example, areas A1 (no group), A2 (g1) and A3 (g2), with groups g1 and
                    // g2, give [A1, g1, A2, g2, A3]. Areas keep their query order within each
                    // part.
                    if(areaGroupIds.contains(area.getAreaGroupId()) == false) {
                        listData.add(area);
                    }
                }

                // フロアグループに所属するエリアリストをフロアグループごとに分けてリストに追加する。
                for(AreaGroup areaGroup : areaGroups) {
                    // フロアグループをリストに追加する
                    listData.add(areaGroup);

                    // フロアグループに所属するフロアをリストに追加する
                    for(Area area : areas) {
                        // Equality is tested on the group's id, so that id must be non-null.
                        if(areaGroup.getAreaGroupId().equals(area.getAreaGroupId())) {
                            // Attaching the group lets setupAreaView show the indent for this row.
                            area.setAreaGroup(areaGroup);
                            listData.add(area);
                        }
                    }
                }

                // 現在のエリアIDに対応するポジションにフォーカスを合わせる
                int currentAreaPos = adapter.getPosByAreaId(currentAreaId);
                // -1 means the current area is not in the data, and the lists are then left at the
                // top.
                if(currentAreaPos != -1) {
                    // All three lists get the same position so the swap to the main list at the
                    // end of show() keeps rows in place.
                    textList.setSelection(currentAreaPos);
                    iconList.setSelection(currentAreaPos);
                    mainList.setSelection(currentAreaPos);
                }

                // One call refreshes all three lists, because they share this adapter.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 画面フロアリスト表示のアニメーションを行う。
     */
    public void show()
    {
        // The frame must be visible before its children's animations can be seen.
        setVisibility(View.VISIBLE);

        View title = this.findViewById(R.id.floorselect_title_text);

        // タイトルのアニメーション
        AnimationSet animeTitle = new AnimationSet(false);

        ScaleAnimation scaleTitle = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f); // X座標方向、最初、最後、Y座標方向、最初、最後
        AlphaAnimation alphaTitle = new AlphaAnimation(0.0f, 1.0f);
        // The title starts shifted left by the screen width minus its own width, then slides back.
        // For example, a 1080 px screen and a 300 px title start at -780 px. It also grows from
        // half size and fades in over 400 ms.
        TranslateAnimation transTitle = new TranslateAnimation(-(displayWidth - title.getWidth()), 0, 0, 0);

        animeTitle.addAnimation(scaleTitle);
        animeTitle.addAnimation(transTitle);
        animeTitle.addAnimation(alphaTitle);
        animeTitle.setDuration(400);

        ImageView backImage = ((ImageView) this.findViewById(R.id.floorselect_background_image));

        // 背景画像のアニメーション
        int transXY = ScreenUtils.dipToPixel(getContext(), 100 / 3.0f);
        // The background image slides in from 100/3 dp (about 33.3 dp, converted to pixels) up and
        // left while fading in over 400 ms.
        TranslateAnimation transBack = new TranslateAnimation(-1 * transXY, 0, -1 * transXY, 0);
        AlphaAnimation alphaBack = new AlphaAnimation(0.0f, 1.0f);

        AnimationSet animeBack = new AnimationSet(false);
        animeBack.addAnimation(transBack);
        animeBack.addAnimation(alphaBack);
        animeBack.setDuration(400);

        // Both animations start together. The icon and text offsets below are also counted from
        // this call.
        title.startAnimation(animeTitle);
        backImage.startAnimation(animeBack);

        // 透過の表示
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shown on a later message-loop pass, the background fades in over 250 ms after a
                // 50 ms offset.
                View backView = findViewById(R.id.floornavi_background);
                backView.setVisibility(View.VISIBLE);

                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(250);
                alpha.setStartOffset(50);
                backView.startAnimation(alpha);
            }
        });

        // アイコンのアニメーション
        iconList.setBackgroundColor(Color.argb(0, 255, 0, 0));
        // The icon list grows from 30% size and starts offset by half the screen in each
        // direction, e.g. (540, 960) px on a 1080×1920 screen. It fades up to 0.9 alpha, starting
        // 300 ms in and lasting 400 ms.
        iconList.setVisibility(View.VISIBLE);
        AnimationSet animeIconList = new AnimationSet(false);
        ScaleAnimation scaleIconList = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f);
        AlphaAnimation alphaIconList = new AlphaAnimation(0.0f, 0.9f);
        TranslateAnimation transIconList = new TranslateAnimation(displayWidth / 2,
                0, displayHeight / 2, 0);
        animeIconList.addAnimation(scaleIconList);
        animeIconList.addAnimation(alphaIconList);
        animeIconList.addAnimation(transIconList);
        animeIconList.setStartOffset(300);
        animeIconList.setDuration(400);
        animeIconList.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the icon animation, about 700 ms in, both decorative lists are
                // hidden and the clickable main list takes their place.
                mainList.setVisibility(View.VISIBLE);
                iconList.setVisibility(View.GONE);
                textList.setVisibility(View.GONE);
            }
        });

        // テキストのアニメーション
        textList.setVisibility(View.VISIBLE);
        AnimationSet animeTextList = new AnimationSet(false);
        // The text list shrinks from 150% while turning in from -90 degrees. It runs from 400 ms
        // to 600 ms, ending before the icon list does.
        ScaleAnimation scaleTextList = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f);
        Rotate3dAnimation rot = new Rotate3dAnimation(-90f, 0, 0.0f, 0.0f, 0.0f, true);
        animeTextList.addAnimation(scaleTextList);
        animeTextList.addAnimation(rot);
        animeTextList.setDuration(200);
        animeTextList.setStartOffset(400);

        // Both lists were set VISIBLE above, so they are drawn during their start offsets as well.
        iconList.startAnimation(animeIconList);
        textList.startAnimation(animeTextList);
    }

    /**
     * Rotates the whole frame from 0 to -90 degrees over 300 ms. When the rotation ends, it hides
     * the frame, the main list and the background, so the next show() begins again from the icon
     * and text lists.
     */
    public void hide() {
        AnimationSet anim = new AnimationSet(true);
        Rotate3dAnimation rot = new Rotate3dAnimation(0.0f, -90.0f, displayWidth, displayWidth, 0.0f, true);

        anim.addAnimation(rot);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the frame itself is deferred to the end of the rotation so the rotation
                // stays visible.
                setVisibility(View.GONE);
                mainList.setVisibility(View.GONE);
                findViewById(R.id.floornavi_background).setVisibility(View.GONE);
            }
        });

        startAnimation(anim);
    }

    /**
     * フロアリスト表示を更新するためのListViewAdapter
     */
    private class FloorAdapter extends BaseAdapter {
        /**
         * This is the same list object as listData, so rows added by the load task appear after
         * notifyDataSetChanged.
         */
        private ArrayList<Object> data;
        private LayoutInflater inflater;

        /**
         * コンストラクタ
         *
         * @param data リストの情報
         */
        public FloorAdapter(ArrayList<Object> data) {
            this.data = data;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's look depends on which list asks, read from the tag set in init().
            ListType ltype = (ListType) ((ListView) parent).getTag();

            Object obj = data.get(position);
            // Recycled views are reused as they are. Because getItemViewType keeps groups and
            // areas apart, convertView always comes from the matching layout.
            if (obj instanceof AreaGroup) {
                // フロアグループの場合
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.floor_group_layout, null);
                }
                setupAreaGroupView((AreaGroup) obj, convertView, ltype);
            } else {
                // フロアの場合
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.floor_list_layout, null);
                }
                setupAreaView((Area) obj, convertView, ltype);
            }

            return convertView;
        }

        /**
         * フロアグループのViewをセットアップする
         *
         * @param areaGroup
         * @param view
         * @param ltype
         */
        public void setupAreaGroupView(AreaGroup areaGroup, View view, ListType ltype) {
            WebImageView iv = (WebImageView) view.findViewById(R.id.list_floor_image);

            // フロアアイコン(サムネイル) フロアグループ
            // サムネイル
            String pathUrl = areaGroup.getIconUrl();
            // A non-empty URL is loaded through the download cache directory. A null or empty URL
            // gets the no-image drawable.
            if (pathUrl != null && pathUrl.length() > 0) {
                iv.setImageURL(pathUrl, AppDir.getDownloadCacheDir().getPath());
            } else {
                iv.setImageDrawable(noImageDrawable);
            }

            // テキストをセット
            if (ltype != ListType.ICOM) {
                // フロアグループ名をセット
                TextView text = (TextView) view.findViewById(R.id.floortext);
                // The icon list skips this branch, so its group rows carry no name.
                text.setText(areaGroup.getName());
            }

            if (ltype == ListType.TEXT) {
                // INVISIBLE keeps the icon's space, so the text keeps the same position it has in
                // the other lists.
                iv.setVisibility(View.INVISIBLE);
            }

            FontUtil.setFont2TextView(view);
        }

        /**
         * フロアのViewをセットアップする
         *
         * @param area
         * @param view
         * @param ltype
         */
        public void setupAreaView(Area area, View view, ListType ltype) {
            WebImageView iv = (WebImageView) view.findViewById(R.id.list_floor_image);

            // フロアアイコン(サムネイル) フロア
            // サムネイル
            String pathUrl = naviPath.getAreaIconPathUrl(area);

            // The same rule applies as for groups: a null or empty URL falls back to
            // noImageDrawable.
            if (pathUrl != null && pathUrl.length() > 0) {
                // アイコン画像があれば表示する
                iv.setImageURL(pathUrl, AppDir.getDownloadCacheDir().getPath());
            } else {
                // アイコン画像が無い場合は、noimage表示
                iv.setImageDrawable(noImageDrawable);
            }

            // フロアグループのインデントの有無
            View fglabel = view.findViewById(R.id.group_indent);
            if (area.getAreaGroup() != null) {
                // The indent appears only for areas that were attached to a group during loading.
                // Both branches set visibility so recycled rows do not keep the old state.
                fglabel.setVisibility(View.VISIBLE);
            } else {
                fglabel.setVisibility(View.GONE);
            }

            // テキストをセット
            TextView text = (TextView) view.findViewById(R.id.floortext);
            TextView textMsg = (TextView) view.findViewById(R.id.floorMsg);
            // Icon-only rows leave both text views unchanged.
            if (ltype != ListType.ICOM) {
                // フロア番号・フロア名
                text.setText(area.getFloorAndName());
                textMsg.setText(area.getDescription());
            }

            // ピンクの選択色を塗るかの判定
            if(currentAreaId == area.getId()) {
                // フレーム（選択時はフレームを表示）
                view.findViewById(R.id.icon_frame).setVisibility(View.VISIBLE);

                // フロア番号・フロア名
                text.setTextColor(getResources().getColorStateList(R.color.menu_list_text_pink));
                // Zero radius removes the shadow for the selected row.
                text.setShadowLayer(0f, 0f, 0f, 0);
                // 詳細
                textMsg.setTextColor(getResources().getColorStateList(R.color.menu_list_text_pink));
                textMsg.setShadowLayer(0f, 0f, 0f, 0);
            }
            else {
                // フレーム（非選択時はフレームを非表示）
                view.findViewById(R.id.icon_frame).setVisibility(View.GONE);

                // フロア番号・フロア名
                text.setTextColor(getResources().getColorStateList(R.color.menu_list_text));
                // The unselected branch resets the frame, the colours and the shadow, so a
                // recycled selected row does not stay pink.
                text.setShadowLayer(5f, 1.5f, 1.5f, getResources().getColor(R.color.menu_list_text_shadow));
                // 詳細
                textMsg.setTextColor(getResources().getColorStateList(R.color.menu_list_text));
                textMsg.setShadowLayer(5f, 1.5f, 1.5f, getResources().getColor(R.color.menu_list_text_shadow));
            }

            // This runs after the selection branch, so the selected frame appears only in the icon
            // and main lists.
            if (ltype == ListType.TEXT) {
                iv.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.icon_frame).setVisibility(View.GONE);
            }

            FontUtil.setFont2TextView(view);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since the rows carry no stable id of their own here.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // 0 means a group header and 1 means an area. These match the two layouts inflated in
            // getView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = data.get(position);
            return obj instanceof AreaGroup ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // フロアグループ以外はタップ可能
            return getItemViewType(position) == 1;
        }

        /**
         * エリアIDを基にエリアを検索し、その行番号を返す。
         *
         * @param areaId
         * @return
         */
        public int getPosByAreaId(int areaId) {
            // Linear scan in which the first matching Area wins. It returns -1 if there is no
            // match, including when the data is still empty before loading.
            for(int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);
                if(obj instanceof Area) {
                    Area area = (Area) obj;
                    if(area.getId() == areaId) {
                        return i;
                    }
                }
            }

            return -1;
        }
    }

    /**
     * List表示タイプ
     *
     */
    private enum ListType {
        /**
         * Each list's tag holds one of these values, and getView's row setup branches on it.
         */
        TEXT, ICOM, MAIN
    }

    /**
     * フロア変更時のイベントハンドラ
     *
     */
    public interface OnFloorChangedListener {
        /**
         * フロア変更時に呼ばれる
         *
         * @param areaId フロアのID
         */
        public void onFloorChanged(Integer areaId);
    }
}
