package app.data;

import android.content.SharedPreferences;

import app.dictionary.text.PrefsStore;

import java.util.HashSet;
import java.util.Set;

/**
 * The characters marked with a bullet, kept as a string set in the app's preferences. Callers on
 * worker threads change the sets they get, so every read hands out a copy.
 */
public class FavoriteStore {

    private static final String KEY = "favorites";

    private static SharedPreferences prefs() {
        if (PrefsStore.prefs == null) {
            PrefsStore.initPrefs();
        }
        return PrefsStore.prefs;
    }

    public static synchronized Set<String> getAll() {
        return new HashSet<>(prefs().getStringSet(KEY, new HashSet<>()));
    }

    public static synchronized Set<String> getFavorites() {
        return getAll();
    }

    public static synchronized void add(String hanzi) {
        Set<String> all = getAll();
        all.add(hanzi);
        prefs().edit().putStringSet(KEY, all).apply();
    }

    public static synchronized void remove(String hanzi) {
        Set<String> all = getAll();
        all.remove(hanzi);
        prefs().edit().putStringSet(KEY, all).apply();
    }

    public static synchronized void clearAll() {
        prefs().edit().remove(KEY).apply();
    }
}
