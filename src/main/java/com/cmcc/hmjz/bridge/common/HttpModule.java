package com.cmcc.hmjz.bridge.common;

/**
 * Http 请求接口
 */
public interface HttpModule  {
}
