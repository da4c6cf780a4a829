// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): see README.
package com.hzy.tvmao.interf;

import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.List;

public interface ISingleMatchResult {
    void onMatchedIR(String rid);

    void onNextGroupKey(List<RcTestRemoteKeyV3> keys);

    void onNotMatchIR();

    void onError();
}
