/*
 * Keeps the local state of the optimization feature: projects, tests and factors in WTOptDatabase,
 * response cookies in a persistent cookie store, and downloaded image paths in an in-memory map.
 * Downloaded bytes enter through storeProjectWithData. Readers such as cachedTestsForLocation and
 * optimizeFactorsForIdentifier load tests and factors and link them to each other. Data lives in
 * two cache buckets, "current" and "temp". updateOptimizeTestCacheStatuses moves the temp bucket
 * into current by clearing current, copying temp images, and then updating the stored statuses, in
 * that order. Control cookies wait per test alias until saveControlCookieForTestAlias moves them
 * into the persistent store.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WTOptStore {

    private static final URI ourURI = URI.create("http://cookies.example");
    private Context context = null;
    private WTPersistentCookieStore persistentCookieStore = null;
    private WTOptDatabase optimizeDatabase;
    /**
     * Control cookies keyed by test alias, held in memory only; each alias keeps just the latest
     * cookie, and every flush method empties the map.
     */
    private HashMap<String, WTPersistentCookieStore.SerializableCookie> temporaryControlCookieStorage;
    /**
     * Maps a cache status to a map from image URL to local file path, for example "temp" mapped to
     * a map from a URL to a file path.
     */
    private HashMap<String, HashMap<String, String>> downloadedImageCacheMap = new HashMap<String, HashMap<String, String>>();

    protected interface Completion {
        /**
         * @param project WTOptProject
         */
        void completion(WTOptProject project);
    }

    protected WTOptStore(Context context) {
        this.context = context;
        persistentCookieStore = new WTPersistentCookieStore(context);
        optimizeDatabase = WTOptDatabase.getInstance(context);
        temporaryControlCookieStorage = new HashMap();
    }

    protected WTOptDatabase getOptimizeDatabase() {
        return optimizeDatabase;
    }

    protected long projectCount() {
        return optimizeDatabase.projectCount();
    }

    protected long testCount() {
        return optimizeDatabase.testCount();
    }

    protected long factorCount() {
        return optimizeDatabase.factorCount();
    }

    protected ArrayList<WTOptFactor> jsonOptimizeFactorForIdentifier(final String file, final String optCookieName) {
        return jsonOptimizeFactorForIdentifier(file, optCookieName, "current");
    }

    /**
     * Reads a bundled raw resource named by the lowercased file argument and parses it as a JSON
     * array. Each element's optCookieName entry is saved as a factor and also returned. All
     * factors are filed under the current highest test identifier. The factor type is chosen by
     * file name, ignoring case: "imageOptimization" gives image factors, the two switching names
     * give switching factors, and anything else gives multivariate factors. Returns null when the
     * resource is missing or empty, or on a JSON or IO error.
     */
    ArrayList<WTOptFactor> jsonOptimizeFactorForIdentifier(final String file, final String optCookieName, final String cacheStatus) {
        final ArrayList<WTOptFactor> testFactor = new ArrayList<WTOptFactor>();
        try {
            final int resId = this.context.getResources().getIdentifier(file.toLowerCase(), "raw", context.getPackageName());
            if (resId == 0) {
                return null;
            }
            InputStream is = this.context.getResources().openRawResource(resId);
            int size = is.available();
            byte[] json = new byte[size];
            is.read(json);
            if (size == 0) {
                return null;
            }
            JSONArray array = new JSONArray(new String(json));
            long testIdentifier = getOptimizeDatabase().getTestsMaxIdentifier();

            if (file.equalsIgnoreCase("imageOptimization")) {
                for (int i = 0; i < array.length(); i++) {
                    getOptimizeDatabase().saveFactorsToDB(WTOptImageFactor.class.getSimpleName(), array.getJSONObject(i).getString(optCookieName).getBytes(), testIdentifier, file, optCookieName, cacheStatus);

                    testFactor.add(new WTOptImageFactor(array.getJSONObject(i).getString(optCookieName), file, optCookieName, cacheStatus));
                }
            } else if (file.equalsIgnoreCase("switchingOptimization") || file.equalsIgnoreCase("switchingOptimizationB")) {
                for (int i = 0; i < array.length(); i++) {
                    getOptimizeDatabase().saveFactorsToDB(WTOptSwitchingFactor.class.getSimpleName(), array.getJSONObject(i).getString(optCookieName).getBytes(), testIdentifier, file, optCookieName, cacheStatus);
                    testFactor.add(new WTOptSwitchingFactor(array.getJSONObject(i).getString(optCookieName), file, optCookieName));
                }
            } else {
                for (int i = 0; i < array.length(); i++) {
                    getOptimizeDatabase().saveFactorsToDB(WTOptMultivariateFactor.class.getSimpleName(), array.getJSONObject(i).getString(optCookieName).getBytes(), testIdentifier, file, optCookieName, cacheStatus);
                    // Multivariate factors are built from the nested JSON object, while the
                    // database receives that same entry's string form.
                    testFactor.add(new WTOptMultivariateFactor(array.getJSONObject(i).getJSONObject(optCookieName), file, optCookieName, cacheStatus));
                }
            }
            return testFactor;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            WTCoreLog.e("WTOptFactor IOException: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns a list only when every factor whose test exists has a ready test. A single test that
     * is not ready makes the whole call return null. Null factors and factors with no stored test
     * are skipped. If nothing remains, the result is also null rather than an empty list.
     */
    protected ArrayList<WTOptFactor> optimizeFactorsForIdentifier(String identifier) {
        ArrayList<WTOptFactor> result = new ArrayList<WTOptFactor>();
        List<WTOptFactor> factors = optimizeDatabase.getFactorsForWtIdentifier(identifier);

        for (WTOptFactor factor : factors) {
            if (factor == null) {
                continue;
            }

            factor.test = optimizeTestForIdentifier(factor.testIdentifier);
            if (factor.test == null) {
                continue;
            }

            factor.test.linkFactorsWithDatabase(optimizeDatabase);

            if (!factor.test.isReady()) {
                return null;
            }
            result.add(factor);
        }

        if (result.size() == 0) {
            return null;
        }

        return result;
    }

    protected WTOptTest optimizeTestForIdentifier(long identifier) {

        return optimizeDatabase.getTestForIdentifier(identifier);
    }

    protected WTOptTest optimizeTestForAlias(String alias) {
        WTOptTest test = optimizeDatabase.getTestForAlias(alias);
        if (test != null) {
            test.project = optimizeProjectForIdentifier(test.projectIdentifier);
        }

        return test;
    }

    protected WTOptProject optimizeProjectForIdentifier(long identifier) {
        return optimizeDatabase.getProjectForIdentifier(identifier, "current");
    }

    WTOptProject optimizeProjectForIdentifier(long identifier, String cacheStatus) {
        return optimizeDatabase.getProjectForIdentifier(identifier, cacheStatus);
    }

    protected WTOptProject storeProjectWithData(byte[] data, long domainId, String projectLocation) {
        return storeProjectWithData(data, domainId, projectLocation, "current");
    }

    /**
     * Parses the bytes with the given cache status, stamps the domain id, and saves the project.
     * saveToDatabase needs the domain id to find an existing temp project, so setDomainId has to
     * come first.
     */
    WTOptProject storeProjectWithData(byte[] data, long domainId, String projectLocation, String cacheStatus) {
        WTOptProject project = WTOptProject.projectWithResponse(data, projectLocation, cacheStatus);
        project.setDomainId(domainId);
        project.saveToDatabase(optimizeDatabase);
        return project;
    }

    /**
     * Returns the domain's project with its tests loaded and each test's factors linked, or null
     * when no project is stored for the domain.
     */
    protected WTOptProject projectWithDomainIdentifier(int domainIdentifier) {
        WTOptProject project = optimizeDatabase.getProjectsForDomainIdentifier(domainIdentifier);
        if (project == null) {
            return null;
        }
        project.linkTestsWithDatabase(optimizeDatabase);
        for (WTOptTest test : project.tests) {
            test.linkFactorsWithDatabase(optimizeDatabase);
        }

        return project;
    }

    protected void fetchProjectWithDomainIdentifier(int domainIdentifier, Completion completion) {
        WTOptProject project = projectWithDomainIdentifier(domainIdentifier);
        if (project != null) {
            project.linkTestsWithDatabase(optimizeDatabase);
            completion.completion(project);
        } else {
            completion.completion(null);
        }
    }

    /**
     * Creates the map on demand, although the constructor already creates it.
     */
    protected HashMap temporaryControlCookieStorage() {
        if (temporaryControlCookieStorage == null) {
            temporaryControlCookieStorage = new HashMap<String, WTPersistentCookieStore.SerializableCookie>();
        }

        return temporaryControlCookieStorage;
    }

    //    # pragma mark - Tests
    protected List cachedTestsForLocation(String testLocation) {
        return cachedTestsForLocation(testLocation, "current");
    }

    /**
     * Loads the tests for a location in the given bucket. It attaches each test's project, gives
     * that project the same returned list as its tests, and links the test's factors from the same
     * bucket.
     */
    List cachedTestsForLocation(String testLocation, String cacheStatus) {
        List<WTOptTest> tests = optimizeDatabase.getTestList(testLocation, cacheStatus);

        for (WTOptTest test : tests) {
            test.project = optimizeProjectForIdentifier(test.projectIdentifier, cacheStatus);
            if (test.project != null) {
                test.project.tests = tests;
            }

            test.linkFactorsWithDatabase(optimizeDatabase, cacheStatus);
        }

        return tests;
    }

    //    # pragma mark - Cookies
    protected void saveCookies(JSONObject cookies, String alias) {
        if (cookies != null) {
            try {
                Iterator titer = cookies.keys();
                while (titer.hasNext()) {
                    String cookieName = (String) titer.next();
                    JSONObject value = cookies.getJSONObject(cookieName);
                    long expires = value.getLong("timeout");
                    boolean sessionOnly = !value.getString("type").equals("persisted");

                    HttpCookie cookie = new HttpCookie(cookieName, (String) value.get("value"));
                    WTPersistentCookieStore.SerializableCookie serializableCookie = persistentCookieStore.new SerializableCookie(cookie);
                    serializableCookie.setDomain("cookie-domain.example");
                    serializableCookie.setDiscard(sessionOnly);
                    serializableCookie.setPath("/" + alias);
                    serializableCookie.setExpire(expires);

                    // If cookie is a _WT.control type, save in temp control cookie storage.
                    if (cookieName.startsWith("_WT.control", 0)) {
                        temporaryControlCookieStorage.put(alias, serializableCookie);
                    } else {
                        persistentCookieStore.add(ourURI, serializableCookie);
                    }
                }
            } catch (JSONException e) {
                WTCoreLog.e("saveCookies JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * Builds a map from cookie name to a map holding "value" and "type" ("session" or
     * "persisted"), the reverse of the shape that saveCookies reads. If two cookies share a name,
     * the later one wins.
     */
    protected Map<String, Object> activeCookieDictionary() {
        Map<String, Object> activeCookies = new HashMap<String, Object>();

        List<WTPersistentCookieStore.SerializableCookie> cookies = persistentCookieStore.get(ourURI);
        if (cookies != null && cookies.size() > 0) {
            for (WTPersistentCookieStore.SerializableCookie cookie : cookies) {
                String type = cookie.getDiscard() ? "session" : "persisted";
                Map<String, Object> dict = new HashMap<String, Object>();
                dict.put("value", cookie.getValue());
                dict.put("type", type);
                activeCookies.put(cookie.getName(), dict);
            }
        }

        return activeCookies;
    }

    /**
     * Moves the alias's pending control cookie into the persistent store and removes it from the
     * temporary map. It does nothing when no cookie is pending.
     */
    protected void saveControlCookieForTestAlias(String alias) {
        WTPersistentCookieStore.SerializableCookie cookie = temporaryControlCookieStorage.get(alias);
        if (cookie != null) {
            temporaryControlCookieStorage.remove(alias);
            persistentCookieStore.add(ourURI, cookie);
        }
    }

    //    # pragma mark - Flush
    protected void flushOptimizeTestCache() {
        // Only forgets the recorded image paths; the image files themselves stay on disk.
        downloadedImageCacheMap.clear();
        optimizeDatabase.deleteData();

        // Make sure to flush temporary control cookies too.
        temporaryControlCookieStorage.clear();
    }

    void flushOptimizeTestCurrentCache() {
        optimizeDatabase.deleteData("current");

        // Make sure to flush temporary control cookies too.
        temporaryControlCookieStorage.clear();
        areAllTestsCached();
    }

    void flushOptimizeTestTempCache() {
        optimizeDatabase.deleteData("temp");
        // Make sure to flush temporary control cookies too.
        temporaryControlCookieStorage.clear();
    }

    /**
     * Order matters here: current data is cleared first, temp images are then copied to their
     * current paths, and only then are the stored statuses switched over.
     */
    void updateOptimizeTestCacheStatuses() {
        flushOptimizeTestCurrentCache();
        updateCachedImages();
        optimizeDatabase.updateCacheStatuses();
    }

    /**
     * Returns true only when at least one factor exists and every factor is non-null, has a stored
     * test, and that test reports ready after its factors are linked. Without a database, the
     * instance is fetched without a context.
     */
    public boolean areAllTestsCached(){
        if(optimizeDatabase == null){
            optimizeDatabase = WTOptDatabase.getInstance();
        }
        ArrayList<WTOptFactor> factors = optimizeDatabase.getAllFactors();
        if(factors.isEmpty()){
            return false;
        }

        for(WTOptFactor factor : factors) {
            if(factor == null) {
                return false;
            }
            factor.test = optimizeDatabase.getTestForIdentifier(factor.testIdentifier);
            if(factor.test == null) {
                return false;
            }
            factor.test.linkFactorsWithDatabase(optimizeDatabase);
            if (factor.test.isReady()) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as areAllTestsCached, applied to factors and tests in the "temp" bucket.
     */
    boolean areAllTempTestsCached() {
        if (optimizeDatabase == null) {
            optimizeDatabase = WTOptDatabase.getInstance();
        }
        ArrayList<WTOptFactor> factors = optimizeDatabase.getAllFactors("temp");
        if (factors.isEmpty()) {
            return false;
        }

        for (WTOptFactor factor : factors) {
            if (factor == null) {
                return false;
            }
            factor.test = optimizeDatabase.getTestForIdentifier(factor.testIdentifier, "temp");
            if (factor.test == null) {
                return false;
            }
            factor.test.linkFactorsWithDatabase(optimizeDatabase, "temp");

            if (factor.test.isReady()) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the elapsed time since the domain's project lastUpdated is greater than the
     * configured timeout. For example, with a timeout of 3600000 and lastUpdated 4000000 ms before
     * now, the result is true. Any exception inside the try, such as a missing project for the
     * domain, leaves the result false. The domain id is parsed before the try, so a failure there
     * is thrown to the caller.
     */
    public boolean hasTestsUpdateTimeoutPassed() {
        long domainId = Long.valueOf((String) WTOptimizeManager.sharedManager().getConfig().getOptimizeValueForKey("wt_opt_domain_id"));
        boolean timeoutPassed = false;
        try {
            WTOptProject projectData = WTOptimizeManager.sharedManager().getStore().optimizeDatabase.getProjectsForDomainIdentifier(domainId);
            double lastUpdated = projectData.lastUpdated;
            if ((Double) WTCoreConfigSetting.OPTIMIZE_TESTS_UPDATE_TIMEOUT_MILLISECONDS.getParsedValue() < System.currentTimeMillis() - lastUpdated) {
                timeoutPassed = true;
            }
        } catch (Exception e) { /* returning default value false */ }
        return timeoutPassed;
    }

    /**
     * Call this method to download tests and cache them locally.
     * Calling this method will override any Multivariate or Switch optimization mappings.
     *
     * @param async boolean specify whether this task should be queued to execute in a separate thread or in current thread.
     */
    public void updateTestCache(boolean async) {
        if (!WTOptimizeManager.isEnabled()) {
            WTOptimizeManager.enable();
        }
        // Clear the cache before running the update task.

        final WTOptimizeManager optimizeManager = WTOptimizeManager.sharedManager();
        // Everything in the database, the image path records and the pending control cookies is
        // dropped before the download task is built.
        flushOptimizeTestCache();

        // Create the update test cache task.
        WTTaskUpdateTestCache task = new WTTaskUpdateTestCache();
        task.cacheStatus = "current";
        task.complete = new WTTaskUpdateTestCache.ICompletionCallback() {
            public void singleProjectCompleted(WTOptTaskPollServer task, WTOptProject project, String response) {
                // We don't care to handle individual project responses here.
            }

            public void allProjectsCompleted(WTOptTaskPollServer task, List<WTOptProject> results, String response) {
                // Nothing to do here.

            }
        };
        task.isManualCall = true;
        // The synchronous path runs the task on the calling thread and only prints exceptions, so
        // the caller gets no failure signal.
        if (async) {
            optimizeManager.getCollector().addTaskAsync(task);
        } else {
            try {
                task.runTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    HashMap<String, HashMap<String, String>> getDownloadedImageCacheMap() {
        return this.downloadedImageCacheMap;
    }

    /**
     * The first non-empty path recorded for a URL in a bucket is kept. A later call only replaces
     * a missing or empty path; for example, adding path A and then path B for the same URL leaves
     * A.
     */
    void addImageCache(String cacheStatus, String url, String filePath) {
        HashMap<String, String> imageCacheStatus = this.downloadedImageCacheMap.get(cacheStatus);
        if (imageCacheStatus != null) {
            String existing_file_path = imageCacheStatus.get(url);
            if (existing_file_path == null || existing_file_path.isEmpty())
                this.downloadedImageCacheMap.get(cacheStatus).put(url, filePath);
        } else {
            HashMap<String, String> cacheKey_path_mapping = new HashMap<String, String>();
            cacheKey_path_mapping.put(url, filePath);
            this.downloadedImageCacheMap.put(cacheStatus, cacheKey_path_mapping);
        }
    }

    /**
     * Deletes each recorded file for the bucket and then empties its map, keeping the bucket key
     * in place with an empty map.
     */
    void deleteCachedImages(String cacheStatus) {
        HashMap<String, String> cacheImages = this.downloadedImageCacheMap.get(cacheStatus);
        if (cacheImages != null) {
            for (String key_url : cacheImages.keySet()) {
                String cacheImagePath = cacheImages.get(key_url);
                if (cacheImagePath != null && !cacheImagePath.isEmpty()) {
                    File cachedImage = new File(cacheImagePath);
                    cachedImage.delete();
                }
            }
            this.downloadedImageCacheMap.get(cacheStatus).clear();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes. The output stream is closed
     * before the input stream, and the input is still closed if opening the output fails.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * For each temp entry with a non-empty path, makes sure a current copy exists and records it
     * under the same URL in the "current" bucket.
     */
    void updateCachedImages() {
        HashMap<String, String> tmpCacheImages = this.downloadedImageCacheMap.get("temp");
        if (tmpCacheImages != null) {
            for (String key_url : tmpCacheImages.keySet()) {
                String cacheImagePath = tmpCacheImages.get(key_url);
                if (cacheImagePath != null && !cacheImagePath.isEmpty()) {

                    replaceCachedImages(cacheImagePath, key_url);
                }
            }
        }
    }

    private void replaceCachedImages(String imageCacheFilePathTmp, String key) {
        // Derives the current path by removing every occurrence of "temp" from the temp path, so a
        // file named "imgtemp.png" maps to "img.png".
        String imageCacheFilePathCurrent = imageCacheFilePathTmp.replace("temp", "");
        File tmpImageFile = new File(imageCacheFilePathTmp);
        if (tmpImageFile.exists()) {
            File imageCacheFileCurrent = new File(imageCacheFilePathCurrent);
            boolean fileExist = imageCacheFileCurrent.exists();
            // An existing current file is left as it is, yet its path is still recorded below. If
            // the copy fails, the path is recorded anyway.
            if (!fileExist) {
                try {
                    copyFile(tmpImageFile, imageCacheFileCurrent);
                } catch (IOException e) {
                    WTCoreLog.e("Failed to replace cached images:", e);
                }
            }
            addImageCache("current", key, imageCacheFilePathCurrent);
        }
    }

    protected void cleanExpiredTests() {
        optimizeDatabase.cleanExpiredTests();
    }

    /**
     * Keys are uniqueValue plus "-" plus the view's hash code, e.g. "abc-2"; an equal key
     * overwrites the earlier info.
     */
    public void collectPageViewInfoWithUniqueValue(Map<String, Map<String, Object>> tcrInfo, String uniqueValue, int viewHashCode) {

        // Nothing is stored when the unique value is empty or the store has no context.
        if (!uniqueValue.isEmpty() && this.context != null) {
            Map tcrInfoMap = WTOptimizeManager.sharedManager().getTcrInfoMap();
            tcrInfoMap.put(uniqueValue + "-" + viewHashCode, tcrInfo);
            WTOptimizeManager.sharedManager().setTcrInfoMap(tcrInfoMap);
        }
    }

}
