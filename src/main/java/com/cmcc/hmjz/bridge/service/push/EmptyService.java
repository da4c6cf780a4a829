package com.cmcc.hmjz.bridge.service.push;

import com.igexin.sdk.PushService;

/**
 * 该服务为第三方自定义的，可以是空实现。
 */
public class EmptyService extends PushService {
}
