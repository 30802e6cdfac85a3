// Stand-in for the Facebook SDK Graph request: "me" answers the sign-in identity's fields, DELETE
// "me/permissions" revokes (clears) the token. Runs on a worker, calls back on the main thread.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null)
                    callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        FacebookSdk.inBackground(() -> {
            final GraphResponse response = new GraphResponse(answer());
            if (callback != null)
                FacebookSdk.onMain(() -> callback.onCompleted(response));
        });
    }

    private JSONObject answer() {
        // Only the token of the signed-in session is accepted.
        if (accessToken == null || !accessToken.equals(AccessToken.getCurrentAccessToken()))
            return null;
        String path = graphPath.replaceAll("^/+|/+$", "");
        try {
            if (path.equals("me") && httpMethod == HttpMethod.GET)
                return me(FacebookSdk.identity());
            if (path.equals("me/permissions") && httpMethod == HttpMethod.DELETE) {
                // The real SDK only revokes the permissions on the server and leaves the current
                // token set until the app logs out; this stub clears it at once.
                AccessToken.setCurrentAccessToken(null);
                return new JSONObject().put("success", true);
            }
        } catch (Exception e) {
            android.util.Log.e("GraphRequest", "Graph " + graphPath + " failed: " + e);
        }
        // Any other path or method gets null JSON here, where the real Graph API would send the
        // request and answer with its data or an error.
        return null;
    }

    /** The requested fields ("id, name" by default) of the identity, name and age_range derived. */
    private JSONObject me(Properties identity) throws Exception {
        String fields = parameters.getString("fields", "id,name");
        JSONObject json = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            String value = identity.getProperty(field);
            if (value == null && field.equals("name") && identity.getProperty("first_name") != null)
                value = (identity.getProperty("first_name") + " " + identity.getProperty("last_name", "")).trim();
            if (field.equals("age_range") && identity.getProperty("birthday") != null)
                json.put(field, ageRange(identity.getProperty("birthday")));
            else if (value != null)
                json.put(field, value);
        }
        return json;
    }

    private static JSONObject ageRange(String birthday) throws Exception {
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(birthday));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        birth.add(Calendar.YEAR, age);
        if (birth.after(now)) age--;
        // Graph's brackets: under 18, 18 to 20, 21 and over.
        if (age < 18) return new JSONObject().put("max", 17);
        if (age < 21) return new JSONObject().put("min", 18).put("max", 20);
        return new JSONObject().put("min", 21);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
