/*
 * Wraps one private SharedPreferences file that holds session and user data: login tokens and
 * their expiry, credentials, profile names, gender, goal settings, a list position, terms text and
 * a metrics list. Each value has a save method that writes it at once and a getter that falls back
 * to an empty string, 0 or false when nothing is stored; three keys can also be removed.
 * RefreshManager reads the expiry through getExpireTime to decide whether a token refresh is
 * needed.
 */
package ro.priderix.boditrax.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {

    private SharedPreferences prefs;

    public PreferencesStore(Context context) {
        initPreferences(context);
    }

    private void initPreferences(Context context) {
        // Every instance opens the same named file, so stores built from different contexts share
        // their data; MODE_PRIVATE keeps the file to this app.
        prefs = context.getSharedPreferences("com.boditrax.preferences", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    public void savePosition(int position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("position", position);
        // commit writes to disk synchronously and blocks the caller; its boolean result is ignored
        // here and in every save and clear below.
        editor.commit();
    }

    /**
     * A null Long is unboxed for putLong and throws NullPointerException. RefreshManager compares
     * this value with the current time in seconds since the epoch, so it must be stored in
     * seconds.
     */
    public void saveExpireTime(Long expireTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("expire_time", expireTime);
        editor.commit();
    }

    public void saveAccessToken(String access_token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("access_token", access_token);
        editor.commit();
    }

    public void savePartialGoal(boolean isPartialGoal) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_partial_goal", isPartialGoal);
        editor.commit();
    }

    public void saveGoalId(int goalId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("goal_id", goalId);
        editor.commit();
    }

    public void saveTermsCond(String term) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("terms_cond", term);
        editor.commit();
    }

    public boolean isPartialGoal() {
        return prefs.getBoolean("is_partial_goal", false);
    }

    public String getTermsCond() {
        return prefs.getString("terms_cond", "");
    }

    public void saveListMetrics(String listMetrics) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("list_metrics", listMetrics);
        editor.commit();
    }

    public String getListMetrics() {
        return prefs.getString("list_metrics", "");
    }

    public void saveGender(String gender) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gender", gender);
        editor.commit();
    }

    public String getGender() {
        return prefs.getString("gender", "");
    }

    public void saveRefreshToken(String refreshToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("refresh_token", refreshToken);
        editor.commit();
    }

    public String getRefreshToken() {
        return prefs.getString("refresh_token", "");
    }

    public void saveFirstName(String firstName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("first_name", firstName);
        editor.commit();
    }

    public String getFirstName() {
        return prefs.getString("first_name", "");
    }

    public void saveLastName(String lastName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_name", lastName);
        editor.commit();
    }

    public String getLastName() {
        return prefs.getString("last_name", "");
    }

    public void saveUsername(String username) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void savePassword(String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public void clearUsername() {
        // remove deletes the key, after which getUsername returns the empty-string default again.
        prefs.edit().remove("username").commit();
    }

    public void clearTermsCond() {
        prefs.edit().remove("terms_cond").commit();
    }

    public int getPosition() {
        // Returns 0 both when position 0 was saved and when nothing was saved.
        return prefs.getInt("position", 0);
    }

    public int getGoalId() {
        return prefs.getInt("goal_id", 0);
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void clearPassword() {
        prefs.edit().remove("password").commit();
    }

    public Long getExpireTime() {
        // Defaults to 0 when no expiry was ever saved, which RefreshManager treats as already
        // expired.
        return prefs.getLong("expire_time", 0);
    }
}
