// Stand-in for China Mobile sign-in SDK's request base (com.cmic.sso.sdk.request), only what
// AuthRequest calls: see README.
package com.cmic.sso.sdk.request;

import org.json.JSONObject;

public abstract class BaseRequest2 {
    public abstract JSONObject toJson();
}
