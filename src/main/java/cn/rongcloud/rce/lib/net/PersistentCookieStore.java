/*
 * The first instance creates the shared JDK store under a class lock and fills it from the
 * preferences; later instances only open the same preferences file. add updates memory first and
 * then saves or deletes the JSON copy, remove and removeAll delete the saved copy first, and reads
 * come from memory alone.
 */
package cn.rongcloud.rce.lib.net;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore that keeps its cookies in SharedPreferences, so a session outlives the process.
 * All instances share one in-memory store (the JDK's, which does the matching), loaded from the
 * preferences once; each cookie is saved under its host (none for a domain cookie, so any host of
 * the domain replaces or removes it), name, domain and path, with its URI and expiry.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "RceCookiePrefs";

    /**
     * Static so each instance sees cookies added through another; null until the first constructor
     * runs.
     */
    private static CookieStore store;
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The class lock keeps two threads that construct at once from loading twice.
        synchronized (PersistentCookieStore.class) {
            if (store == null) {
                store = new CookieManager().getCookieStore();
                load();
            }
        }
    }

    /**
     * An entry that is not a JSON string, lacks a key, or holds a bad name or URI is deleted
     * instead of stopping the load.
     */
    private void load() {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                long expiry = json.optLong("expiry", -1);
                if (expiry != -1) {
                    // Remaining life in seconds, e.g. an expiry 90,000 ms from now gives 90; a
                    // past expiry deletes the entry. A saved -1 skips this, so a session cookie
                    // returns on every start.
                    long maxAge = (expiry - System.currentTimeMillis()) / 1000;
                    if (maxAge <= 0) {
                        prefs.edit().remove(entry.getKey()).apply();
                        continue;
                    }
                    cookie.setMaxAge(maxAge);
                }
                store.add(URI.create(json.getString("uri")), cookie);
            } catch (JSONException | ClassCastException | IllegalArgumentException e) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        String key = key(uri, cookie);
        // Max-age 0 marks the cookie expired, so its saved copy is deleted rather than rewritten.
        if (cookie.getMaxAge() == 0) {
            prefs.edit().remove(key).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uri", uri.toString());
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.putOpt("domain", cookie.getDomain());
            json.putOpt("path", cookie.getPath());
            json.put("secure", cookie.getSecure());
            // Stored as an absolute time so load can recompute the max-age, e.g. 3600 becomes now
            // plus 3,600,000 ms.
            json.put("expiry", cookie.getMaxAge() < 0 ? -1
                    : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            prefs.edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(uri, cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }

    /**
     * Host-only cookies are keyed by host, domain cookies by domain alone, e.g. "h|sid|null|/"
     * versus "|sid|.d|/".
     */
    private static String key(URI uri, HttpCookie cookie) {
        return (cookie.getDomain() != null ? "" : uri.getHost())
                + "|" + cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }
}
