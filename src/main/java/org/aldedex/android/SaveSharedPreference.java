/*
 * Stores and reads the app's session and cached data as strings in the default shared preferences
 * of the given context. Each setter writes one key with apply(), which updates the in-memory
 * values at once and writes to disk in the background, so a getter called right afterwards already
 * sees the new value. Each getter returns "" for a key that was never written, so callers cannot
 * tell an unset key from one set to an empty string. The payee keys hold the member currently
 * picked for payment; PaymentActivity reads all of them and resets them together after a
 * successful submission.
 */
package org.aldedex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SaveSharedPreference {

    /**
     * These are the key names in the preference file. Renaming one leaves values stored under the
     * old name unreachable.
     */
    private static final String PREF_USER_NAME= "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_ROLE = "role";
    private static final String PREF_USER_ID = "userid";
    private static final String PREF_PROFILE = "profile";
    /**
     * The key text is "payments", not a name starting with "profile", even though the constant is
     * named PREF_PROFILE_PAYMENTS.
     */
    private static final String PREF_PROFILE_PAYMENTS  = "payments";
    private static final String PREF_PRAYERS = "prayers";
    private static final String PREF_EVENTS = "events";
    private static final String PREF_ALL_USERS = "allusers";
    /**
     * These six payee keys together describe one selected member; PaymentActivity reads all six
     * and clears them as a group.
     */
    private static final String PREF_PAYEE = "payee";
    private static final String PREF_PAYEE_NAME = "payee_name";
    private static final String PREF_PAYEE_EMAIL = "payee_email";
    private static final String PREF_PAYEE_ADDRESS = "payee_address";
    private static final String PREF_PAYEE_AMOUNT = "payee_amount";
    private static final String PREF_PAYEE_OVERDUE = "payee_overdue";
    private static final String PREF_RELOAD = "reload";

    /**
     * Every accessor goes through the default preferences for ctx, so the same key read through
     * any Context of the app gives the same value.
     */
    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Each setter opens its own editor and applies only its own key, so setting several values
     * means several separate writes.
     */
    static void setReload(Context ctx, String reload) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_RELOAD, reload);
        editor.apply();
    }

    /**
     * A missing key yields "".
     */
    static String getReload(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_RELOAD, "");
    }

    static void setUserName(Context ctx, String userName) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_NAME, userName);
        editor.apply();
    }

    static String getUserName(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_NAME, "");
    }

    static void setPassword(Context ctx, String password) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PASSWORD, password);
        editor.apply();
    }

    static String getPassword(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PASSWORD, "");
    }

    static void setToken(Context ctx, String token) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_TOKEN, token);
        editor.apply();
    }

    /**
     * Returns the token without the "Bearer " prefix; PaymentActivity adds the prefix when it
     * builds the authorization header.
     */
    static String getToken(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_TOKEN, "");
    }

    static void setRole(Context ctx, String role) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_ROLE, role);
        editor.apply();
    }

    static String getRole(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_ROLE, "");
    }

    static void setUserId(Context ctx, String userId) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_ID, userId);
        editor.apply();
    }

    /**
     * The getter is spelled getUserID and the setter setUserId, but both use the same key.
     * PaymentActivity sends this value as CreatedBy.
     */
    static String getUserID(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_ID, "");
    }

    static void setProfile(Context ctx, String profile) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PROFILE, profile);
        editor.apply();
    }

    static String getProfile(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PROFILE, "");
    }

    static void setPayments(Context ctx, String payments) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PROFILE_PAYMENTS, payments);
        editor.apply();
    }

    static String getPayments(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PROFILE_PAYMENTS, "");
    }

    static void setPrayers(Context ctx, String prayers) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PRAYERS, prayers);
        editor.apply();
    }

    static String getPrayers(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PRAYERS, "");
    }

    static void setEvents(Context ctx, String events) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_EVENTS, events);
        editor.apply();
    }

    static String getEvents(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_EVENTS, "");
    }

    /**
     * A whole user list is stored as one string value; any structure inside it is up to the
     * caller.
     */
    static void setAllUsers(Context ctx, String users) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_ALL_USERS, users);
        editor.apply();
    }

    static String getAllUsers(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_ALL_USERS, "");
    }

    static void setPayee(Context ctx, String payee) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PAYEE, payee);
        editor.apply();
    }

    /**
     * PaymentActivity sends this value as the UserId of the payment.
     */
    static String getPayee(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PAYEE, "");
    }

    static void setPayeeName(Context ctx, String payee_name) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PAYEE_NAME, payee_name);
        editor.apply();
    }

    static String getPayeeName(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PAYEE_NAME, "");
    }

    static void setPayeeEmail(Context ctx, String payee_email) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PAYEE_EMAIL, payee_email);
        editor.apply();
    }

    static String getPayeeEmail(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PAYEE_EMAIL, "");
    }

    static void setPayeeAddress(Context ctx, String payee_address) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PAYEE_ADDRESS, payee_address);
        editor.apply();
    }

    static String getPayeeAddress(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PAYEE_ADDRESS, "");
    }

    /**
     * String.valueOf returns a String argument unchanged, except that a null argument is stored as
     * the text "null".
     */
    static void setPayeeAmount(Context ctx, String payee_amount) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PAYEE_AMOUNT, String.valueOf(payee_amount));
        editor.apply();
    }

    static String getPayeeAmount(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PAYEE_AMOUNT, "");
    }

    /**
     * Uses the same conversion as setPayeeAmount, so a null argument becomes "null".
     */
    static void setPayeeOverdue(Context ctx, String payee_overdue) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_PAYEE_OVERDUE, String.valueOf(payee_overdue));
        editor.apply();
    }

    /**
     * Like the other payee getters, this returns "" once PaymentActivity has cleared the key after
     * a payment.
     */
    static String getPayeeOverdue(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_PAYEE_OVERDUE, "");
    }
}
