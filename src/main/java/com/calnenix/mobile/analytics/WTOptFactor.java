package com.calnenix.mobile.analytics;

import org.json.JSONObject;

import java.util.Observable;

/**
 * One factor of an Optimize test: its value (rawValue) for the view named wtIdentifier. Its
 * observers are told (with the factor) once it is ready, that is once what it needs is
 * downloaded.
 */
class WTOptFactor extends Observable {
    protected String identifier;
    protected Object rawValue;
    protected long testIdentifier;
    protected String wtIdentifier;
    protected String cacheStatus;
    protected WTOptTest test;
    /**
     * This flag guards notifyReady, so observers hear at most once per factor.
     */
    private boolean readyNotified = false;

    protected WTOptFactor() {
    }

    protected WTOptFactor(Object rawValue, String identifier, String wtIdentifier) {
        this.rawValue = rawValue;
        this.identifier = identifier;
        this.wtIdentifier = wtIdentifier;
    }

    /** The value as a JSON object, null for a value of another kind. */
    protected JSONObject getJSONrawValue() {
        return rawValue instanceof JSONObject ? (JSONObject) rawValue : null;
    }

    /** A factor with nothing to download is ready at once. */
    protected boolean isReady() {
        // Subclasses that download override this, and a base factor never waits.
        return true;
    }

    /** Saves the factor (its class name picks the class it is read back as). */
    protected void saveToDatabase(WTOptDatabase db) {
        // The value is stored as its string form in the platform's default charset, and a null
        // value is saved as the text "null".
        db.saveFactorsToDB(getClass().getSimpleName(), String.valueOf(rawValue).getBytes(), testIdentifier, identifier, wtIdentifier, cacheStatus);
    }

    /** Tells the observers, the first time only, that this factor is ready. */
    protected synchronized void notifyReady() {
        if (!readyNotified) {
            readyNotified = true;
            // Observable notifies only after setChanged, so this call must come first.
            setChanged();
            notifyObservers(this);
        }
    }
}
