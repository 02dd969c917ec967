// Stand-in for Firebase's FirebaseInstanceId (not served by any registry here). Google's token
// service cannot be reached here, so getToken() always answers null and sign-up sends no
// deviceId (JSONObject.accumulate with a null value adds no key).
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Always null: no token can be fetched here. */
    public String getToken() {
        return null;
    }
}
