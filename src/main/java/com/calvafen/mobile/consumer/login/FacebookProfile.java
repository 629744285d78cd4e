package com.calvafen.mobile.consumer.login;

import com.google.common.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a Facebook /me response (id, name, email, gender, birthday) and the body built
 * from them for the customer-connect call. Fields missing from the response stay absent.
 */
public class FacebookProfile {

    private final String facebookId;
    private final String name;
    private final String email;
    private final String gender;
    private final String birthday;

    private FacebookProfile(String facebookId, String name, String email, String gender, String birthday) {
        this.facebookId = facebookId;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
    }

    public static FacebookProfile fromJson(JSONObject object) {
        return new FacebookProfile(optString(object, "id"), optString(object, "name"),
                optString(object, "email"), optString(object, "gender"), optString(object, "birthday"));
    }

    private static String optString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    public Optional<String> getOptionalFacebookId() {
        return Optional.fromNullable(facebookId);
    }

    /**
     * A new object on each call, so callers may add their own keys. Null fields are left out.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("FacebookID", facebookId);
        json.put("Name", name);
        json.put("Email", email);
        json.put("Gender", gender);
        json.put("Birthday", birthday);
        return json;
    }
}
