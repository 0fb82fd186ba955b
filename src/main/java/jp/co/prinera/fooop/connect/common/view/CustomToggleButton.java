/*
 * A ToggleButton whose checked state can be frozen against user clicks. A flag comes from the
 * unprefixed XML attribute "toggleEnabled", defaulting to true, or from the setter at runtime.
 * Only toggle(), which the button calls on click, checks the flag, so setChecked still changes the
 * state.
 */
package jp.co.prinera.fooop.connect.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class CustomToggleButton extends ToggleButton {
    private static String TOGGLE_ENABLED = "toggleEnabled";
    private boolean toggleEnabled;

    public CustomToggleButton(Context context) {
        super(context);
        initCustomToggleButton(context, null);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomToggleButton(context, attrs);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomToggleButton(context, attrs);
    }

    private void initCustomToggleButton(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The attribute is looked up with a null namespace, so it must be written without a
            // prefix in layout XML.
            this.toggleEnabled = attrs.getAttributeBooleanValue(null, TOGGLE_ENABLED, true);
        } else {
            this.toggleEnabled = true;
        }
    }

    public void setToggleEnabled(Boolean toggleEnabled) {
        this.toggleEnabled = toggleEnabled;
    }

    public boolean isToggleEnabled() {
        return toggleEnabled;
    }

    @Override
    public void toggle() {
        if (toggleEnabled) {
            super.toggle();
        }
    }
}
