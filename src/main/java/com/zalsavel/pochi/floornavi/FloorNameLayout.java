/*
 * A fading overlay that shows an area's floor and name on a button, then hides itself after a
 * pause. setArea fills in the text. show fades the layout in if it is not already visible and
 * restarts a two-second timer that calls fadeout, so repeated calls keep it on screen until two
 * seconds after the last call.
 */
package com.zalsavel.pochi.floornavi;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.widget.FadeLayout;

public class FloorNameLayout extends FadeLayout {

    /**
     * Members
     */
    private Context context;

    /**
     * Life Cycle
     */
    public FloorNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Methods
     */

    // =============================
    // ===== Layout =====
    // =============================
    public void setArea(Area area) {
        // Looks up the button among this layout's children, so those children must already be
        // inflated.
        Button floorname = (Button) findViewById(R.id.floorname_floorname);
        floorname.setText(area.getFloor() + context.getString(R.string.map_middle_string) + area.getName());
    }

    // =============================
    // ===== Animation =====
    // =============================
    private Handler handler = new Handler();
    private Runnable fadeoutRunner = new Runnable() {
        @Override
        public void run() {
            fadeout();
        }
    };

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            fadein();
        }
        // Restart the delay before the floor name fades out again
        handler.removeCallbacks(fadeoutRunner);
        // The delay is in milliseconds, and the earlier removal leaves at most one fadeout
        // pending.
        handler.postDelayed(fadeoutRunner, 2000);
    }
}
