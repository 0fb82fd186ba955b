/*
 * Extracts a zip archive into a target directory as a LoadingProcess, forwarding size progress
 * from ZipUtils to the process listener. By default the target directory is deleted first; the
 * four-argument constructor can keep its existing content. Success reports null through
 * onProcessed, and any exception reports FailedToLoadFloorMap.
 */
package com.zalsavel.pochi.floornavi.loading;

import com.zalsavel.pochi.AppException;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.ZipUtils;

import java.io.File;

public class UnzipProcess extends LoadingProcess {
	
	private static final String TAG = "UnzipProcess";
	private File zipPath;
	private File unzipPath;
	private ZipUtils unzipper = null;
	private boolean shouldRemoveUnzipPath;

	public UnzipProcess(ProcessingListener listener, File zipPath, File unzipPath) {
		super(listener);
		this.zipPath = zipPath;
		this.unzipPath = unzipPath;
		this.shouldRemoveUnzipPath = true;
	}
	
	public UnzipProcess(ProcessingListener listener, File zipPath, File unzipPath, boolean removeUnzipPath) {
		super(listener);
		this.zipPath = zipPath;
		this.unzipPath = unzipPath;
		this.shouldRemoveUnzipPath = removeUnzipPath;
	}
	
	@Override
	public void process() {
		try {
			if (shouldRemoveUnzipPath) { FileUtils.removeDirectory(unzipPath); }
			// Creates the target, which is needed again right after removal.
			if (!unzipPath.exists()) { unzipPath.mkdirs(); }
			unzipper = new ZipUtils();
			unzipper.setOnDecodingListener(new ZipUtils.OnDecodingListener() {
				public void onDecoding(ZipUtils decoder, long decodedSize, long totalSize) {
					// Passes both sizes through unchanged, tagged with this process as the source.
					UnzipProcess.this.listener.onProcessing(UnzipProcess.this, decodedSize, totalSize);
				}
			});
			unzipper.unzip(zipPath.getPath(), unzipPath.getPath());
			listener.onProcessed(this, null);
		} catch (Exception ex) {
			Log.w(TAG, "failed to unzip", ex);
			AppException e = new AppException(AppException.Code.FailedToLoadFloorMap);
			listener.onProcessed(this, e);
		}
	}

	@Override
	public void cancel() {
		if (unzipper != null) {
			// unzipper is only set inside process, so a cancel before that does nothing.
			unzipper.cancel();
			unzipper = null;
		}
	}

}
