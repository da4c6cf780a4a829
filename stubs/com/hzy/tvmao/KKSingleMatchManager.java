// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): see README.
// Matches a remote key by key: downloads the candidates' IR data from the cloud, offers one key
// (function id) as groups of remotes that share a code, and narrows the candidates on each answer.
// Zip offers each key's compact code (dcode) instead of its pulse; pHead puts the carrier frequency
// at the head of the pulse data.
package com.hzy.tvmao;

import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.interf.ISingleMatchResult;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KKSingleMatchManager {
    private final boolean mZip;
    private boolean mHead;
    private List<IrData> mCandidates = new ArrayList<>();
    private final Set<Integer> mOffered = new HashSet<>();

    public KKSingleMatchManager() {
        this(false);
    }

    public KKSingleMatchManager(boolean zip) {
        mZip = zip;
    }

    /** Starts a session over the remotes (comma list) with the key of function id key. */
    public void getMatchKey(final int key, String ids, boolean pHead, final ISingleMatchResult result) {
        mHead = pHead;
        KookongSDK.testIRDataById(ids, 0, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String msg, IrDataList list) {
                mCandidates = new ArrayList<>(list.getIrDataList());
                mOffered.clear();
                if (!offer(key, false, result)) {
                    result.onNotMatchIR();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                result.onError();
            }
        });
    }

    /** The key worked: only its remotes stay; one left (or none told apart by any key) is the match. */
    public void keyIsWorking(RcTestRemoteKeyV3 key, ISingleMatchResult result) {
        retain(Arrays.asList(key.remoteIds.split(",")), true);
        if (mCandidates.isEmpty()) {
            result.onError();
        } else if (mCandidates.size() == 1 || !offer(-1, true, result)) {
            result.onMatchedIR(String.valueOf(mCandidates.get(0).rid));
        }
    }

    /** No key of the group worked: their remotes drop out; the rest are tried on another key. */
    public void groupKeyNotWork(List<RcTestRemoteKeyV3> keys, ISingleMatchResult result) {
        List<String> rids = new ArrayList<>();
        for (RcTestRemoteKeyV3 key : keys) {
            rids.addAll(Arrays.asList(key.remoteIds.split(",")));
        }
        retain(rids, false);
        if (mCandidates.isEmpty() || !offer(-1, false, result)) {
            result.onNotMatchIR();
        }
    }

    private void retain(List<String> rids, boolean keep) {
        for (Iterator<IrData> it = mCandidates.iterator(); it.hasNext(); ) {
            if (rids.contains(String.valueOf(it.next().rid)) != keep) {
                it.remove();
            }
        }
    }

    /**
     * Offers the groups of one key: fid, or (fid -1) the first key not offered yet, in the
     * candidates' key order, that some candidates have and, when split is asked, that tells them apart.
     */
    private boolean offer(int fid, boolean split, ISingleMatchResult result) {
        for (IrData candidate : mCandidates) {
            for (IrData.IrKey key : candidate.keys) {
                if ((fid != -1 && key.fid != fid) || (fid == -1 && mOffered.contains(key.fid))) {
                    continue;
                }
                List<RcTestRemoteKeyV3> groups = groups(key.fid);
                int covered = 0;
                for (RcTestRemoteKeyV3 group : groups) {
                    covered += group.remoteIds.split(",").length;
                }
                if (split && groups.size() < 2 && covered == mCandidates.size()) {
                    continue;
                }
                mOffered.add(key.fid);
                result.onNextGroupKey(groups);
                return true;
            }
        }
        return false;
    }

    private List<RcTestRemoteKeyV3> groups(int fid) {
        Map<String, RcTestRemoteKeyV3> groups = new LinkedHashMap<>();
        for (IrData candidate : mCandidates) {
            for (IrData.IrKey key : candidate.keys) {
                if (key.fid != fid) {
                    continue;
                }
                String code = mZip ? key.dcode : key.pulse;
                RcTestRemoteKeyV3 group = groups.get(code);
                if (group == null) {
                    group = new RcTestRemoteKeyV3();
                    group.remoteIds = String.valueOf(candidate.rid);
                    group.frequency = candidate.fre;
                    group.functionId = fid;
                    group.functionName = key.fkey;
                    group.displayName = key.fname;
                    group.pulseData = mHead ? candidate.fre + "," + code : code;
                    groups.put(code, group);
                } else {
                    group.remoteIds += "," + candidate.rid;
                }
                break;
            }
        }
        return new ArrayList<>(groups.values());
    }
}
