/*
 * Analytics contract implemented by AnalyticsModule. It covers page start and end,
 * onBuzStart/onBuzEnd keyed by an int type, a generic map event, and Umeng and Calnenix events
 * whose labels come in a ReadableMap.
 */
package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.ReadableMap;

public interface AnalyticsModuleInterface {
    void onPageStart(String pageName);
    void onPageEnd(String pageName);
    void onBuzStart(int type);
    void onBuzEnd(int type);
    void onEventWithMap(String eventString,ReadableMap reactMap);
    void onUmengEvent(String eventString,ReadableMap reactMap);
    void onCalnenixCustomEvent(String tag,String affiliation,ReadableMap reactMap);
    void onCalnenixButtonClick(String tag,String affiliation,String sectionId,ReadableMap reactMap);
}
