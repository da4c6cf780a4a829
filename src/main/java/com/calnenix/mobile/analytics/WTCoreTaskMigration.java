package com.calnenix.mobile.analytics;

import android.content.Context;

import java.io.File;

/**
 * Task that deletes the event files and shared preferences files
 * left behind by previous versions of the analytics sdk.
 *
 */
class WTCoreTaskMigration extends WTTask<Void>  {

	final Context context;

	protected WTCoreTaskMigration(WTDataCollector collector) {
		context = collector.getContext();
	}

	@Override
	protected Void runTask() {			

		deleteEventFiles();
		deleteSharedPrefs();
		return null;
	}

	/**
	 * Delete all events files that might have queued in the past
	 */
	private void deleteEventFiles(){
		try {
			rmDir(context.getDir("WTEvents", Context.MODE_PRIVATE));
		} catch (Exception e) {
			WTCoreLog.e("Exception while deleting previous event files: " + e.getMessage());
		}
	}
	
	/**
	 * Delete any and all sharedprefs files that may exist in previous versions
	 */
	private void deleteSharedPrefs(){
		String[] prefFiles = {"CALNENIX_STATE_VARIABLES","CalnenixPrefFile","CALNENIX_SETTINGS","CalnenixConfig","CalnenixMeta"};
		for (String sharedPrefKey : prefFiles) {		
			try {
				// The shared preferences path is built by hand from the package name instead of
				// asking the Context for it.
				File prefFile = new File("/data/data/"+this.context.getPackageName()+"/shared_prefs/"+sharedPrefKey+".xml");
				if (prefFile.exists()) {
					prefFile.delete();
				}
			} catch (Exception e) {
				WTCoreLog.e("Exception while deleting previous shared preferences: " + e.getMessage());
			}
		}
	}

	private void rmDir(File dir) {
		if (dir != null) {
			if (dir.isDirectory()) {
				// listFiles can return null, for example on an I/O error. The resulting exception
				// is caught in deleteEventFiles, which stops the rest of the deletion.
				for (File child : dir.listFiles()) {
					rmDir(child);
				}
			}
			// Children are removed first because File.delete fails on a directory that is not
			// empty.
			dir.delete();
		}		
	}
}
