/*
 * Shows the app's version name and a credit text in a layout placed inside the global-menu screen,
 * and sets up two buttons: one opens the terms-of-use screen and one opens the how-to-use
 * walkthrough. Each button tap also writes an "about_app" usage log entry. The static version
 * lookup can be used without an instance of this screen.
 */
package jp.co.prinera.fooop.connect.help.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavel.util.Log;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.WelComeActivity;
import jp.co.prinera.fooop.connect.globalmenu.activity.GlobalMenuActivity;
import jp.co.prinera.fooop.connect.init.activity.TouAgreementActivity;
import jp.co.prinera.fooop.connect.log.LogManager;

/**
 * アプリの説明（バージョン、クレジット、規約、使い方）を表示するActivity.
 */
public class AppDescriptionActivity extends GlobalMenuActivity {

    private static final String TAG = AppDescriptionActivity.class.getSimpleName();

    /**
     * インテントを作成する.
     *
     * @param context コンテキスト
     * @return 作成したインテント
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AppDescriptionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreat()");
        super.onCreate(savedInstanceState);
        setUpdateCheckerEnabled(false);
        inflateContentView(R.layout.app_description);

        setTitleGlobalMenuButton();
        setTitleMachiTweetButton();
        setTitleMyCodeButton();
        showTitleLogo();

        // Runs after inflateContentView because setupViews finds its views by id in that layout.
        setupViews();
    }

    /**
     * Reads versionName from the PackageManager entry for this app's own package. It returns an
     * empty string when that name is null or empty, or when the lookup throws, so callers can pass
     * the result straight to a TextView.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
            if (version != null && version.length() > 0) {
                return version;
            } else {
                version = "";
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed. At this point version still holds its
            // initial empty value, so that value is returned.
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    private void setupViews() {
        TextView version = (TextView) findViewById(R.id.version);
        version.setText(AppDescriptionActivity.getAppVersionName(this));

        TextView credit = (TextView) findViewById(R.id.credit);
        credit.setText(getString(R.string.help_desc));

        // ご利用規約
        Button agreeBtn = (Button) findViewById(R.id.agreement_button);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms screen is started before the log entry is written. The help button
                // below writes its log entry first.
                startActivity(TouAgreementActivity.createIntent(AppDescriptionActivity.this, true));
                LogManager.getInstance().write("about_app", "touch_tou", null);
            }
        });
        // fooop connectの使い方
        Button helpBtn = (Button) findViewById(R.id.help_button);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.getInstance().write("about_app", "touch_help", null);
                Intent i = WelComeActivity.createIntent(AppDescriptionActivity.this);
                // The BTN_TYPE extra is put on the walkthrough intent before it is started.
                i.putExtra("BTN_TYPE", 1);
                startActivity(i);
            }
        });
    }
}
