/*
 * Persists HTTP cookies per URI in a private SharedPreferences file and mirrors them in in-memory
 * maps. The constructor loads three kinds of entries: one key listing every URI, one key per URI
 * listing its cookie names, and one key per cookie holding its JSON form. It then prunes expired
 * cookies. add, remove and removeAll update the maps and write the matching entries through one
 * editor that is committed at the end of the call, while get, getCookies and getURIs read only the
 * in-memory state. SerializableCookie wraps an HttpCookie with an absolute expiry time and
 * converts it to and from JSON for storage, and to and from Java serialization streams.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store which keeps cookies in SharedPreferences, so they persist on the user's device
 * between application sessions. Expired cookies are evicted when the store is created.
 */

class WTPersistentCookieStore {

    /**
     * Name of the preferences file; the URI list, every names key and every cookie entry live
     * inside it.
     */
    private static final String WTOPTIMIZE_COOKIE_STORE = "WTOptimizeCookieStore";
    /**
     * Key whose value lists every stored URI string, each Base64-encoded and followed by ':'.
     */
    private static final String WTOPTIMIZE_COOKIE_URIS = "WTOptimizeCookieURIs";
    /**
     * Each cookie is stored under this prefix plus the raw URI string plus the raw cookie name,
     * with the JSON from SerializableCookie.toString as its value.
     */
    private static final String WTOPTIMIZE_COOKIE_PREFIX = "WTCookiePrefix";
    /**
     * Separator between Base64 pieces; the standard Base64 alphabet of letters, digits, '+', '/'
     * and '=' has no ':', so splitting on it never cuts an encoded piece.
     */
    private static final String WTOPTIMIZE_COOKIE_SEPERATE_CHAR = ":";

    private SharedPreferences sharedPreferences = null;
    private Context _context = null;

    /**
     * Maps each raw URI string to its cookies; it gets an entry together with cookieNamesCache, in
     * the loader, in add and in remove.
     */
    private ConcurrentHashMap<String, List<SerializableCookie>> cookieCache = null;
    /**
     * Maps each raw URI string to the cookie names persisted under that URI's own key; the stored
     * name string is rebuilt from this list whenever it changes.
     */
    private ConcurrentHashMap<String, List<String>> cookieNamesCache = null;
    /**
     * URI strings in insertion order, the source for the stored URI list and for getURIs; the
     * loader adds a URI here even when it has no names to load.
     */
    private List<String> uriList = null;

    private String cookieURIString = null;

