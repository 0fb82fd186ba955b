/*
 * Rebuilds the building map and records the current default locale, reporting progress 0 and then
 * 9 of 10 before completing without error; all work runs synchronously inside process, so cancel
 * has nothing to stop.
 */
package jp.co.prinera.fooop.connect.init.process;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.FocoBuildingMap;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;

import java.util.Locale;

public class ConstructBuildingMapProcess extends LoadingProcess {
    public ConstructBuildingMapProcess(ProcessingListener listener) {
        super(listener);
    }

    @Override
    public void process() {
        listener.onProcessing(this, 0, 10);
        localizeBuildingMap();
        listener.onProcessing(this, 9, 10);
        FocoAppPrefs.setLocale(Locale.getDefault());
        listener.onProcessed(this, null);
    }

    @Override
    public void cancel() {
        // NOP
    }

    private void localizeBuildingMap() {
        FocoBuildingMap.initialize();
    }
}
