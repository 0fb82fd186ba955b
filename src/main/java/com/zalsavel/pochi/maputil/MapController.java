/*
 * Base controller for an Activity that shows a map. initialize() looks up each map widget in the
 * Activity by resource id and connects its listeners to protected hook methods, most of which are
 * empty here for subclasses to override. Any widget field stays null when the layout lacks that
 * id, so each public show, hide or set method checks its field and does nothing in that case.
 * Showing or hiding the list also switches the header's list/map toggle, and the quick menu
 * button's background follows the quick menu's visibility. Call initialize() before the other
 * methods; release() drops the Activity.
 */
package com.zalsavel.pochi.maputil;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.widget.SlideContentLayout;
import com.zalsavel.widget.SlideLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * MapViewを選択・表示するActivityのコントローラ基底クラス．
 *
 * このクラスはMapViewを選択・表示するActivityに共通する部分をまとめたクラスである．
 */
public class MapController
{
    /** 対象のActivity */
    protected Activity activity;

    /** リストのレイアウト */
    protected MapListLayout listLayout;
    /** ヘッダのレイアウト */
    protected MapHeaderLayout headerLayout;
    /** フッターのレイアウト */
    protected MapFooterLayout footerLayout;
    /** メニューボタン */
    protected View menuButton;
    /** 通知バルーン */
    protected NotificationBalloonView notificationBalloon;
    /** 現在地ボタン */
    protected CompoundButton currentButton;
    /** クイックメニューボタン */
    protected Button quickButton;
    /** クイックメニュービュー */
    protected QuickMenuView quickMenu;
    /** マップ概要ビュー */
    protected OverviewView overview;


    /**
     * コンストラクタ．<br>
     * Activityを取得する．
     * @param activity
     */
    public MapController(Activity activity) {
        // A null Activity is rejected here because every init method calls findViewById on it;
        // failing now gives a clear message instead of a NullPointerException later inside
        // initialize().
        if (activity == null)
            throw new RuntimeException("Activity is null.");
        this.activity = activity;
    }

    // Getter //

    public Activity getActivity() {
        // Returns null once release() has run.
        return activity;
    }


    // 初期化 //

    /**
     * コントローラの初期化を行う．
     */
    public void initialize() {
        // Order matters: the list is looked up before the header because initHeaderLayout passes
        // listLayout to the header, so swapping these two would give the header a null list.
        initListLayout();
        initHeaderLayout();
        initFooterLayout();
        initMenuButton();
        initNotificationBalloon();
        initCurrentButton();
        initQuickButton();
        initQuickMenu();
        initOverview();
    }

    /**
     * MapControllerをクリーンな状態に戻す.
     */
    public void cleanup() {
        // The list is hidden without animation, which also checks the header's map button; the
        // overview is not hidden here.
        hideListLayout(false);
        hideHeaderBox();
        hideFooterLayout();
        hideQuickMenu();
    }

    /**
     * 終了処理を行う．
     */
    public void release() {
        // The keyboard and footer are hidden while the fields are still set. After both are
        // nulled, footer calls do nothing, and calling initialize() again would throw a
        // NullPointerException because activity is null.
        hideKeyboard();
        hideFooterLayout();
        footerLayout = null;
        activity = null;
    }

    /**
     * マップ画面の再開に伴うレイアウト更新を行う.
     */
    public void resume() {
    }

    /**
     * マップ画面の終了に伴う一時停止処理を行う.
     */
    public void pause() {
        // Only the keyboard is hidden on pause; resume() does nothing in this base class.
        hideKeyboard();
    }

    /**
     * レイアウト更新を行う.
     */
    public void update() {
    }


    // リスト //

