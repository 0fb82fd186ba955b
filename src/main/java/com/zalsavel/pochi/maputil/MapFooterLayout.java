/*
 * Holds the slide layouts that make up the map footer and moves them together: show() and hide()
 * each send every non-null layout to its own fixed dip target. For each layout the x target is the
 * same in both methods and only the y target changes. Any layout may be null and is then skipped.
 */
package com.zalsavel.pochi.maputil;

import com.zalsavel.widget.SlideContentLayout;

/**
 * マップのフッター部分を表すクラス
 */
public class MapFooterLayout {
    protected SlideContentLayout controlButtonsLayout;
    protected SlideContentLayout quicikMenuButtonsLayout;
    protected SlideContentLayout remainControlLayout;
    protected SlideContentLayout dogLayout;
    protected SlideContentLayout dogLegsLayout;
    
    public MapFooterLayout(SlideContentLayout controlButtonsLayout,
            SlideContentLayout quicikMenuButtonsLayout,
            SlideContentLayout remainControlLayout,
            SlideContentLayout dogLayout,
            SlideContentLayout dogLegsLayout) {
        // Arguments are stored as given, nulls included; show and hide check each one.
        this.controlButtonsLayout    = controlButtonsLayout;
        this.quicikMenuButtonsLayout = quicikMenuButtonsLayout;
        this.remainControlLayout     = remainControlLayout;
        this.dogLayout               = dogLayout;
        this.dogLegsLayout           = dogLegsLayout;
    }
    
    /**
     * フッター部分を表示する.
     */
    public void show() {
        // Targets are dip values passed unchanged; for example, controlButtonsLayout goes to (-40,
        // 35) on show and back to (-40, -71) on hide.
        if (controlButtonsLayout != null)
            controlButtonsLayout.scrollSmoothlyByDipTo(-40, 35);
        if (quicikMenuButtonsLayout != null)
            quicikMenuButtonsLayout.scrollSmoothlyByDipTo(0, 85);
        if (remainControlLayout != null)
            remainControlLayout.scrollSmoothlyByDipTo(0, 70);
        if (dogLayout != null)
            dogLayout.scrollSmoothlyByDipTo(0, 70);
        if (dogLegsLayout != null)
            dogLegsLayout.scrollSmoothlyByDipTo(0, 109);
    }
    
    /**
     * フッター部分を隠す.
     */
    public void hide() {
        // Uses the same x target per layout as show(); dogLegsLayout returns to (0, 0).
        if (controlButtonsLayout != null)
            controlButtonsLayout.scrollSmoothlyByDipTo(-40, -71);
        if (quicikMenuButtonsLayout != null)
            quicikMenuButtonsLayout.scrollSmoothlyByDipTo(0, -21);
        if (remainControlLayout != null)
            remainControlLayout.scrollSmoothlyByDipTo(0, -41);
        if (dogLayout != null)
            dogLayout.scrollSmoothlyByDipTo(0, -40);
        if (dogLegsLayout != null)
            dogLegsLayout.scrollSmoothlyByDipTo(0, 0);
    }


}
