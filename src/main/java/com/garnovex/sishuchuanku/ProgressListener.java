/*
 * Base listener whose onProgress does nothing; subclasses override it to receive
 * CountingOutputStream's running byte total.
 */
package com.garnovex.sishuchuanku;

public class ProgressListener {
	public void onProgress(int uploadCount) {
	};
}
