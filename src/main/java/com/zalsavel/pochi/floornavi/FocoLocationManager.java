/*
 * Extends NaviLocationManager to report the current floor and map point from the last location. It
 * also starts location updates on a background thread, first showing a prompt to enable Wi-Fi when
 * needShowMessage is set. getCurrentPosition builds on getCurrentArea: the FocoBuildingMap
 * singleton resolves the area for getLastLocation, then that area converts latitude and longitude
 * to a point. start increments startCount under the instance lock, so only the thread of the most
 * recent start call registers the listener.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.graphics.Point;
import android.util.Pair;
import android.view.View;

import com.zalsavel.pochi.FocoMessage;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.util.WiFiSettingsUtils;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;

public class FocoLocationManager extends NaviLocationManager {

    public FocoLocationManager(Activity activity) {
        super(activity);
        // Lost-check duration and failure threshold come from FocoAppDefs and are applied at
        // construction.
        setLostCheckParams(FocoAppDefs.lostCheckDuration, FocoAppDefs.lostFailThreshold);
    }

    public Area getCurrentArea() {
        FocoBuildingMap pochiMap = FocoBuildingMap.getInstance();
        return pochiMap.getAreaByLocation(getLastLocation());
    }

    public Pair<Point, Area> getCurrentPosition() {
        Area area = getCurrentArea();
        // Returns null when no area matches the last location. Callers must handle a null pair, as
        // the overlay's updateHerePos does.
        if (area == null) return null;

        Location.Coordinate coord = getLastLocation().getCoordinate();
        Point pt = area.locationToPoint(coord.getLatitude(), coord.getLongitude());

        return new Pair<Point, Area>(pt, area);
    }

    @Override
    public void start() {
        if (needShowMessage) {
            // Wi-Fiの有効化を促すメッセージを表示
            needShowMessage = false;
            FocoMessage focoMessage = new FocoMessage(activity);
            View.OnClickListener onClickListenerPositive = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WiFiSettingsUtils wifiUtils = new WiFiSettingsUtils(activity);
                    wifiUtils.openSettings(activity);
                }
            };
            // 設定画面へ移動
            String commandPositive = activity.getString(R.string.kCaption_Settings);
            String commandNegative = activity.getString(R.string.kCaption_Cancel);
            focoMessage.show(activity.getString(R.string.message_enable_wifi),
                    commandPositive, onClickListenerPositive, commandNegative, null);
        }

        final int startId;
        // Example: two quick start calls give ids 1 and 2. If the first thread runs after the
        // second call, 1 != 2, so it returns and only one registration happens. Both blocks lock
        // the same object, so reading and bumping startCount never interleave.
        synchronized (this) { startId = ++startCount; }
        (new Thread(new Runnable() {
            public void run() {
                synchronized (FocoLocationManager.this) {
                    if (startId != startCount) { return; }
                    locationManager.setLocationListener(locationListener);
                    startUpdatingLocation();
                }
            }
        })).start();
    }
}
