/*
 * Common contract of the two bundle page activities. BuzActivityLifecycleCallback reads the bundle
 * and buzId through it, and each implementer handles the two EventBus close events on the main
 * thread.
 */
package com.dortatra.rnhotupdate.page.activity;

import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.page.event.EventCloseBuzByBuzIndex;
import com.dortatra.rnhotupdate.page.event.EventCloseBuzExceptBuzIndex;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public interface IBuzActivity {
    public int getBuzId() ;
    public RnBundle getBundle() ;

    @Subscribe(threadMode = ThreadMode.MAIN)
    void onEventCloseBuzByBuzIndex(EventCloseBuzByBuzIndex event);

    @Subscribe(threadMode = ThreadMode.MAIN)
    void onEventCloseBuzExceptBuzIndex(EventCloseBuzExceptBuzIndex event);
}
