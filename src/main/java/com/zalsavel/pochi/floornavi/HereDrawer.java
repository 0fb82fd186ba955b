/*
 * Draws the current-position marker and swaps its idle image between a standing and a running
 * drawable, each with its own pivot, over one shadow. setIconType picks the pair by enum ordinal
 * and applies it only when the type changes.
 */
package com.zalsavel.pochi.floornavi;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zalsavel.pochi.R;

public class HereDrawer extends AnimationDrawer {
    public enum IconType {
        Running,
        Standing
    }

    private static class IdleDrawable {
        public Drawable drawable;
        public PointF pivot;
    }

    private IdleDrawable[] idleDrawables;
    private IconType iconType;


    public HereDrawer(View parentView) {
        super(parentView);

        // Indexed by IconType ordinal, so each entry lines up with one of the two enum constants.
        // A new constant would need another entry here.
        idleDrawables = new IdleDrawable[]{
                new IdleDrawable(),
                new IdleDrawable()
        };

        Resources res = parentView.getContext().getResources();

        idleDrawables[IconType.Standing.ordinal()].drawable = res.getDrawable(R.drawable.here_standing);
        idleDrawables[IconType.Standing.ordinal()].pivot = new PointF(0.47273f, 0.88636f);

        idleDrawables[IconType.Running.ordinal()].drawable = res.getDrawable(R.drawable.here_running);
        idleDrawables[IconType.Running.ordinal()].pivot = new PointF(0.47619f, 0.95f);

        setShadowDrawable(res.getDrawable(R.drawable.map_icon_genzaichi_shadow));
        setShadowPivot(0.5f, 0.5f);

        start();

        // Force update
        iconType = null;
    }

    public void setIconType(IconType iconType) {
        // A null argument throws here. Repeating the current type returns early without touching
        // the drawable.
        if (iconType.equals(this.iconType)) {
            return;
        }
        this.iconType = iconType;
        setIdleDrawable(idleDrawables[iconType.ordinal()].drawable);
        setIdlePivot(idleDrawables[iconType.ordinal()].pivot.x, idleDrawables[iconType.ordinal()].pivot.y);
    }
}
