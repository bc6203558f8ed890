/*
 * Wraps the app's default SharedPreferences with typed accessors for two sort choices and one
 * boolean setting; every setter writes asynchronously with apply().
 */
package com.david.downloadvideo.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPManager {

    public static final String SORT = "SPManager.SORT";
    public static final String SORT_ALL = "SPManager.SORT_ALL";
    public static final String SETTINGs = "SPManager.SETTINGS";
    private SharedPreferences sp;

    private SPManager(Context context){
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Despite the name, each call builds a new wrapper; all of them read the same default
     * preferences.
     */
    public static synchronized SPManager getInstance(Context context){
        return new SPManager(context);
    }

    public SharedPreferences getSharedPreferences(){
        return sp;
    }

    /**
     * Clears every key in the default preferences, not only the three defined here.
     */
    public void clear(){
        sp.edit().clear().apply();
    }

    public int getSortType() {
        // Both sort values default to 0 when never set.
        return sp.getInt(SORT, 0);
    }

    public void setSortType(int item) {
        sp.edit().putInt(SORT, item).apply();
    }

    public int getSortTypeAll() {
        return sp.getInt(SORT_ALL, 0);
    }

    public void setSortTypeAll(int item) {
        sp.edit().putInt(SORT_ALL, item).apply();
    }

    public boolean getSetting() {
        // Defaults to true when never set.
        return sp.getBoolean(SETTINGs, true);
    }

    public void setSetting(Boolean isShow) {
        sp.edit().putBoolean(SETTINGs, isShow).apply();
    }

}
