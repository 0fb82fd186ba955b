/*
 * Holds an application version as a fixed six-character string made of three two-digit parts. The
 * string is either built from the installed package's version name by current() or passed in
 * directly. It is then compared as text or turned back into dotted form. Every part is padded or
 * cut to two characters, so plain string comparison orders versions numerically: "010210" sorts
 * after "010209".
 */
package jp.co.prinera.fooop.connect.base.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalsavel.pochi.FocoApp;

public class AppVersion implements Comparable<AppVersion> {
  private String mStrVersion;

  public AppVersion() {
  }

  public AppVersion(String version) {
    parse(version);
  }

  public static AppVersion current() {
    Context context = FocoApp.getContext();
    if (context == null)
      return null;
    String versionName = null;
    try {
      versionName = context.getPackageManager().getPackageInfo(
          context.getApplicationInfo().packageName, PackageManager.GET_META_DATA).versionName;
    } catch (Exception e) {
      return null;
    }
    String[] items = TextUtils.split(versionName, "\\.");
    if (items.length < 3)
      return null;
    // Normalize each component to exactly two digits (zero-padded or truncated).
    for (int i = 0; i < items.length; ++i) {
      if (items[i].length() < 2) {
        int len = 2 - items[i].length();
        StringBuffer s = new StringBuffer();
        for (int j = 0; j < len; ++j)
          s.append("0");
        s.append(items[i]);
        items[i] = s.toString();
      } else if (items[i].length() > 2) {
        items[i] = items[i].substring(0, 2);
      }
    }
    String versionString = new StringBuilder(items[0]).append(items[1]).append(items[2]).toString();
    return new AppVersion(versionString);
  }

  public void parse(String version) {
    if (version.length() != 6)
      throw new RuntimeException("Version string length must be 6");
    mStrVersion = version;
  }

  @Override
  public int compareTo(AppVersion other) {
    return mStrVersion.compareTo(other.mStrVersion);
  }

  /**
   * Drops one leading zero from each part, so "010210" becomes "1.2.10" and a part "00" becomes
   * "0".
   */
  public String toHumanString() {
    if (mStrVersion == null || mStrVersion.length() < 6)
      return null;
    String vers[] = new String[3];
    for (int i = 0; i < vers.length; ++i) {
      vers[i] = mStrVersion.substring(i * 2, i * 2 + 2);
      if (vers[i].charAt(0) == '0') {
        vers[i] = vers[i].substring(1);
      }
    }
    return TextUtils.join(".", vers);
  }

  @Override
  public String toString() {
    return mStrVersion;
  }

}
