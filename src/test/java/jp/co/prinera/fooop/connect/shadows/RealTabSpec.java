package jp.co.prinera.fooop.connect.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's ShadowTabSpec with nothing, so the real TabSpec builds the indicator and
 * content strategies the real TabHost uses (see {@link RealTabHost}).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
