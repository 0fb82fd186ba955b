/*
 * Removes the navi path directory through FileUtils and then reports completion with no error;
 * cancel has no effect.
 */
package com.zalsavel.pochi.floornavi.loading;

import com.zalsavel.util.FileUtils;

import java.io.File;

public class RemoveNaviPathProcess extends LoadingProcess {

	private File naviPath;
	
	public RemoveNaviPathProcess(ProcessingListener listener, File naviPath) {
		super(listener);
		this.naviPath = naviPath;
	}

	@Override
	public void process() {
		FileUtils.removeDirectory(naviPath);
		listener.onProcessed(this, null);
	}

	@Override
	public void cancel() {}
}
