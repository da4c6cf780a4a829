package net.dortatra.app.sdk.bean;

/**
 * No field of it is read by the SDK or the app, so fastjson fills none.
 */
public class SWProductModel {
}
