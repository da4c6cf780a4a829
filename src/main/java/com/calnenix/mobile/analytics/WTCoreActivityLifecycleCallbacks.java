/*
 * Forwards activity lifecycle events to WTDataCollector as automatic start, resume, pause and end
 * records, but skips them while an activity is torn down and rebuilt for a configuration change.
 * One flag carries that state for every activity reported to this instance. onActivityPaused and
 * onActivitySaveInstanceState set it from isChangingConfigurations, the saved Bundle carries it
 * into the new instance's onActivityCreated, and onActivityDestroyed clears it. On a rotation,
 * pause sets the flag true and skips, stop skips, and destroy clears it. Create then restores true
 * from the Bundle, so start and resume also skip.
 */
package com.calnenix.mobile.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class WTCoreActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * True while the current activity is being recreated for a configuration change; held per
	 * callback instance, not per activity.
	 */
	private boolean isConfigurationChanged = false;
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if(savedInstanceState != null){
			// Reads back the value written under the same key in onActivitySaveInstanceState, so
			// the recreated activity keeps skipping start and resume.
			isConfigurationChanged = savedInstanceState.getBoolean("isConfigurationChanged");
			WTCoreLog.d(TAG + " .onActivityCreated retreived isConfigurationChanged: "+isConfigurationChanged);
		}else{
			// A launch with no saved state is never a recreation, so recording resumes.
			isConfigurationChanged = false;
		}
		WTCoreLog.d(TAG + " .onActivityCreated("+activity.getClass().getSimpleName()+"), isConfigurationChanged: "+isConfigurationChanged);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		WTCoreLog.d(TAG + " .onActivityStarted("+activity.getClass().getSimpleName()+"), isConfigurationChanged: "+isConfigurationChanged);
		
		//No configuration change
		if(!isConfigurationChanged){
			// Runs only when the activity is not coming back from a configuration change, so a
			// rotation does not log a second start.
			WTDataCollector.getInstance().onActivityStart(activity.getClass().getSimpleName(), null, true);
		}else{
			WTCoreLog.d(TAG + " .onActivityStarted("+activity.getClass().getSimpleName()+") automatic DC skipped due to the configuration change event.");
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		WTCoreLog.d(TAG + " .onActivityResumed("+activity.getClass().getSimpleName()+"), isConfigurationChanged: "+isConfigurationChanged);
		
		//No configuration change
		if(!isConfigurationChanged){
			WTDataCollector.getInstance().onActivityResume(activity.getClass().getSimpleName(), null, true);
		}else{
			WTCoreLog.d(TAG + " .onActivityResumed("+activity.getClass().getSimpleName()+") automatic DC skipped due to the configuration change event.");
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Re-evaluated on every pause; this is what clears a flag restored from the Bundle once
		// the recreated activity is later paused for a normal reason.
		isConfigurationChanged = activity.isChangingConfigurations();
		WTCoreLog.d(TAG + " .onActivityPaused("+activity.getClass().getSimpleName()+"), isConfigurationChanged: "+isConfigurationChanged);

		if(!isConfigurationChanged){
			WTDataCollector.getInstance().onActivityPause(activity.getClass().getSimpleName(), null, true);
		}else{
			WTCoreLog.d(TAG + " .onActivityPaused("+activity.getClass().getSimpleName()+") automatic DC skipped due to a configuration change event.");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
		//record if there is a configuration change
		isConfigurationChanged = activity.isChangingConfigurations();
		// The key must match the one read in onActivityCreated.
		outState.putBoolean("isConfigurationChanged", isConfigurationChanged);
		WTCoreLog.d(TAG + " .onActivitySaveInstanceState("+activity.getClass().getSimpleName()+", outState) retreieved isConfigurationChanged: "+isConfigurationChanged);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		WTCoreLog.d(TAG + " .onActivityStopped("+activity.getClass().getSimpleName()+"), isConfigurationChanged: "+isConfigurationChanged);
		
		// record automatic DC
		if(!isConfigurationChanged){
			// Relies on the flag already set in onActivityPaused or onActivitySaveInstanceState,
			// which run before stop.
			WTDataCollector.getInstance().onActivityEnd(activity.getClass().getSimpleName(), null, true);
		}else{
			WTCoreLog.d(TAG + " .onActivityStopped("+activity.getClass().getSimpleName()+") automatic DC skipped due to a configuration change event.");
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		WTCoreLog.d(TAG + " .onActivityDestroyed("+activity.getClass().getSimpleName()+"), isConfigurationChanged: "+isConfigurationChanged);
		// Cleared after teardown; a recreated instance gets the value back from its Bundle, and a
		// launch without one starts false.
		isConfigurationChanged = false;		
	}

}
