package jp.co.prinera.fooop.connect.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost (which keeps its own list of tabs and starts no tab
 * content) with nothing: the real TabHost code runs, so a tab's Intent content starts its child
 * activity through the LocalActivityManager. Given in robolectric.properties (shadows=...).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
