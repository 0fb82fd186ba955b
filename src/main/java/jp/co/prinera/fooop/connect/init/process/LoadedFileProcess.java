/*
 * Records that floor navi data for a URL has been loaded by writing the URL into a file named
 * "loaded" in the given directory, and stores the last-updated time in preferences. alreadyLoaded
 * and clearLoaded read and delete that same marker, so they must be given the directory process
 * wrote to. Any exception while writing or saving is reported as FailedToLoadFloorMap.
 */
package jp.co.prinera.fooop.connect.init.process;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.loading.LoadingProcess;
import com.zalsavel.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class LoadedFileProcess extends LoadingProcess {
    ////////////////////////////////////////////////////////////////////////////////
    // fields
    ////////////////////////////////////////////////////////////////////////////////
    private File dir;
    private String url;
    private Long updatedAt;

    public LoadedFileProcess(ProcessingListener listener, File dir, String url, Long updatedAt) {
        super( listener);
        this.dir            = dir;
        this.url            = url;
        this.updatedAt      = updatedAt;
    }

    @Override
    public void process() {
        listener.onProcessing( this, 0, 1);

        BufferedWriter fout = null;
        try {
            // With a null directory or URL no marker is written, yet the step still reports
            // success.
            if( null != dir && null != url) {
                fout = new BufferedWriter(
                        new FileWriter( getLoadedFile( dir)));
                fout.write( url);
                fout.close();
            }

            // A null timestamp leaves the stored value unchanged.
            if(null != updatedAt) {
                FocoAppPrefs.setFloornaviLastUpdatedAt(updatedAt);
            }
            listener.onProcessed( this, null);
        } catch(Exception e) {
            listener.onProcessed(this, new AppException(AppException.Code.FailedToLoadFloorMap, e));
        } finally {
            if( null != fout) {
                // Closing here releases the writer if writing or flushing failed; a writer that
                // is already closed is left as it is.
                try { fout.close();		} catch(Exception e) {}
            }
        }
    }

    @Override
    public void cancel() {
    }

    public static boolean alreadyLoaded( File dir, String url) {
        boolean ret = false;
        File loadedFile = getLoadedFile( dir);
        if( loadedFile.exists()) {
            try {
                String content = FileUtils.readFile( loadedFile);
                // Counts as loaded when the file content starts with the URL: url "abc" matches
                // content "abcd" but not "xabc"; a missing file or a read error gives false.
                if(0 == content.indexOf( url)) {
                    ret = true;
                }
            } catch(Exception e) {}
        }
        return ret;
    }

    public static void clearLoaded(File dir) {
        File loadedFile = getLoadedFile( dir);
        // The result of delete is not checked, so a marker that does not exist causes no error.
        loadedFile.delete();
    }

    private static File getLoadedFile( File dir) {
        return new File( dir, "loaded");
    }
}
