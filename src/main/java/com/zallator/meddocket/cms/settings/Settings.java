/*
 * Stores app-wide values such as the first-launch flag, user and group ids, last sync time and
 * Firebase registration id in the default SharedPreferences of the given context. Each setter
 * opens an editor, writes one key and commits synchronously. Each getter returns a fixed default
 * when the key is absent. Instances built in the same application read one shared preference file,
 * so a value set through one instance is visible through another.
 */
package com.zallator.meddocket.cms.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
    /**
     * Key names are package-private, so other classes in this package can address the same
     * entries.
     */
    static final String IS_FIRST_LAUNCH = "is_first_launch";
    static final String DB_VERSION = "db_version";
    static final String USER_ID = "user_id";
    static final String USER_NAME = "user_name";
    static final String GROUP_ID = "group_id";
    static final String PARENT_ID = "parent_id";
    static final String SYNC_DATE = "sync_date";
    static final String PRESC_SERIES = "pres_series";
    static final String FIREBASE_REG_ID = "firebase_reg_id";

    private SharedPreferences preferences;

    public Settings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_LAUNCH, isFirstLaunch);
        // commit writes to storage on the caller's thread before returning, so the value is
        // persisted once the call ends.
        editor.commit();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install is treated as a first launch until
        // setFirstLaunch(false) is called.
        return preferences.getBoolean(IS_FIRST_LAUNCH, true);
    }

    public int getDBVersion() {
        // Returns 0 when no version has been stored.
        return preferences.getInt(DB_VERSION, 0);
    }

    public void setDBVersion(int version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DB_VERSION, version);
        editor.commit();
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException; the same holds
     * for setGroupId and setParentId.
     */
    public void setUserId(Long userId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(USER_ID, userId);
        editor.commit();
    }

    public Long getUserId() {
        // Returns 0 when no id is stored; the primitive long is boxed to Long on return.
        return preferences.getLong(USER_ID, 0);
    }

    public void setActiveUserName(String userName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public String getActiveUserName() {
        // Returns an empty string, not null, when no name is stored.
        return preferences.getString(USER_NAME, "");
    }

    public void setGroupId(Long groupId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(GROUP_ID, groupId);
        editor.commit();
    }

    public Long getGroupId() {
        return preferences.getLong(GROUP_ID, 0);
    }

    public void setParentId(Long parentId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PARENT_ID, parentId);
        editor.commit();
    }

    public Long getParentId() {
        return preferences.getLong(PARENT_ID, 0);
    }

    /**
     * AutoSyncService stores its formatted finish time here after each sync.
     */
    public void setSyncDate(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SYNC_DATE, val);
        editor.commit();
    }

    public String getSyncDate() {
        // Returns null until the first sync has finished.
        return preferences.getString(SYNC_DATE, null);
    }

    public void setPrescSeriesCode(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PRESC_SERIES, val);
        editor.commit();
    }

    public String getPrescSeriesCode() {
        // Returns null when no series code has been stored.
        return preferences.getString(PRESC_SERIES, null);
    }

    public String getFirebaseRegId() {
        // Returns null when no registration id has been stored.
        return preferences.getString(FIREBASE_REG_ID, null);
    }

    public void setFirebaseRegId(String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FIREBASE_REG_ID, val);
        editor.commit();
    }
}
