// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): see README.
package com.hzy.tvmao.interf;

public interface IRequestResult<T> {
    void onSuccess(String msg, T result);

    void onFail(Integer code, String msg);
}
