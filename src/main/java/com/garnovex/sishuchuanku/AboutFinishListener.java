/*
 * Click listener that closes the AboutActivity passed to its constructor by calling finish on
 * every click.
 */
package com.garnovex.sishuchuanku;

import android.view.View;

final class AboutFinishListener implements View.OnClickListener {
	private AboutActivity aboutActivity;
	
	AboutFinishListener(AboutActivity aboutActivity) {
		this.aboutActivity = aboutActivity;
	}
	
	public final void onClick(View v) {
		aboutActivity.finish();
	}
}
