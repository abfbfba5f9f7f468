/*
 * Stand-in for the maker's update-check service, whose server can't be had here.
 * It asks no server and never offers an update.
 */
package cn.solrelin.checkversion;

import android.app.Activity;

public class CheckVersion {

	public CheckVersion(Activity activity) {
	}

	public void Check() {
	}
}