    protected WTPersistentCookieStore(Context context) {
        sharedPreferences = context.getSharedPreferences(WTOPTIMIZE_COOKIE_STORE, Context.MODE_PRIVATE);
        _context = context;

        cookieCache = new ConcurrentHashMap<String, List<SerializableCookie>>();
        cookieNamesCache = new ConcurrentHashMap<String, List<String>>();
        uriList = new ArrayList<String>();

        cookieURIString = sharedPreferences.getString(WTOPTIMIZE_COOKIE_URIS, null);
        // A null or empty value means nothing was ever stored, so loading and expiry pruning are
        // both skipped.
        if (!WTCoreUtils.isEmpty(cookieURIString)) {
            // The piece after the final ':' is empty, decodes to empty text and is dropped by the
            // check below.
            String[] uristrings = TextUtils.split(cookieURIString, WTOPTIMIZE_COOKIE_SEPERATE_CHAR);
            for (String str : uristrings) {

                // new String uses the platform default charset, matching the getBytes call in
                // generateNameString.
                String decodestr = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));

                // A URI listed twice is loaded once.
                if (!WTCoreUtils.isEmpty(decodestr) && !uriList.contains(decodestr)) {
                    uriList.add(decodestr);

                    // The decoded URI string itself is the key of that URI's name list.
                    String nameString = sharedPreferences.getString(decodestr, null);
                    if (!WTCoreUtils.isEmpty(nameString)) {
                        String[] namestrings = TextUtils.split(nameString, WTOPTIMIZE_COOKIE_SEPERATE_CHAR);

                        // Names are decoded and de-duplicated, so a name stored twice appears once
                        // in the names cache.
                        List<String> realnameset = new ArrayList<String>();
                        for (String _namestr : namestrings) {

                            if (!WTCoreUtils.isEmpty(_namestr)) {

                                String newStr = new String(Base64.decode(_namestr.getBytes(), Base64.DEFAULT));

                                if (!realnameset.contains(newStr)) {
                                    realnameset.add(newStr);
                                }
                            }
                        }
                        cookieNamesCache.put(decodestr, realnameset);

                        // Cookies are collected in the order their names appear; a name whose
                        // entry is missing contributes nothing, so this list can be shorter than
                        // the names list.
                        List<SerializableCookie> cookieList = new ArrayList<SerializableCookie>();

                        String encodeCookieString = null;
                        for (String _decodenamestr : namestrings) {

                            // Cookie entries are looked up with each name piece decoded, as add()
                            // saved them. Pieces that match no entry, including the trailing empty
                            // one, simply add nothing.
                            encodeCookieString = WTOPTIMIZE_COOKIE_PREFIX + decodestr + new String(Base64.decode(_decodenamestr.getBytes(), Base64.DEFAULT));
                            if (!WTCoreUtils.isEmpty(encodeCookieString)) {
                                encodeCookieString = sharedPreferences.getString(encodeCookieString, null);
                                if (!WTCoreUtils.isEmpty(encodeCookieString)) {
                                    SerializableCookie serializableCookie = decodeCookie(encodeCookieString);
                                    if (serializableCookie != null) {
                                        cookieList.add(serializableCookie);
                                    }

                                }
                            }
                        }

                        // Both maps get an entry only when the URI has a non-empty name string.
                        cookieCache.put(decodestr, cookieList);

                    }

                }

            }

