package com.dorlavex.api;

import com.dorlavex.api.model.BaseResult;
import com.dorlavex.api.model.YKError;

/**
 * The answer of one IR cloud request.
 */
public interface YKanHttpListener {

    /**
     * Gets the answer deserialized into the class that the request asked for.
     */
    void onSuccess(BaseResult baseResult);

    void onFail(YKError error);
}
