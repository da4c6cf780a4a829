/*
 * Event object carrying one public buzIndex, set by the constructor, otherwise 0.
 */
package com.dortatra.rnhotupdate.page.event;

/**
 * 通过buz序号关闭除buz之外的所有buz
 **/
public class EventCloseBuzExceptBuzIndex {

    public EventCloseBuzExceptBuzIndex(int buzIndex){
        this.buzIndex = buzIndex;
    }

    public int buzIndex = 0;
}
