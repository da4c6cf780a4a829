package net.dortatra.app.sdk.bean;

/**
 * <p>
 * 接口返回数据基类
 */
public class SWModel {

}
