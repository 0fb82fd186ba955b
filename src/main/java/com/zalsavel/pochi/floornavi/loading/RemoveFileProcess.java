/*
 * Deletes a single file or a whole directory tree, then reports completion with no error; cancel
 * has no effect.
 */
package com.zalsavel.pochi.floornavi.loading;

import com.zalsavel.util.FileUtils;

import java.io.File;

public class RemoveFileProcess extends LoadingProcess {
	private File file;

	public RemoveFileProcess(ProcessingListener listener, File file) {
		super(listener);
		this.file = file;
	}

	@Override
	public void process() {
		// Directories go through FileUtils.removeDirectory, because File.delete alone does not
		// remove a directory that has contents.
		if (file.isDirectory()) {
			FileUtils.removeDirectory(file);
		} else {
			file.delete();
		}
		listener.onProcessed(this, null);
	}

	@Override
	public void cancel() {}

}
