/*
 * Simple event object holding one public buzIndex; the constructor's value overrides the field's 0
 * initializer.
 */
package com.dortatra.rnhotupdate.page.event;

/**
 * 通过通路关闭指定buz序号的buz
 **/
public class EventCloseBuzByBuzIndex {

    public EventCloseBuzByBuzIndex(int buzIndex){
        this.buzIndex = buzIndex;
    }

    public int buzIndex = 0;
}
