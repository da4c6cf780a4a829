package com.calnenix.mobile.analytics;

import org.json.JSONObject;

import java.net.URL;

/**
 * Asks the Optimize server for the tests of one project location and stores the project it
 * answers under the cache status cacheStatus ("temp" or "current"). The request is a POST of
 * JSON (location, domain, visitor, key token, staging mode and the active cookies) to
 * wt_opt_url_base + "optimize/" + wt_opt_account_guid; the answer is the project's test JSON.
 *
 * @return the stored project, or null when there was none to store
 */
class WTOptTaskPollServer extends WTTask<WTOptProject> {
    protected String projectLocation;
    protected String cacheStatus = "current";
    private final WTOptimizeManager manager;

    protected WTOptTaskPollServer(WTOptimizeManager manager) {
        this.manager = manager;
    }

    @Override
    protected WTOptProject runTask() throws Exception {
        WTConfig config = manager.getConfig();
        String accountGuid = (String) config.getOptimizeValueForKey("wt_opt_account_guid");
        // Without an account or a location there is nothing to ask. The null result is logged as
        // info, not as an error.
        if (WTCoreUtils.isEmpty(accountGuid) || WTCoreUtils.isEmpty(projectLocation)) {
            WTCoreLog.i("No Optimize account or project location: no poll");
            return null;
        }
        // Long.valueOf throws NumberFormatException on a missing or non-numeric domain id, and the
        // exception leaves runTask.
        long domainId = Long.valueOf((String) config.getOptimizeValueForKey("wt_opt_domain_id"));
        WTCoreSession session = manager.getCollector().getSession();
        // With no session visitorId is null, and org.json's put with null removes the key. Any
        // staging value other than "true" (any case) sends false.
        JSONObject request = new JSONObject()
                .put("projectLocation", projectLocation)
                .put("domainId", domainId)
                .put("visitorId", session == null ? null : session.getVisitorId())
                .put("keyToken", config.getOptimizeValueForKey("wt_opt_key_token"))
                .put("staging", Boolean.valueOf((String) config.getOptimizeValueForKey("wt_opt_staging_mode")))
                .put("cookies", new JSONObject(manager.getStore().activeCookieDictionary()));
        // wt_opt_url_base must end with "/". Without it, "optimize/" is joined straight onto the
        // last segment of the base.
        URL url = new URL(config.getOptimizeValueForKey("wt_opt_url_base") + "optimize/" + accountGuid);
        String response = manager.getCollector().getHttpClient().getURLByPost(url, request.toString().getBytes("UTF-8"),
                "application/json", false, (Integer) WTCoreConfigSetting.REQUEST_TIMEOUT_MILLISECONDS.getParsedValue());
        if (WTCoreUtils.isEmpty(response)) {
            WTCoreLog.e("Optimize poll of " + projectLocation + ": no answer");
            return null;
        }
        // The store may also return null, and WTTaskUpdateTestCache counts either null as a failed
        // location.
        return manager.getStore().storeProjectWithData(response.getBytes("UTF-8"), domainId, projectLocation, cacheStatus);
    }

    @Override
    protected boolean canBeDisabled() {
        return true;
    }
}
