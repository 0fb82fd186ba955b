/*
 * Hosts indoor floor navigation. It builds a Navigator from the launching intent and registers
 * each helper on it: map view, overlay, drawer, location manager, controller, annotation fetcher
 * and near-place searcher. It then restores or creates the navigation state and starts drawing.
 * The lifecycle methods start and stop those helpers in mirrored order. Nearby spots trigger
 * location notifications, which either run their action at once or are offered in an OK/Cancel
 * dialog. The ActivityController keeps a layer number that decides whether the menu and returning
 * screens unwind the stack or act on a result.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavel.mapview.MapView;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.models.FloorNavi;
import com.zalsavel.pochi.floornavi.models.Localizer;
import com.zalsavel.pochi.floornavi.models.SpotSearcher;
import com.zalsavel.pochi.maputil.MapToast;
import com.zalsavel.pochi.maputil.NearPlaceSearcher;
import com.zalsavel.pochi.menu.MenuIntent;
import com.zalsavel.pochi.menu.MenuResultIntent;
import com.zalsavel.pochi.menu.NotificationView;
import com.zalsavel.pochi.models.Action;
import com.zalsavel.pochi.models.AnnotationFetcher;
import com.zalsavel.pochi.models.Favorite;
import com.zalsavel.pochi.models.Grade;
import com.zalsavel.pochi.models.Notification;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.pochi.webbrowser.WebActivity;
import com.zalsavel.util.ActivityController;
import com.zalsavel.util.DebugUtils;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.Log;
import com.zalsavel.widget.PendulumView;
import com.zalsavel.widget.PopupView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FloorNaviActivity extends Activity implements NotificationView.Callback, PopupView.Callback
{
    private static final String TAG = FloorNaviActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult only has a branch of its own for
     * REQUEST_MENU, so web results are handled only through the ActivityController deletion path.
     */
    public static final int REQUEST_WEB = 0;
    public static final int REQUEST_MENU = 100;
    
    /**
     * Bundle key under which onSaveInstanceState stores the serialized navigator state and
     * setupNavigator reads it back.
     */
    private static final String KEY_NAVIGATOR_STATE = "navigatorState";

    /**
     * Replaced in onNewIntent before the navigator is rebuilt, and read again by onResume and
     * showMenu, so those always see the latest intent.
     */
    private Intent currentIntent;
    /**
     * Null only briefly inside onNewIntent, between cleanup and the rebuild in setupNavigator; the
     * lifecycle methods still guard against null.
     */
    private Navigator navigator;
    private MapView mapView;
    private ViewGroup notificationHolder;
    /**
     * Non-null only while the notification list is on screen; the back key checks it to decide
     * which layer to close.
     */
    private NotificationView notificationView;
    private NaviLocationManager naviLocationManager;
    private FloorNaviController naviController;
    private FloorNaviOverlay mapOverlay;
    private FloorNaviDrawer naviDrawer;
    private MapToast mapToast;
    private NaviMessage naviMessage;
    private AnnotationFetcher annotationFetcher;
    /**
     * Set from outside through setActionView; the back key hides and clears it before any other
     * layer.
     */
    private PopupView actionView;
    private NearPlaceSearcher nearPlaceSearcher;

    /**
     * Taken from the launching intent in onCreate and not refreshed by onNewIntent.
     */
    private ActivityController ac;

    /**
     * Receives the fetched favorites and notifications. An error is only logged, so the refresh
     * still runs with whatever lists arrived. The model and overlay updates run on the calling
     * thread, and only the view refresh is posted to the UI thread.
     */
    protected AnnotationFetcher.Listener annotationFetcherListener
        = new AnnotationFetcher.Listener() {
            @Override
            public void onCompleted(final List<Favorite> favoriteList, final List<Notification> notificationList, final AppException error) {
                if (error != null) {
                    Log.w(TAG, error.getMessage());
                }

                // Favorite flags are resolved before the overlay spots are replaced, so the
                // refreshed icons reflect them.
                navigator.getResultPlaces().resolveIsFavorite();
                updatedAnnotations(notificationList);

                mapOverlay.replaceSpotsFromResultPlaces(navigator.getResultPlaces());
                mapOverlay.refreshOverlayIcons();

                // List, balloon and map redraw touch views, so they are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        naviController.refreshListLayout();
                        naviController.refreshNotificationBalloon();
                        mapView.invalidate();
                    }
                });
            }
        };

    /**
     * Returns true to exclude a place from the near-place search. Only spots are checked, and only
     * when a floor is known. For example, floor 3 with a spot not on floor 3 gives true, so that
     * spot is dropped. A null floor keeps every place.
     */
    protected NearPlaceSearcher.FilterPlaceListener nearPlaceFilter
        = new NearPlaceSearcher.FilterPlaceListener() {        
            public boolean filterPlace(Place place, double lat, double lon, Integer floor) {
                boolean filtered = false;
                if (floor != null && place instanceof Spot) {
                    Spot spot = (Spot) place;
                    if (!spot.isLocatedOnPeFloor(floor)) {
                        filtered = true;    // filter spots on diff floor
                    }
                }
                return filtered;
            }
        };

    /**
     * Keeps the nearby spots that lie inside the current display area and passes their ids on.
     * When there are no places or no display area, an empty id list still goes to
     * popUpNotifications.
     */
    protected NearPlaceSearcher.OnCloseToPlacesListener nearPlaceListener
        = new NearPlaceSearcher.OnCloseToPlacesListener() {
            @Override
            public void onCloseToPlaces(List<Place> places) {
                Log.v(TAG, "closeToThePlaces :" + places.size());
                ArrayList<String> spotIds = new ArrayList<String>();
                if (places != null && places.size() > 0 && navigator.getDisplayArea() != null) {

                    ArrayList<Spot> tmp = new ArrayList<Spot>();
                    for (Place p : places) {
                        if (p instanceof Spot) {
                            tmp.add((Spot) p);
                        }
                    }
                    // Spots are matched against the display area by its mongo id, not by the area
                    // id used elsewhere.
                    List<Spot> spots = SpotSearcher.filterByArea(tmp, navigator.getDisplayAreaMongoId());
                    for (Spot s: spots) {
                        spotIds.add(s.getSpotId());
                    }
                }
                popUpNotifications(spotIds);
            }
        };
    
    /** Called when the activity is first created. */
    @Override
        public void onCreate(Bundle savedInstanceState) {
            // StrictMode is switched on before any view or database work in this screen.
            DebugUtils.enableStrictMode();

            super.onCreate(savedInstanceState);

            setContentView(R.layout.floornavi);

            ViewGroup contentRoot = (ViewGroup)findViewById(android.R.id.content);
            FontUtil.setFont2TextView(contentRoot);

            this.currentIntent = getIntent();

            // setMylayer records this screen's layer number, which showMenu and onActivityResult
            // later compare against.
            ac = ActivityController.getInstance(currentIntent);
            ac.setMylayer();

            // Must follow setContentView, because setupNavigator looks up the map and notification
            // views.
            setupNavigator(savedInstanceState);
            
            PendulumView pendulumView = (PendulumView) findViewById(R.id.pendulum_view);
            pendulumView.hide();
        }

    public void deletePriviousActivityControllerLayer() {
        // Hands this screen's own layer number to the controller's previous-layer deletion.
        ac.setDeletePreviouLayer(this, ac.getMylayer());
    }

    @Override
        protected void onNewIntent(Intent intent) {
            Log.v(TAG, "onNewIntent");

            super.onNewIntent(intent);

            // The old navigator is cleaned up and a new one is built with no saved bundle, so
            // state comes only from the new intent. The helper fields are all reassigned by
            // setupNavigator.
            this.currentIntent = intent;
            if (navigator != null) {
                navigator.cleanup();
                navigator = null;
            }
            setupNavigator(null);
        }

    @Override
        protected void onSaveInstanceState(Bundle outState) {
            // Only the navigator state is stored; nothing is written when there is no navigator.
            if (navigator != null) {
                NaviStates.SavedNaviStates naviStates = navigator.createSavedNaviStates();
                outState.putSerializable(KEY_NAVIGATOR_STATE, naviStates);
            }
        }

    @Override
        protected void onResume() {
            super.onResume();

            // Start order is location manager, controller, navigator, then near-place searcher;
            // onPause stops them in the reverse order.
            if (naviLocationManager != null) {
                naviLocationManager.start();
            }

            if (naviController != null) {
                naviController.resume();
            }

            if (navigator != null) {
                // Read from the current intent on every resume, so a new intent can change whether
                // navigation starts.
                boolean start = currentIntent.getBooleanExtra("StartNavigation", false);
                navigator.startUpdatingLocation(start);
                navigator.resume();
            }
            if (nearPlaceSearcher != null) {
                nearPlaceSearcher.start();
            }
        }

    @Override
        protected void onPause() {
            super.onPause();

            if (nearPlaceSearcher != null) {
                nearPlaceSearcher.stop();

            }

            if (navigator != null) {
                navigator.stopUpdatingLocation();
                navigator.pause();
            }

            if (naviController != null) {
                naviController.pause();
            }

            if (naviLocationManager != null) {
                naviLocationManager.stop();
            }
        }

    @Override
        protected void onDestroy() {
            super.onDestroy();

            // The navigator is released only when a display area was set up.
            if (navigator != null && navigator.getDisplayArea() != null) {
                navigator.release();
            }

            if (naviController != null) {
                naviController.release();
            }
        }

    @Override
        public void finish() {
            super.finish();
            // Slide-right exit animation, the reverse of the slide-left used when the web screen
            // opens.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // A null result for the menu request means the menu closed without choosing anything,
            // so only the menu button is re-enabled.
            if (intent == null && requestCode == REQUEST_MENU) {
                naviController.setMenuButtonEnabled(true);
            }
            if (intent != null) {
                ActivityController rtnAc = ActivityController.hasActivityController(intent);
                // If the returned controller marks this layer for deletion, doDelete unwinds this
                // screen and the menu result is ignored.
                if (rtnAc != null && rtnAc.isDelete(ac.getMylayer())) {
                    rtnAc.doDelete(this, intent);
                } else {
                    if (requestCode == REQUEST_MENU) {
                        MenuResultIntent mr = new MenuResultIntent(intent);
                        if (mr != null && mr.getActionResult() != null) {
                            switch(mr.getActionResult()) {
                              // Tracking is turned off before the display area changes; the quick
                              // menu, overview and footer are then closed.
                              case FLOOR:
                                  // Change floor area.
                                  navigator.setTrackingEnabled(false);
                                  navigator.setDisplayAreaId(mr.getSelectedAreaId());
                                  naviController.hideQuickMenu();
                                  naviController.hideOverview();
                                  naviController.hideFooterLayout();
                                  break;
                              case KEY_WORD:
                                  naviController.showSearchWindow(true);
                                  break;
                              case PURPOSE:
                                  naviController.showCategoriesBox(mr.getSelectedCategoryIds());
                                  break;
                              default: // none
                                  break;
                          }
                        }
                        // Runs after any menu result, including unmatched actions, so the button
                        // is re-enabled and the nearby-place state is reset each time.
                        naviController.setMenuButtonEnabled(true);
                        nearPlaceSearcher.reset();
                    }
                }
            }
        }

    @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // On key down, back closes one layer per press in a fixed priority: action popup,
            // notification view, floor list, search layout, list layout. When none is open, the
            // event falls through to the default handling.
            boolean handled = false;

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                  case KeyEvent.KEYCODE_BACK:
                      if (actionView != null) {
                          actionView.hide();
                          actionView = null;
                          handled = true;
                      } else if (notificationView != null) {
                          hideNotificationView();
                          handled = true;
                      } else if (naviController != null) {
                          if (naviController.isFloorListShown()) {
                              naviController.hideFloorList();
                              handled = true;
                          } else if (naviController.isSearchLayoutShowing()) {
                              naviController.hideSearchLayout();
                              handled = true;
                          } else if (naviController.isListLayoutShowing()) {
                              naviController.hideListLayout();
                              handled = true;
                          }
                      }
                      break;
                }
            }

            if (!handled) {
                handled = super.dispatchKeyEvent(event);
            }

            return handled;
        }

    @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            // Opens the custom menu instead; returning false keeps the system options menu from
            // appearing.
            showMenu();
            return false;
        }

    private void setupNavigator(Bundle savedInstanceState) {
        // Intent extras are parsed first. The database is exported and localized before
        // BuildingMap reads it. Every helper is registered on the navigator before the controller
        // is created. Finally a state is chosen and handed to startNavi.
        FloorNaviIntent fi = new FloorNaviIntent(currentIntent);

        NaviStates.SavedNaviStates intentNaviState = fi.getNaviState();
        String path = fi.getNaviPath();
        String siteId = fi.getSiteId();
        String spotId = fi.getSpotId();

        navigator = new Navigator(this, path, siteId);

        NaviPath naviPath = new NaviPath(path);
        String dbPath = naviPath.getDbPath();
        String extraPath = naviPath.getExtraPath();
        // Export and locale update must run before BuildingMap and the Navigator read dbPath.
        FloorNavi.exportToMainDb(dbPath, siteId);
        Localizer.updateDbWithCurrentLocale(dbPath);

        BuildingMap buildingMap = new BuildingMap(dbPath, extraPath, siteId);
        buildingMap.create();
        // Location and pixel conversions need the building info, read from the same asset as the
        // FoCo floor map screen.
        try {
            buildingMap.setBuildingInfo(new BuildingInfo(getAssets().open("ISID_20140225_bi.json")));
        } catch (java.io.IOException e) {
            // On a read failure the error is only logged, and the building map continues without
            // building info.
            Log.e(TAG, "building info", e);
        }
        navigator.setBuildingMap(buildingMap);

        Site site = Site.newInstance().findBySiteId(siteId);
        if (site != null && site.getGrade() == Grade.Economy) {
            naviLocationManager = new NaviLocationManager(this);
        } else {
            naviLocationManager = new NaviLocationManager(this);
        }
        navigator.setNaviLocationManager(naviLocationManager);

        notificationHolder = (ViewGroup)findViewById(R.id.notification_view_layout);

        mapView = (MapView)findViewById(R.id.mapview);
        navigator.setMapView(mapView);

        mapOverlay = new FloorNaviOverlay();
        navigator.setMapOverlay(mapOverlay);

        naviDrawer = new FloorNaviDrawer(path);
        navigator.setNaviDrawer(naviDrawer);

        naviMessage = new NaviMessage(this);
        navigator.setNaviMessage(naviMessage);

        mapToast = new MapToast(this);
        navigator.setMapToast(mapToast);

        // Created after the navigator's collaborators are set, and initialized before it is
        // registered back on the navigator.
        naviController = new FloorNaviController(this, navigator);
        naviController.initialize();

        navigator.setNaviController(naviController);

        annotationFetcher = new AnnotationFetcher(annotationFetcherListener);
        navigator.setAnnotationFetcher(annotationFetcher);
        nearPlaceSearcher = new NearPlaceSearcher(nearPlaceListener);

        // The filter is attached before the searcher is registered, so no search runs unfiltered
        // through the navigator.
        nearPlaceSearcher.setFilterPlaceListener(nearPlaceFilter);

        navigator.setNearPlaceSearcher(nearPlaceSearcher);

        // The search box takes priority over the categories box; the list layout can show together
        // with either.
        if (fi.isShowSearchBox()) {
            naviController.showHeaderTextBox();
        } else if (fi.isShowCategoriesBox()) {
            naviController.showCategoriesBox(fi.getCategoryIds());
        }
        if (fi.isShowList()) {
            naviController.showListLayout(false);
        }
        naviController.setMenuButtonEnabled(true);

        NaviStates.SavedNaviStates savedNaviStates = null;
        // Priority is saved bundle, then the area id from the intent, then the state carried in
        // the intent. For example, after a rotation the bundle wins even if the intent names an
        // area.
        if (savedInstanceState != null) {
            Log.v(TAG, "savedInstanceState != null " + savedInstanceState);
            savedNaviStates = (NaviStates.SavedNaviStates)savedInstanceState.getSerializable(KEY_NAVIGATOR_STATE);
        } else {
            Log.v(TAG, "savedInstanceState == null");
            if (fi.getAreaId() != null) {
                savedNaviStates = NaviStates.createSavedNaviStatesFromArea(navigator.getArea(fi.getAreaId()), buildingMap);
            } else if (intentNaviState != null) {
                savedNaviStates = intentNaviState;
            }
        }

        System.gc();

        startNavi(savedNaviStates, spotId);
    }

    private void startNavi(NaviStates.SavedNaviStates savedNaviStates, String spotId) {
        // Views are set up before the state is applied. A null state is replaced by a default
        // built from the database path and building map.
        navigator.setupViews();

        if (savedNaviStates == null) {
            savedNaviStates = NaviStates.createDefaultSavedNaviStates(navigator.getDbPath(), navigator.getBuildingMap());
        }
        // If the state cannot be applied, only a failure message is shown and drawing never
        // starts.
        if (!navigator.setupNaviStates(savedNaviStates)) {
            naviMessage.showStartNaviFailureMessage();
        } else {
            navigator.startDrawing();
            // With a spot id the spot's overview opens; otherwise the navigator is flagged to show
            // the current location the first time.
            if (spotId != null) {
                navigator.showSpotOverview(spotId);
            } else {
                navigator.setShowCurrentLocationAtFirsttime(true);
            }
        }
    }
    
    /**
     * Flags each result spot by whether any notification exists for it, highlights the flagged
     * spots, refreshes the list and hands the result places to the near-place searcher. Nothing
     * happens when there are no result places.
     */
    public void updatedAnnotations(final List<Notification> notificationList) {
        Log.v(TAG, "updatedAnnotations");
        NaviResultPlaces resultPlaces = navigator.getResultPlaces();
        if (resultPlaces.size() > 0) {
            final ArrayList<Place> notifiedPlaces = new ArrayList<Place>();

            ArrayList<String> spotIds = new ArrayList<String>();
            for (Place p : resultPlaces) {
                if (p instanceof Spot) {
                    spotIds.add(((Spot)p).getSpotId());
                }
            }

            List<Notification> notifies = new Notification().findAllBySpotIds(spotIds);
            // The list is reused: after the lookup it is refilled with the distinct, non-empty
            // spot ids that have notifications. For example, notifications for C, C and A give [C,
            // A]. Results A, B and C then flag A and C as true and B as false.
            spotIds.clear();
            if (notifies != null) {
                for (Notification n : notifies) {
                    String spotId = n.getSpotId();
                    if (!TextUtils.isEmpty(spotId)) {
                        if (!spotIds.contains(spotId)) {
                            spotIds.add(spotId);
                        }
                    }
                }
            }

            for (Place p : resultPlaces) {
                if (p instanceof Spot) {
                    if (spotIds.contains(((Spot)p).getSpotId())) {
                        notifiedPlaces.add(p);
                        p.setNotificationCache(true);
                    } else {
                        p.setNotificationCache(false);
                    }
                }
            }

            runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mapOverlay.changeHilightIcon(notifiedPlaces);
                        updateNotifications();

                        naviController.refreshListLayout();
                    }
                });

            // This runs on the calling thread right away, so it may happen before the posted UI
            // refresh.
            nearPlaceSearcher.changePlaces(resultPlaces);
        }
    }

    public void updateNotifications() {
      // Acts only while an overview shows a place. The notification lookup runs on a new thread,
      // and the toast is updated on the UI thread.
      if (naviController.isOverviewShowing()) {
          final Place focusedPlace = naviController.getOverviewPlace();

          if (focusedPlace != null) {

              new Thread(new Runnable() {
                      public void run() {
                          final List<Notification> notifies = focusedPlace.getNotification(null, null);

                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {

                                  if (notifies != null) {

                                      // Tapping the toast opens the notifications and hides the
                                      // toast. A null lookup result instead resets the toast's
                                      // last near-place marker.
                                      mapToast.notifyHasNotification(focusedPlace, notifies, new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              showNotification(notifies);
                                              mapToast.hideNotify();
                                          }
                                      });
                                  } else {
                                      mapToast.resetLastPlaceForNearMessage();
                                  }
                              }
                          });
                      }
                  }).start();
          }
      }
    }

    protected  void popUpNotifications(List<String> spotIds) {
        Log.v(TAG, "pop up notifications :" + spotIds.size());
        // Loads location notifications for the given spots. Only those never popped up are kept,
        // and each is stamped and saved at once, so it pops only one time. For example, three
        // results with one already stamped leave two, which leads to the dialog.
        List<Notification> results = new Notification().findAllByTargetIds("location", null, null, spotIds);

        ArrayList<Notification> notifiesList = new ArrayList<Notification>();
        
        if (results != null) {
            for (Notification notify : results) {

                if (notify.getPopupedAt() == null) {
                    notifiesList.add(notify);
                    notify.setPopupedAt(new Date());
                    notify.save();

                }
            }
        }

        if (notifiesList.size() == 0) {
            return;
        }
        // A single notification whose action is a popup image, music or movie runs directly on the
        // UI thread and is marked read. Several notifications, or any other action, go to the
        // dialog.
        if(notifiesList.size() == 1) {
            final Notification n = notifiesList.get(0);
            Action action = null;
            try {
                action = Action.parse(n.getAction());
            } catch (JSONException e) {
                // A parse failure leaves the action null, so the notification falls through to the
                // dialog.
                e.printStackTrace();
            }
            if (action != null
                && (action.getName() ==  Action.Name.PopupImage 
                    || action.getName() ==  Action.Name.PlayMusic
                    || action.getName() ==  Action.Name.PlayMovie)
                ) {
        
                runOnUiThread(new Runnable() {
                        public void run() {
                            doAction(n.getAction());
                            n.setReadedAt(new Date());
                            n.save();
                        }
                    });
                return;
            }
        }
        final List<Notification> nList = notifiesList;
        runOnUiThread(new Runnable() {
                public void run() {
                    String msgStr = getResources().getString(R.string.notification_location);

                    View.OnClickListener okListener
                        = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showNotification(nList);
                                }
                            };
                    // No cancel listener is given; OK opens the notifications that were just
                    // stamped.
                    new Message(FloorNaviActivity.this).showOkCancel(msgStr, okListener, null);
                }
            });
    }

    public void doAction(String actionStr) {
        Log.v(TAG, "doAction");
        Action act = null;
        try {
            // Parse errors are logged and the action is skipped. The action receives this activity
            // and an argument array holding null and the ActivityController.
            act = Action.parse(actionStr);
        } catch (Exception e) {
            Log.e(TAG, "json parse error", e);
            return;
        }
        act.doAction(this, new Object[] {null, ac});
    }

    public void setActionView(PopupView v) {
        this.actionView = v;
    }

    protected void showNotification(List<Notification> notifies) {
        // An empty or null list does nothing. One notification runs its action and is saved as
        // read. Several are reduced to their distinct spot ids, and all notifications for those
        // spots, with no target filter, are shown in the list view.
        if (notifies == null || notifies.size() == 0) {
            return;
        }
        if (notifies.size() != 1) {
            ArrayList<String> spotIds = new ArrayList<String>();

            for (Notification n : notifies) {
                String spotId = n.getSpotId();
                if (!TextUtils.isEmpty(spotId)) {
                    if (!spotIds.contains(spotId)) {
                        spotIds.add(spotId);
                    }
                }
            }
            List<Notification> results = new Notification().findAllByTargetIds(null, null, null, spotIds);

            showNotificationView(results);

            return;
        }

        Notification n = notifies.get(0);
        doAction(n.getAction());
        n.setReadedAt(new Date());
        n.save();
    }

    public void showNotificationView() {    
        // A null list is passed on; NotificationView decides what to show for it.
        showNotificationView(null);
    }

    protected void showNotificationView(List<Notification> notifiList) {        
        // Each call builds a new view and attaches it to the holder when one exists, then fonts
        // are applied and it is shown.
        notificationView = new NotificationView(this, notifiList);
        if (notificationHolder != null) {
            notificationHolder.addView(notificationView);
        }

        FontUtil.setFont2TextView(notificationView);
        notificationView.show();
    }


    protected void hideNotificationView() {
        // After hiding, the balloon is refreshed and the view detached. Clearing the field lets
        // the back key move on to the next layer.
        if (notificationView != null) {
            notificationView.hide();
            naviController.refreshNotificationBalloon();
            if (notificationHolder != null) {
                notificationHolder.removeView(notificationView);
            }
        notificationView = null;
        }
    }

    /**
     * showMenu. If this activity is before layer, do backfroward. 
     */
    public void showMenu() {
        FloorNaviIntent fi = new FloorNaviIntent(currentIntent);

        // If the previous layer is not marked for deletion and this screen was opened from the
        // menu, the stack unwinds back to it. Otherwise the current state is captured and a new
        // menu is opened.
        if (!ac.isDelete(ac.getMylayer()-1) && fi.cameFromMenu()) {
            // Came from the menu: go back to it instead of opening a new one.
            ac.doDelete(this);
        } else {
            NaviStates.SavedNaviStates naviStates = navigator.createSavedNaviStates();
        
            Intent intent = MenuIntent.createForFloorNavi(
                this,
                navigator.getDbPath(),
                navigator.getSiteId(),
                naviStates.areaId,
                navigator.getPath(),
                naviStates,
                naviController.isListLayoutShowing()
                );
            // The controller travels with the intent so the menu can report layer deletions back
            // through onActivityResult.
            ac.setInstanceToIntent(intent);

            startActivityForResult(intent, REQUEST_MENU);

            // The button stays disabled until onActivityResult re-enables it, which blocks opening
            // a second menu.
            naviController.setMenuButtonEnabled(false);
        }
    }

    public void openSpotDetail(Spot spot) {
        // Opens only when the navigation message allows it. The detail URL gets
        // enable_globalmap=false added to its parameters.
        if (naviMessage.isEnableShowing()) {
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("enable_globalmap", "false");
            String url = spot.getDetailUrlWithParams(params);
            openWebBrowser(spot, url);
        }
    }

    public void openSpotNearDetail(Spot spot) {
        if (naviMessage.isEnableShowing()) {
            throw new RuntimeException("unsupported");
        }
    }

    public void openWebBrowser(Spot spot, String url) {
        // The spot's site and spot ids go with the URL. The controller is attached so the web
        // screen can unwind layers, and the slide-left animation mirrors finish's slide-right.
        Intent intent = WebActivity.createIntent(this, url, spot.getSiteId(), spot.getSpotId(), null);
        ac.setInstanceToIntent(intent);
        startActivityForResult(intent, REQUEST_WEB);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