            // remove expired cookie
            removeExpiredCookie(new Date());

        }

    }

    /**
     * Walks every cached URI and drops each cookie that its HttpCookie reports expired or whose
     * expire time is before the given date, deleting its name from the names cache and its
     * preference entry. All edits go through one editor committed once at the end, and the result
     * tells whether anything was removed. Example: with a date of 1,000,000 ms, a cookie with
     * expire 999,999 goes and one with 1,000,001 stays; a cookie whose expire was never set keeps
     * -1 and goes.
     */
    private boolean removeExpiredCookie(Date date) {

        Iterator<String> keysets = cookieCache.keySet().iterator();
        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
        boolean hasRemoveCookies = false;

        while (keysets.hasNext()) {

            String key = keysets.next();
            List<SerializableCookie> cookieList = cookieCache.get(key);
            List<String> nameList = cookieNamesCache.get(key);
            // Iterator.remove is used because removing from the ArrayList directly inside this
            // loop would break the iteration.
            for (Iterator<SerializableCookie> it = cookieList.iterator(); it.hasNext(); ) {
                SerializableCookie cookie = it.next();

                if (cookie.getCookie().hasExpired()) {
                    it.remove();
                    nameList.remove(cookie.getName());
                    sharedPreferencesEdit.remove(WTOPTIMIZE_COOKIE_PREFIX + key + cookie.getName());
                    hasRemoveCookies = true;

                } else {
                    long dateTime = date.getTime();
                    if (cookie.expire < dateTime) {

                        it.remove();
                        nameList.remove(cookie.getName());
                        sharedPreferencesEdit.remove(WTOPTIMIZE_COOKIE_PREFIX + key + cookie.getName());
                        hasRemoveCookies = true;
                    }
                }

            }

            // The flag is not reset per URI, so after the first removal every later URI's name
            // string is rewritten too; an unchanged list yields the same string.
            if (hasRemoveCookies) {

                // replace nameString in sharedPreferences.
                String nameString = generateNameString(nameList);

                // When no names remain, the URI's names key is deleted rather than stored empty.
                if (WTCoreUtils.isEmpty(nameString)) {
                    sharedPreferencesEdit.remove(key);
                } else {
                    sharedPreferencesEdit.putString(key, nameString);
                }
            }

        }
        sharedPreferencesEdit.commit();
        return hasRemoveCookies;
    }

    /**
     * Stores a cookie under the URI's exact toString form, replacing any cached cookie with the
     * same name. A new name is appended to the names list and the name string rewritten, and a new
     * URI also gets its map entries and a rewritten URI list. The cookie's JSON entry is written
     * last and the editor committed once.
     */
    protected synchronized void add(URI uri, SerializableCookie cookie) {

        String uristring = uri.toString();

        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();

        if (cookieCache.containsKey(uristring)) {
            List<SerializableCookie> cookieList = cookieCache.get(uristring);
            boolean isExist = false;
            for (SerializableCookie _cookie : cookieList) {
                // Matching is by name only; domain and path play no part. The break right after
                // the change stops the for-each loop from continuing over the altered list.
                if (_cookie.getName().equals(cookie.getName())) {
                    isExist = true;
                    cookieList.remove(_cookie);
                    cookieList.add(cookie);
                    break;
                }
            }
            // A replaced cookie keeps its name, so the names list and its stored string need no
            // update.
            if (isExist == false) {
                List<String> nameList = cookieNamesCache.get(uristring);
                nameList.add(cookie.getName());
                String namestring = generateNameString(nameList);
                sharedPreferencesEdit.putString(uristring, namestring);

                cookieList.add(cookie);

            }

        } else {

            List<SerializableCookie> cookieList = new ArrayList<SerializableCookie>();
            cookieList.add(cookie);
            cookieCache.put(uristring, cookieList);

            List<String> nameList = new ArrayList<String>();
            nameList.add(cookie.getName());
            uriList.add(uristring);
            cookieNamesCache.put(uristring, nameList);

            // The whole URI list is re-encoded and rewritten, so after commit the stored list
            // matches uriList.
            cookieURIString = generateNameString(uriList);
            sharedPreferencesEdit.putString(WTOPTIMIZE_COOKIE_URIS, cookieURIString);

            String nameListToString = generateNameString(nameList);
            sharedPreferencesEdit.putString(uristring, nameListToString);

        }

        // The entry key uses the raw URI and name text, which is why the loader decodes each name
        // piece before building the key.
        String encodeCookieString = encodeCookie(cookie);
        sharedPreferencesEdit.putString(WTOPTIMIZE_COOKIE_PREFIX + uristring + cookie.getName(), encodeCookieString);
        sharedPreferencesEdit.commit();

    }

    /**
     * Returns the cache's own list for that URI string, or null when the URI is null or has no
     * entry; changes a caller makes to that list alter the cache but are not persisted.
     */
    protected synchronized List<SerializableCookie> get(URI uri) {
        if (uri == null) {
            return null;
        }
        String uriString = uri.toString();

        List<SerializableCookie> cookieList = cookieCache.get(uriString);
        return cookieList;
    }

    /**
     * Flattens every URI's list into one new list in the map's iteration order, so no order across
     * URIs is promised. It returns null rather than an empty list when nothing is cached. Unlike
     * the other accessors it is not synchronized and reads through the concurrent map's iterator.
     */
    protected List<SerializableCookie> getCookies() {

        int count = cookieCache.size();
        if (count <= 0) {
            return null;
        }

        List<SerializableCookie> returnedcookies = new ArrayList<SerializableCookie>();
        Iterator<String> keysets = cookieCache.keySet().iterator();
        while (keysets.hasNext()) {
            String key = keysets.next();
            List<SerializableCookie> cookies = cookieCache.get(key);
            returnedcookies.addAll(cookies);
        }

        return returnedcookies;
    }

    /**
     * Builds URI objects from uriList in insertion order; a string that URI.create rejects is
     * logged and left out rather than failing the call.
     */
    protected synchronized List<URI> getURIs() {

        List<URI> uris = new ArrayList<URI>();
        Iterator<String> uriStrings = uriList.iterator();
        while (uriStrings.hasNext()) {
            String uriString = uriStrings.next();
            URI uri = null;
            try {
                uri = URI.create(uriString);
                uris.add(uri);
            } catch (IllegalArgumentException e) {
                WTCoreLog.e("Error creating URI  from " + uriString, e);
            }
        }

        return uris;
    }

    /**
     * Removes the cookie with the same name from the URI's cached list and names list. When both
     * lists become empty, the URI is dropped from all three in-memory structures, the URI list is
     * rewritten and the URI's names key is deleted. The cookie's own entry is deleted even when
     * nothing matched in memory, and the method returns true in every case.
     */
    protected synchronized boolean remove(URI uri, SerializableCookie cookie) {

        String uristring = uri.toString();

        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();

        if (cookieCache.containsKey(uristring)) {
            List<SerializableCookie> cookieList = cookieCache.get(uristring);

            boolean isExist = false;
            for (SerializableCookie _cookie : cookieList) {
                if (_cookie.getName().equals(cookie.getName())) {
                    isExist = true;
                    cookieList.remove(_cookie);
                    break;
                }

            }

            if (isExist) {

                List<String> nameList = cookieNamesCache.get(uristring);
                nameList.remove(cookie.getName());
                // Only when both lists are empty is the URI forgotten; otherwise just its name
                // string is rewritten.
                if (nameList.size() == 0 && cookieList.size() == 0) {
                    cookieNamesCache.remove(uristring);
                    cookieCache.remove(uristring);
                    uriList.remove(uristring);
                    cookieURIString = generateNameString(uriList);
                    sharedPreferencesEdit.putString(WTOPTIMIZE_COOKIE_URIS, cookieURIString);
                    sharedPreferencesEdit.remove(uristring);
                } else {
                    String namestring = generateNameString(nameList);
                    sharedPreferencesEdit.putString(uristring, namestring);
                }
            }

        }

        sharedPreferencesEdit.remove(WTOPTIMIZE_COOKIE_PREFIX + uristring + cookie.getName());
        sharedPreferencesEdit.commit();
        return true;
    }

    /**
     * Deletes every cookie entry and names key reachable from uriList, then the URI list key,
     * clears all in-memory state and commits once; it returns true in every case.
     */
    protected synchronized boolean removeAll() {

        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();

        Iterator<String> uriStrings = uriList.iterator();
        while (uriStrings.hasNext()) {
            String uristring = uriStrings.next();

            // A URI whose name list was not found at load has no cookie entries to delete.
            List<String> nameList = cookieNamesCache.containsKey(uristring) ? cookieNamesCache.get(uristring) : new ArrayList<String>();

            Iterator<String> names = nameList.iterator();

            while (names.hasNext()) {
                String name = names.next();
                sharedPreferencesEdit.remove(WTOPTIMIZE_COOKIE_PREFIX + uristring + name);
            }

            sharedPreferencesEdit.remove(uristring);
        }

        uriList.clear();
        cookieCache.clear();
        cookieNamesCache.clear();
        cookieURIString = "";
        sharedPreferencesEdit.remove(WTOPTIMIZE_COOKIE_URIS);
        sharedPreferencesEdit.commit();

        return true;
    }

    /**
     * Returns the JSON text from toString, or null for a null cookie.
     */
    private String encodeCookie(SerializableCookie cookie) {
        if (cookie == null)
            return null;
        return cookie.toString();
    }

    /**
     * Never returns null; a malformed string gives a cookie whose fields keep their defaults from
     * the point where parsing stopped.
     */
    private SerializableCookie decodeCookie(String cookieString) {
        return new SerializableCookie(cookieString);
    }

    /**
     * Encodes each entry as Base64 of its default-charset bytes and appends ':' after every one,
     * including the last, so an empty list gives an empty string. Example: ["a", "b"] gives YQ==
     * and then Yg==, each with any line terminator the DEFAULT flag adds and then ':'. It serves
     * for both cookie names and URI strings.
     */
    private String generateNameString(List<String> nameList) {

        String newString;
        newString = "";
        Iterator<String> asciiNames = nameList.iterator();
        while (asciiNames.hasNext()) {
            String name = asciiNames.next();
            newString += new String(Base64.encode(name.getBytes(), Base64.DEFAULT)) + ":";
        }

        return newString;
    }

    /**
     * Pairs an HttpCookie with expire, an absolute time in milliseconds since the epoch; the field
     * accessors delegate to the HttpCookie.
     */
    protected class SerializableCookie implements Serializable {


        /**
         * JSON keys shared by toString and the string constructor; renaming one makes cookies
         * stored under the old key unreadable at that field.
         */
        private final String NAME = "name";
        private final String VALUE = "value";
        private final String COMMENT = "comment";
        private final String COMMENT_URL = "commentURL";
        private final String DISCARD = "discard";
        private final String DOMAIN = "domain";
        private final String MAX_AGE = "maxAge";
        private final String PATH = "path";
        private final String PORT_LIST = "portList";
        private final String SECURE = "secure";
        private final String VERSION = "version";
        private final String EXPIRE = "expire";


        private HttpCookie realCookie = null;
        /**
         * Stays -1 until set, and the store's expiry pruning treats -1 as a past time.
         */
        private long expire = -1;

        /**
         * Name and value are optional here, and so are the comment, comment URL and port list,
         * which toString leaves out when null. The other keys are read with getString and similar
         * calls, which throw when a key is missing. The first missing key ends parsing, so later
         * fields keep their defaults.
         */
        protected SerializableCookie(String cookieString) {

            super();

            try {
                JSONObject jsonObject = new JSONObject(cookieString);
                String name = jsonObject.optString(NAME);
                String value = jsonObject.optString(VALUE);

                realCookie = new HttpCookie(name, value);
                realCookie.setComment(jsonObject.optString(COMMENT, null));
                realCookie.setCommentURL(jsonObject.optString(COMMENT_URL, null));
                realCookie.setDiscard(jsonObject.getBoolean(DISCARD));
                realCookie.setDomain(jsonObject.getString(DOMAIN));
                realCookie.setMaxAge(jsonObject.getLong(MAX_AGE));
                realCookie.setPath(jsonObject.getString(PATH));
                realCookie.setPortlist(jsonObject.optString(PORT_LIST, null));
                realCookie.setSecure(jsonObject.getBoolean(SECURE));
                realCookie.setVersion(jsonObject.getInt(VERSION));
                // expire is read last, so any earlier missing key leaves it at -1.
                expire = jsonObject.getLong(EXPIRE);

            } catch (JSONException e) {
                WTCoreLog.e("SerializableCookie exception:" + e.getMessage());
            }

        }

        protected SerializableCookie(String name, String value) {
            super();
            realCookie = new HttpCookie(name, value);
        }

        /**
         * Wraps the given HttpCookie by reference, so later changes through either reference are
         * shared; expire stays -1.
         */
        protected SerializableCookie(HttpCookie cookie) {
            super();
            realCookie = cookie;
        }

        protected HttpCookie getCookie() {
            return realCookie;
        }

        /**
         * Sets the absolute expiry and derives the HttpCookie max-age in whole seconds from the
         * current time. Example: an expire 5,500 ms after now gives 5,500 / 1000 = 5 seconds,
         * because integer division truncates; a past expire gives a negative max-age.
         */
        protected void setExpire(long expire) {
            this.expire = expire;
            long startTime = new Date().getTime();
            long maxAge = expire - startTime;
            maxAge = maxAge / 1000;
            realCookie.setMaxAge(maxAge);
        }

        protected long getExpire() {
            return this.expire;
        }

        /**
         * True when expire is at or before now, so an unset expire of -1 counts as expired; the
         * store's pruning does not call this and instead compares the field with a strict
         * less-than.
         */
        protected boolean hasExpired() {
            long startTime = new Date().getTime();
            if (this.expire <= startTime) {
                return true;
            }
            return false;
        }

        protected String getName() {
            return realCookie.getName();
        }

        protected String getValue() {
            return realCookie.getValue();
        }

        protected void setValue(String value) {
            realCookie.setValue(value);
        }

        protected String getComment() {
            return realCookie.getComment();
        }

        protected void setComment(String comment) {
            realCookie.setComment(comment);
        }

        protected String getCommentURL() {
            return realCookie.getCommentURL();
        }

        protected void setCommentURL(String commentURL) {
            realCookie.setCommentURL(commentURL);
        }

        protected boolean getDiscard() {
            return realCookie.getDiscard();
        }

        protected void setDiscard(boolean discard) {
            realCookie.setDiscard(discard);
        }

        protected String getDomain() {
            return realCookie.getDomain();
        }

        protected void setDomain(String domain) {
            realCookie.setDomain(domain);
        }

        protected String getPath() {
            return realCookie.getPath();
        }

        protected void setPath(String path) {
            realCookie.setPath(path);
        }

        protected String getPortlist() {
            return realCookie.getPortlist();
        }

        protected void setPortlist(String ports) {
            realCookie.setPortlist(ports);
        }

        protected boolean getSecure() {
            return realCookie.getSecure();
        }

        protected void setSecure(boolean secure) {
            realCookie.setSecure(secure);
        }

        protected int getVersion() {
            return realCookie.getVersion();
        }

        protected void setVersion(int version) {
            realCookie.setVersion(version);
        }

        @Override
        public String toString() {

            JSONObject jsonobj = new JSONObject();

            try {
                jsonobj.put(NAME, realCookie.getName());
                jsonobj.put(VALUE, realCookie.getValue());
                jsonobj.put(COMMENT, realCookie.getComment());
                jsonobj.put(COMMENT_URL, realCookie.getCommentURL());
                jsonobj.put(DISCARD, realCookie.getDiscard());
                jsonobj.put(DOMAIN, realCookie.getDomain());
                jsonobj.put(MAX_AGE, realCookie.getMaxAge());
                jsonobj.put(PATH, realCookie.getPath());
                jsonobj.put(PORT_LIST, realCookie.getPortlist());
                jsonobj.put(SECURE, realCookie.getSecure());
                jsonobj.put(VERSION, realCookie.getVersion());
                jsonobj.put(EXPIRE, this.expire);

            } catch (JSONException e) {
                WTCoreLog.e("SerializableCookie.toString exception:" + e.getMessage());
                return null;
            }

            return jsonobj.toString();
        }

        /**
         * Writes the HttpCookie fields and expire in a fixed order that readObject reads back
         * exactly, so changing the order or types on one side without the other breaks
         * deserialization. A null cookie is refused with an IOException.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            if (realCookie == null) {
                WTCoreLog.e("Serialize cookie exception: cookie is null");
                throw new IOException("The cookie is null!");
            }

            out.writeObject(realCookie.getName());
            out.writeObject(realCookie.getValue());
            out.writeObject(realCookie.getComment());
            out.writeObject(realCookie.getCommentURL());
            out.writeBoolean(realCookie.getDiscard());
            out.writeObject(realCookie.getDomain());
            out.writeLong(realCookie.getMaxAge());
            out.writeObject(realCookie.getPath());
            out.writeObject(realCookie.getPortlist());
            out.writeBoolean(realCookie.getSecure());
            out.writeInt(realCookie.getVersion());
            out.writeLong(this.expire);
        }

        /**
         * Rebuilds the HttpCookie from the stream in the order writeObject used; each object slot
         * is cast to String, and a null slot passes the cast.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

            String name = (String) in.readObject();
            String value = (String) in.readObject();

            realCookie = new HttpCookie(name, value);
            realCookie.setComment((String) in.readObject());
            realCookie.setCommentURL((String) in.readObject());
            realCookie.setDiscard(in.readBoolean());
            realCookie.setDomain((String) in.readObject());
            realCookie.setMaxAge(in.readLong());
            realCookie.setPath((String) in.readObject());
            realCookie.setPortlist((String) in.readObject());
            realCookie.setSecure(in.readBoolean());
            realCookie.setVersion(in.readInt());
            this.expire = in.readLong();
        }

    }

}
