/*
 * Builds an optimization project from a downloaded JSON body, which is either a single test object
 * or an array of tests, and moves it to and from WTOptDatabase. projectWithResponse parses the
 * bytes into WTOptTest entries. saveToDatabase then stores the project row and each test under the
 * resolved identifier. linkTestsWithDatabase reloads the tests from the database and points each
 * one back at this project.
 */
package com.calnenix.mobile.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class WTOptProject {

    protected long domainId;
    protected long identifier;
    protected double lastUpdated;
    protected List<WTOptTest> tests = new ArrayList<WTOptTest>();
    /**
     * Cache bucket that the project and its tests belong to, "current" or "temp" in the calls
     * shown; saveToDatabase copies it onto every test before saving it.
     */
    String cacheStatus;

    // Allow for an empty initializer.
    protected WTOptProject() {
    }

    protected WTOptProject(long domainId, long identifier, double lastUpdated) {
        this.domainId = domainId;
        this.identifier = identifier;
        this.lastUpdated = lastUpdated;
        cacheStatus = "current";
    }

    WTOptProject(long domainId, long identifier, double lastUpdated, String cacheStatus) {
        this.domainId = domainId;
        this.identifier = identifier;
        this.lastUpdated = lastUpdated;
        this.cacheStatus = cacheStatus;
    }

    protected void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    /**
     * Classifies the body by its first character only: 1 for '{', 2 for '[', and 0 for an empty
     * string or anything else, so a body that starts with whitespace before '[' yields 0.
     */
    private static int getJSONType(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        final char firstChar = str.charAt(0);
        if (firstChar == '{') {
            return 1;
        } else if (firstChar == '[') {
            return 2;
        }
        return 0;
    }

    /**
     * Returns null when the body is neither an object nor an array, or when it fails to parse.
     * Entries for which testWithDictionary returns null are dropped, so an array of two entries
     * with one rejected gives a project with one test. domainId and identifier stay 0 until the
     * caller or saveToDatabase sets them.
     */
    static WTOptProject projectWithResponse(byte[] result, String projectLocation, String cacheStatus) {

        int jsonType = getJSONType(new String(result));

        if (jsonType == 0) {
            WTCoreLog.e("projectWithResponse, Failed to parse project json");
            return null;
        }

        List<WTOptTest> tests = new ArrayList<WTOptTest>();

        WTOptProject project = new WTOptProject();

        if (jsonType == 1) {
            JSONObject object;

            try {
                object = new JSONObject(new String(result));
            } catch (Exception e) {
                WTCoreLog.e("projectWithResponse, Failed to parse project JSONObject:" + e.getMessage());
                return null;
            }

            WTOptTest test = WTOptTest.testWithDictionary(object, projectLocation, cacheStatus);

            if (test != null) {
                tests.add(test);
            }
        } else if (jsonType == 2) {
            JSONArray array;

            try {
                array = new JSONArray(new String(result));

                for (int i = 0; i < array.length(); i++) {
                    WTOptTest test = WTOptTest.testWithDictionary(array.getJSONObject(i), projectLocation, cacheStatus);
                    if (test != null) {
                        tests.add(test);
                    }
                }
            } catch (Exception e) {
                // An exception on any single element discards the whole project, not just that
                // entry.
                WTCoreLog.e("projectWithResponse, Failed to parse project JSONArray:" + e.getMessage());
                return null;
            }
        }

        project.tests = tests;
        project.cacheStatus = cacheStatus;
        return project;
    }

    protected static WTOptProject projectWithResponse(byte[] result, String projectLocation) {
        return projectWithResponse(result, projectLocation, "current");
    }

    void linkTestsWithDatabase(WTOptDatabase database) {
        // Replaces the in-memory list with the tests stored under this identifier, so identifier
        // must already be resolved, for example by saveToDatabase.
        tests = database.getTestForProjectIdentifier(identifier);
        for (WTOptTest test : tests) {
            test.project = this;
        }
    }

    protected void saveToDatabase(WTOptDatabase database) {
        // Reuses the identifier of a "temp" project already stored for this domain. Otherwise it
        // inserts a new row and takes the highest project identifier as the new one, which relies
        // on the insert having produced that maximum.
        WTOptProject sameDomainProject = database.getProjectsForDomainIdentifier(domainId, "temp");
        if(sameDomainProject == null) {
            database.insertProject(domainId, cacheStatus);
            identifier = database.getProjectsMaxIdentifier();
        } else {
            identifier = sameDomainProject.identifier;
        }
        for (WTOptTest test : tests) {
            test.projectIdentifier = identifier;
            test.cacheStatus = this.cacheStatus;
            test.saveToDatabase(database);
        }
    }

    protected enum WTProjectColumn {
        /**
         * Column positions used when reading project rows: index 0 for the identifier and 1 for
         * the domain id.
         */
        WTProjectColumnIdentifier(0), WTProjectColumnDomainId(1);
        private int value;

        WTProjectColumn(int value) {
            this.value = value;
        }

        protected int value() {
            return value;
        }
    }
}
