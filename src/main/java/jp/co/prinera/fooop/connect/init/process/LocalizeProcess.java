/*
 * Loading step that copies the site's floor navi data into the main database, localizes that
 * database, rebuilds the building map and records the current locale. The steps run synchronously
 * inside process in that order, with progress 0, 2, 7 and 9 of 10 reported between them, so cancel
 * has nothing to stop.
 */
package jp.co.prinera.fooop.connect.init.process;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;
import com.zalsavel.pochi.floornavi.models.FloorNavi;
import com.zalsavel.pochi.floornavi.models.Localizer;
import com.zalsavel.util.Log;

import java.util.Locale;

public class LocalizeProcess extends LoadingProcess {
    private static final String TAG = LocalizeProcess.class.getSimpleName();

    private String siteId;

    public LocalizeProcess(ProcessingListener listener, String siteId) {
        super(listener);
        this.siteId = siteId;
    }

    @Override
    public void process() {
        listener.onProcessing(this, 0, 10);
        loadDatabase();
        listener.onProcessing(this, 2, 10);
        localizeDatabase();
        listener.onProcessing(this, 7, 10);
        localizeBuildingMap();
        listener.onProcessing(this, 9, 10);
        FocoAppPrefs.setLocale(Locale.getDefault());
        listener.onProcessed(this, null);
    }

    @Override
    public void cancel() {
        // NOP
    }

    private void loadDatabase() {
        Log.i(TAG, "loadDatabase");

        String dbPath = FocoAppDir.getDbPath();
        FloorNavi.exportToMainDb(dbPath, siteId);
    }

    private void localizeDatabase() {
        Log.i(TAG, "localizeDatabase");

        String lang = Locale.getDefault().getLanguage();
        // Only Japanese, Chinese and Korean keep their own language; any other, such as French,
        // falls back to English.
        if(!Locale.JAPANESE.getLanguage().equals(lang)
                && !Locale.CHINESE.getLanguage().equals(lang)
                && !Locale.KOREAN.getLanguage().equals(lang)) {
            lang = Locale.ENGLISH.getLanguage();
        }

        String dbPath = FocoAppDir.getDbPath();

        // The language code gets a trailing underscore, so Korean becomes "ko_" and French ends up
        // as "en_".
        Localizer.updateDb(dbPath, new StringBuilder().append(lang).append("_").toString());
    }

    private void localizeBuildingMap() {
        FocoBuildingMap.initialize();
    }
}