    /**
     * リストレイアウトを初期化する．
     */
    protected void initListLayout() {
        // findViewById returns null when the layout has no such id, which leaves listLayout null;
        // every list method below then does nothing.
        listLayout = (MapListLayout) activity.findViewById(R.id.map_list_layout);
        if (listLayout != null) {
            listLayout.setOnClosedListener(new SlideLayout.OnClosedListener() {
                @Override
                public void onClosed() {
                    // A close reported by the layout itself only reaches this hook; unlike
                    // hideListLayout, it does not update the header buttons.
                    MapController.this.onListWindowClosed();
                }
            });
            MapListView listView = listLayout.getListView();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item at the clicked position is cast to Place, so the list's
                    // adapter must hold Place items or a ClassCastException is thrown.
                    Place place = (Place) ((ListView) parent).getItemAtPosition(position);
                    MapController.this.onListPlaceClicked(view, place);
                }
            });
            // The three resolvers send the list's per-row thumbnail, subtitle and distance lookups
            // back to overridable getters, which return null in this base class.
            listView.setThumbnailUrlResolver(getListThumbnailUrlResolver());
            listView.setSubtitleResolver(getListSubtitleResolver());
            listView.setDistanceLabelResolver(getListDistanceLabelResolver());
        }
    }

    /**
     * リストレイアウトを閉じたときのイベント
     */
    protected void onListWindowClosed() {
    }

    /**
     * リストレイアウトを開いたときのイベント
     */
    protected void onListWindowOpen() {
    }

    /**
     * リストを行を押したときのイベント
     * @param view
     * @param place
     */
    protected void onListPlaceClicked(View view, Place place) {
    }

    /**
     * リストのサムネイルURLを提供するresolverを返す.
     * <ul>
     *   <li>@see {@link #getListThumbnailUrl(Place)}</li>
     * </ul>
     * @return
     */
    protected ThumbnailUrlResolver getListThumbnailUrlResolver() {
        // Each call builds a new resolver that forwards to getListThumbnailUrl, so a subclass
        // overrides the getter rather than the resolver.
        return new ThumbnailUrlResolver() {
            @Override
            public String getThumbnailUrl(Place place) {
                return MapController.this.getListThumbnailUrl(place);
            }
        };
    }

    /**
     * 概要バルーンのサムネイルURLを提供するresolverを返す.
     * <ul>
     *   <li>@see {@link #getOverviewThumbnailUrl(Place)}</li>
     * </ul>
     * @return
     */
    protected ThumbnailUrlResolver getOverviewThumbnailUrlResolver() {
        // Forwards to getOverviewThumbnailUrl; initOverview installs this resolver on the overview
        // view.
        return new ThumbnailUrlResolver() {
            @Override
            public String getThumbnailUrl(Place place) {
                return MapController.this.getOverviewThumbnailUrl(place);
            }
        };
    }

    /**
     * @return リストレイアウトに表示するサムネイル画像のURL.
     */
    protected String getListThumbnailUrl(Place place) {
        // Base default: no list thumbnail URL for any place.
        return null;
    }

    /**
     * 概要バルーンのサムネイルURLを返す
     * @param place
     * @return
     */
    protected String getOverviewThumbnailUrl(Place place) {
        return null;
    }

    /**
     * リストのサブタイトルを提供する"LabelResolver"を返す．<br>
     * 詳細は{@link MapListAdapter.LabelResolver}を参照する．
     * <ul>
     *   <li>@see {@link #initListLayout()}</li>
     *   <li>@see {@link #getListSubtitle(Place)}</li>
     * </ul>
     */
    protected MapListAdapter.LabelResolver getListSubtitleResolver() {
        // Forwards each row's subtitle lookup to getListSubtitle, which a subclass may override.
        return new MapListAdapter.LabelResolver() {
            @Override
            public String getLabel(Place place) {
                return MapController.this.getListSubtitle(place);
            }
        };
    }

    /**
     * リストに表示するサブタイトル.
     */
    protected String getListSubtitle(Place place) {
        return null;
    }

    /**
     * 距離を表示するラベルを提供する"LabelResolver"を返す．<br>
     * 詳細は{@link MapListAdapter.LabelResolver}を参照する．
     * <ul>
     *   <li>@see {@link #initListLayout()}</li>
     * </ul>
     */
    protected MapListAdapter.LabelResolver getListDistanceLabelResolver() {
        // Forwards each row's distance label lookup to getListDistanceLabel.
        return new MapListAdapter.LabelResolver() {
            @Override
            public String getLabel(Place place) {
                return MapController.this.getListDistanceLabel(place);
            }
        };
    }

    /**
     * リストレイアウトの距離を表すラベル
     * @param place
     * @return
     */
    protected String getListDistanceLabel(Place place) {
        return null;
    }

    /**
     * リストを表示する.
     * @see {@link #showListLayout(boolean)}
     */
    public void showListLayout() {
        showListLayout(true);
    }

    /**
     * リストを表示する．
     * <ul>
     *   <li>@see {@link #onListWindowOpen()}</li>
     * </ul>
     * @param animated
     */
    public void showListLayout(boolean animated) {
        // The open hook runs before the layout is shown, and it runs even when listLayout is null.
        onListWindowOpen();
        if (listLayout != null) {
            if (animated) {
                listLayout.show();
            } else {
                listLayout.showImmediately();
            }
        }
        // The header's list button is checked whether or not a list layout exists, which keeps the
        // header toggle in step with the list.
        setHeaderListButtonChecked();
    }

    /**
     * リストを隠す.
     * @see {@link #hideListLayout(boolean)}
     */
    public void hideListLayout() {
        hideListLayout(true);
    }

    /**
     * リストを隠す．<br>
     * animatedがtrueの場合はゆっくりとレイアウトを隠す．
     * @param animated
     */
    public void hideListLayout(boolean animated) {
        if (listLayout != null) {
            if (animated) {
                listLayout.hide();
            } else {
                listLayout.hideImmediately();
            }
        }
        // Mirrors showListLayout: the header's map button is checked even when there is no list
        // layout.
        setHeaderMapButtonChecked();
    }

    /**
     * リストが開いているかを返す．
     * @return
     */
    public boolean isListLayoutShowing() {
        // Reports false when there is no list layout.
        return listLayout != null ? listLayout.isShowing() : false;
    }

    /**
     * リストを更新する.
     */
    public void refreshListLayout() {
        // Each list operation forwards to the list view and is skipped when there is no list
        // layout.
        if (listLayout != null)
            listLayout.getListView().refresh();
    }

    /**
     * リストをresultPlacesに同期する.
     * @param resultPlaces
     */
    public void syncListLayout(ResultPlaces resultPlaces) {
        // The list view is brought in line with the given result set.
        if (listLayout != null)
            listLayout.getListView().sync(resultPlaces);
    }

    /**
     * ListViewをソートする.
     * @param comparator comparator
     */
    public void sortListLayout(Comparator<Place> comparator) {
        // The comparator decides the new row order of the list view.
        if (listLayout != null)
            listLayout.getListView().sort(comparator);
    }

    // ヘッダ //

    /**
     * ヘッダレイアウトを初期化する．<br>
     * <ul>
     *   <li>@see {@link #onHeaderClearButtonClicked(View)}</li>
     *   <li>@see {@link #onHeaderMapButtonClicked(View)}</li>
     *   <li>@see {@link #onHeaderListButtonClicked(View)}</li>
     *   <li>@see {@link #onHeaderSearchButtonClicked(View)}</li>
     * </ul>
     */
    protected void initHeaderLayout() {
        // A missing header leaves headerLayout null, and every header method then does nothing.
        headerLayout = (MapHeaderLayout) activity.findViewById(R.id.map_header_layout);
        if (headerLayout != null) {
            headerLayout.setClearButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapController.this.onHeaderClearButtonClicked(v);
                }
            });
            headerLayout.setMapButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapController.this.onHeaderMapButtonClicked(v);
                }
            });
            headerLayout.setListButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapController.this.onHeaderListButtonClicked(v);
                }
            });
            headerLayout.setSearchButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapController.this.onHeaderSearchButtonClicked(v);
                }
            });
            headerLayout.setChangedTextListener(new MapHeaderLayout.OnChangedTextListener() {
                @Override
                public void changedText(String newString) {
                    MapController.this.onHeaderTextChanged(newString);
                }
            });
            // listLayout is already set, or null, at this point because initListLayout runs first
            // in initialize().
            headerLayout.setListLayout(listLayout);
        }
    }

    /**
     * クリアボタンを押したときのイベント
     * @param v
     */
    protected void onHeaderClearButtonClicked(View v) {
        // The clear button closes the header box through hideHeaderBox.
        hideHeaderBox();
    }

    /**
     * 地図ボタンを押したときのイベント
     * @param v
     */
    protected void onHeaderMapButtonClicked(View v) {
        // The map button hides the list with animation, which in turn checks the header's map
        // button.
        hideListLayout();
    }

    /**
     * リストボタンを押したときのイベント
     * @param v
     */
    protected void onHeaderListButtonClicked(View v) {
        // The list button shows the list with animation, which in turn checks the header's list
        // button.
        showListLayout();
    }

    /**
     * 検索ボタンを押したときのイベント
     * @param v
     */
    protected void onHeaderSearchButtonClicked(View v) {
    }

    /**
     * テキストが編集されたときのイベント
     * @param newString
     */
    protected void onHeaderTextChanged(String newString) {
    }

    /**
     * ヘッダボックスを表示する．
     * <ul>
     *   <li>@see {@link MapHeaderLayout#showTextBox()}</li>
     * </ul>
     */
    public void showHeaderTextBox() {
        // Shows the header's text box only when a header exists.
        if (headerLayout != null)
            headerLayout.showTextBox();
    }

    /**
     * ヘッダカテゴリボックスを表示する．<br>
     * 引数にカテゴリのラベルを渡す．
     * <ul>
     *   <li>@see {@link MapHeaderLayout#showCategoryBox(String[])}</li>
     * </ul>
     * @param names
     */
    public void showHeaderCategoryBox(String[] names) {
        // names is passed unchanged to the header's category box.
        if (headerLayout != null)
            headerLayout.showCategoryBox(names);
    }

    /**
     * ヘッダのBoxを隠す．
     * <ul>
     *   <li>@see {@link MapHeaderLayout#hideBox()}</li>
     * </ul>
     */
    public void hideHeaderBox() {
        // Closes whichever box the header is showing; no-op without a header.
        if (headerLayout != null)
            headerLayout.hideBox();
    }

    /**
     * キーボードを隠す．
     */
    public void hideKeyboard() {
        // The keyboard is hidden through the header, so without a header nothing happens; pause()
        // and release() rely on this.
        if (headerLayout != null)
            headerLayout.hideKeyboard();
    }

    /**
     * ヘッダレイアウトのリストボタンをチェックした状態にする．
     * <ul>
     *   <li>@see {@link #showListLayout()}</li>
     *   <li>@see {@link MapHeaderLayout#setCheckToList()}</li>
     * </ul>
     */
    public void setHeaderListButtonChecked() {
        // Called from showListLayout so the header toggle matches the visible list.
        if (headerLayout != null)
            headerLayout.setCheckToList();
    }

    /**
     * ヘッダレイアウトの地図ボタンをチェックした状態にする．
     * <ul>
     *   <li>@see {@link #hideListLayout()}</li>
     *   <li>@see {@link MapHeaderLayout#setCheckToMap()}</li>
     * </ul>
     */
    public void setHeaderMapButtonChecked() {
        // Called from hideListLayout so the header toggle matches the visible map.
        if (headerLayout != null)
            headerLayout.setCheckToMap();
    }


    // フッター //

    /**
     * フッターレイアウトを初期化する．
     */
    protected void initFooterLayout() {
        // FindViewByIdで見つけられなかった場合でもエラーとはしない
        footerLayout = new MapFooterLayout(
                (SlideContentLayout) activity.findViewById(R.id.control_buttons_layout),
                (SlideContentLayout) activity.findViewById(R.id.quickmenu_control_layout),
                (SlideContentLayout) activity.findViewById(R.id.remain_control_layout),
                (SlideContentLayout) activity.findViewById(R.id.map_dog_layout),
                (SlideContentLayout) activity.findViewById(R.id.map_dog_legs_layout)
        );
    }

    /**
     * フッターを表示する．
     */
    public void showFooterLayout() {
        // footerLayout is set by initFooterLayout even when its views are missing, so this check
        // only matters before initialize() or after release().
        if (footerLayout != null) {
            footerLayout.show();
        }
    }

    /**
     * フッターを隠す．
     */
    public void hideFooterLayout() {
        // cleanup() and release() both call this.
        if (footerLayout != null) {
            footerLayout.hide();
        }
    }


    // メニューボタン //

    /**
     * メニューボタンを初期化する．
     * <ul>
     *   <li>@see {@link #onMenuButtonClicked(View)}</li>
     * </ul>
     */
    protected void initMenuButton() {
        // The menu button is optional; without it the click hook never fires.
        menuButton = activity.findViewById(R.id.map_menu_button);
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapController.this.onMenuButtonClicked(v);
                }
            });
        }
    }

    /**
     * メニューボタンを押したときのイベント
     * @param v
     */
    protected void onMenuButtonClicked(View v) {
    }

    /**
     * メニューボタンのEnabledをセットする．
     * @param enabled
     */
    public void setMenuButtonEnabled(boolean enabled) {
        // setEnabled is called only when the state actually differs.
        if (menuButton != null && menuButton.isEnabled() != enabled)
            menuButton.setEnabled(enabled);
    }


    // 通知バルーン //

    /**
     * 通知バルーンを初期化する．
     * <ul>
     *   <li>@see {@link #onNotificationBalloonClicked(View)}</li>
     * </ul>
     */
    protected void initNotificationBalloon() {
        // The balloon is optional; its click is routed to onNotificationBalloonClicked.
        notificationBalloon = (NotificationBalloonView) activity.findViewById(R.id.notification_balloon);
        if (notificationBalloon != null) {
            notificationBalloon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapController.this.onNotificationBalloonClicked(v);
                }
            });
        }
    }

    /**
     * 吹き出しをクリックしたときのイベント
     * @param v
     */
    protected void onNotificationBalloonClicked(View v) {
    }

    /**
     * 吹き出しを更新
     */
    public void refreshNotificationBalloon() {
        // Refreshes the balloon only when it exists.
        if (notificationBalloon != null)
            notificationBalloon.refresh();
    }


    // 現在地ボタン //

    /**
     * 現在地ボタンを初期化する．
     * <ul>
     *   <li>@see {@link #onCurrentButtonChecked(CompoundButton v, boolean isChecked)}</li>
     *   <li>@see {@link #onCurrentButtonLongClicked(View v)}</li>
     * </ul>
     */
    protected void initCurrentButton() {
        // A missing current-location button leaves the field null, and its setters then do
        // nothing.
        currentButton = (CompoundButton) activity.findViewById(R.id.button_current);
        if (currentButton != null) {
            currentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    // Fires on every checked change, including ones made from code through
                    // setCurrentButtonChecked.
                    MapController.this.onCurrentButtonChecked(v, isChecked);
                }
            });
            currentButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The returned boolean goes back to Android: true consumes the long press, and
                    // the base false lets normal handling continue.
                    return MapController.this.onCurrentButtonLongClicked(v);
                }
            });
        }
    }

    /**
     * 現在地ボタンをチェックしたときのイベント
     * @param v
     * @param isChecked
     */
    protected void onCurrentButtonChecked(CompoundButton v, boolean isChecked) {
    }

    /**
     * 現在地ボタンを長押ししたときのイベント
     * @param v
     * @return
     */
    protected boolean onCurrentButtonLongClicked(View v) {
        return false;
    }

    /**
     * 現在地ボタンのCheckedをセットする．
     * @param checked
     */
    public void setCurrentButtonChecked(boolean checked) {
        // Comparing first means setChecked, and therefore onCurrentButtonChecked, runs only on a
        // real change; calling this with true twice notifies once.
        if (currentButton != null && currentButton.isChecked() != checked)
            currentButton.setChecked(checked);
    }

    /**
     * 現在地ボタンを活性/非活性にする．
     * @param enabled
     */
    public void setCurrentButtonEnabled(boolean enabled) {
        // setEnabled is called only when the state differs.
        if (currentButton != null && currentButton.isEnabled() != enabled)
            currentButton.setEnabled(enabled);
    }


    // クイックメニューボタン //

    /**
     * クイックメニューボタンを初期化する．
     * <ul>
     *   <li>@see {@link #onQuickButtonClicked(View v)}</li>
     * </ul>
     */
    protected void initQuickButton() {
        // The quick menu button is optional; without it toggling happens only from code.
        quickButton = (Button) activity.findViewById(R.id.quickmenu_button);
        if (quickButton != null)
        {
            quickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapController.this.onQuickButtonClicked(v);
                }
            });
        }
    }

    /**
     * クイックメニューボタンを押したときのイベント
     * @param v
     */
    protected void onQuickButtonClicked(View v) {
        // By default a press toggles the quick menu, which also swaps this button's background.
        toggleQuickMenu();
    }

    /**
     * クイックメニューボタンを開いている状態に変更する．
     * @param opened
     */
    protected void setQuickButtonOpened(boolean opened) {
        if (quickButton != null) {
            // opened true selects quickmenu_close_button and false selects quickmenu_open_button
            // as the background.
            int resId = opened
                      ? R.drawable.quickmenu_close_button
                      : R.drawable.quickmenu_open_button;
            quickButton.setBackgroundResource(resId);
        }
    }


    // クイックメニュー //

    /**
     * クイックメニューを初期化する．
     * <ul>
     *   <li>@see {@link #onCreateQuickMenuModel(List)}</li>
     * </ul>
     */
    protected void initQuickMenu() {
        // This looks up the same id, control_buttons_layout, that initFooterLayout passes to the
        // footer, so one view is both moved by the footer and shown or hidden as the quick menu.
        quickMenu = (QuickMenuView) activity.findViewById(R.id.control_buttons_layout);
        if (quickMenu != null) {
            // Subclasses fill this empty list in onCreateQuickMenuModel; without an override the
            // menu is built from zero models.
            List<QuickMenuModel> modelList = new ArrayList<QuickMenuModel>();
            onCreateQuickMenuModel(modelList);
            quickMenu.onBuildMenuButtonComponent(modelList);
        }
    }

    /**
     * クイックメニューのカスタマイズの実装
     * @param modelList
     */
    protected void onCreateQuickMenuModel(List<QuickMenuModel> modelList) {
    }

    /**
     * クイックメニューを表示する．
     * <ul>
     *   <li>@see {@link #setQuickButtonOpened(boolean)}</li>
     * </ul>
     */
    public void showQuickMenu() {
        if (quickMenu != null) {
            // The button background is switched only when the quick menu exists, so the button and
            // menu stay in step.
            quickMenu.show();
            setQuickButtonOpened(true);
        }
    }

    /**
     * クイックメニューを隠す．
     * <ul>
     *   <li>@see {@link #setQuickButtonOpened(boolean)}</li>
     * </ul>
     */
    public void hideQuickMenu() {
        if (quickMenu != null) {
            // Hides the menu and then sets the button back to its open background.
            quickMenu.hide();
            setQuickButtonOpened(false);
        }
    }

    /**
     * クイックメニューの表示/非表示を切り替える．
     * <ul>
     *   <li>@see {@link #hideQuickMenu()}</li>
     *   <li>@see {@link #showQuickMenu()}</li>
     * </ul>
     */
    public void toggleQuickMenu() {
        if (quickMenu != null) {
            // The current visibility picks the branch, so the button background always follows the
            // result.
            if (quickMenu.isShowing()) {
                hideQuickMenu();
            } else {
                showQuickMenu();
            }
        }
    }

    /**
     * マップ概要を初期化する．
     */
    protected void initOverview() {
        // The overview is optional; its place changes and closes are routed to the hooks below.
        overview = (OverviewView) activity.findViewById(R.id.overview_view);
        if (overview != null) {
            overview.setOnPlaceChangedListener(new OverviewView.OnPlaceChangedListener() {
                @Override
                public void onPlaceChanged(Place place) {
                    MapController.this.onOverviewPlaceChanged(place);
                }
            });
            overview.setOnClosedListener(new OverviewView.OnClosedListener() {
                @Override
                public void onClosed() {
                    MapController.this.onOverviewClosed();
                }
            });
            // Thumbnail lookups go through getOverviewThumbnailUrl via the resolver.
            overview.setThumbnailUrlResolver(getOverviewThumbnailUrlResolver());
        }
    }

    /**
     * マップ概要の表示店舗が変更されたときのイベント
     */
    protected void onOverviewPlaceChanged(Place place) {
    }

    /**
     * マップ概要が閉じられた（隠された）ときのイベント
     */
    protected void onOverviewClosed() {
    }

    /**
     * マップ概要ビューが初期化済みかどうかを返す.
     */
    public boolean isOverviewInitialized() {
        // False when there is no overview view; otherwise the view decides.
        return overview != null && overview.isInitialized();
    }

    /**
     * マップ概要ビューが表示可能な状態かどうかを返す.
     */
    public boolean isOverviewValid() {
        // Also false without a view; getOverviewPlace and the Site and Spot getters rely on this
        // check.
        return overview != null && overview.isValid();
    }

    /**
     * マップ概要ビューの店舗リストを更新する.
     * 更新後にマップ概要バルーンが開いていれば、引数の店舗を表示する.
     * @param resultPlaces 更新後の店舗リスト
     * @param showingPlace 表示する店舗
     */
    public void setupOverview(List<Place> resultPlaces, Place showingPlace) {
        if (overview != null) {
            // Places are replaced first, and the balloon is moved to showingPlace only if it was
            // already open, so a closed overview stays closed.
            overview.setupPlaces(resultPlaces);
            if (overview.isShowing()) {
                overview.show(showingPlace);
            }
        }
    }

    /**
     * マップ概要を表示する.
     * @param place マップ概要バルーンが示す店舗
     */
    public void showOverview(Place place) {
        if (overview != null) {
            // The URL here comes from getBaloonThumbnailUrl, which is separate from
            // getOverviewThumbnailUrl used by the resolver; both return null in this base class.
            String url = getBaloonThumbnailUrl(place);
            overview.show(place, url);
            // onOverviewShown runs after the view is shown, and only when the view exists.
            onOverviewShown(place);
        }
    }

    /**
     * マップ概要を隠す.
     */
    public void hideOverview() {
        if (overview != null) {
            overview.hide();
            onOverviewHidden();
        }
    }

    /**
     * マップ概要の表示/非表示を切り替える.
     * @param place マップ概要バルーンが示す店舗
     * @return マップ概要バルーンを表示した場合はtrue.
     */
    public boolean toggleOverview(Place place) {
        // showing stays false without an overview view, so the caller gets false and no hook runs.
        boolean showing = false;
        if (overview != null) {
            String url = getBaloonThumbnailUrl(place);
            // The view reports whether it ended up showing, and that result chooses which hook to
            // call.
            showing = overview.toggleShow(place, url);
            if (showing) {
                onOverviewShown(place);
            } else {
                onOverviewHidden();
            }
        }
        return showing;
    }

    /**
     * 各店舗のサムネイル画像のURLを返す.
     * @return 各店舗のサムネイル画像のURL、もしくはnull
     */
    protected String getBaloonThumbnailUrl(Place place) {
        // Base default: no balloon thumbnail, so show and toggleShow receive null.
        return null;
    }

    /**
     * マップ概要バルーンが開かれるときのイベント.
     * @param place 開くマップ概要バルーンが示す店舗
     */
    protected void onOverviewShown(Place place) {
    }

    /**
     * マップ概要バルーンが閉じるときのイベント.
     */
    protected void onOverviewHidden() {
    }

    /**
     * マップ概要ビューを更新する.
     */
    public void refreshOverview() {
        if (overview != null) {
            // update() is posted to the view's message queue, so it runs later on the UI thread
            // after this call returns, not inside refresh.
            overview.refresh();
            overview.post(new Runnable() {
                @Override
                public void run() {
                    MapController.this.update();
                }
            });
        }
    }

    /**
     * マップ概要ビューが表示中かを返す.
     * @return 表示中の場合はtrue
     */
    public boolean isOverviewShowing() {
        // False when there is no overview view.
        return overview != null ? overview.isShowing() : false;
    }

    /**
     * マップ概要ビューで表示中の店舗を返す.
     * @return 表示中の店舗、表示中でない場合はnull
     */
    public Place getOverviewPlace() {
        // Returns null unless isOverviewValid(), which covers both a missing view and one that is
        // not ready.
        return isOverviewValid() ? overview.getPlace() : null;
    }

    /**
     * マップ概要ビューで表示中の施設を返す.
     * @return 表示中の施設、表示中でない場合はnull
     */
    public Site getOverviewSite() {
        // Uses the same validity check as getOverviewPlace.
        return isOverviewValid() ? overview.getSite() : null;
    }

    /**
     * マップ概要ビューで表示中のスポットを返す.
     * @return 表示中のスポット、表示中でない場合はnull
     */
    public Spot getOverviewSpot() {
        // Uses the same validity check as getOverviewPlace.
        return isOverviewValid() ? overview.getSpot() : null;
    }

}
