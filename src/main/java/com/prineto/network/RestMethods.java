/*
 * Builds and queues the app's HTTP calls to one backend host and turns some of their JSON replies
 * into cached model objects. Each public call method gathers values into a form-field map keyed by
 * ParamsKey, then passes the map to the private string-request MakeRequest. Those values come from
 * the DataProvider singleton, SettingsController, LocationController or the method's own
 * arguments. MakeRequest encodes the map with convertParams and queues the request through
 * RestController; getApiMethods alone sends a JSON body through the other MakeRequest. Results
 * reach the caller's VolleyResponseListener later, either as the raw reply or as an error message.
 * The parse methods are called separately with that reply: they check the status flag, read the
 * first element of the array named by an ObjectKey, and then either store it in DataProvider and
 * save, or return it.
 */
package com.prineto.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prineto.controllers.LocationController;
import com.prineto.controllers.RestController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.ContactsCount;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.TempSettings;
import com.prineto.dataproviders.UserAccount;
import com.prineto.dataproviders.UserActivity;
import com.prineto.dataproviders.UserPreferences;
import com.prineto.dataproviders.UserProfile;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.android.volley.Request.Priority.HIGH;

public class RestMethods {
    /**
     * Serves as the log tag for every log line here and as the queue tag for requests built by the
     * JSON overload of MakeRequest.
     */
    private static final String TAG = RestMethods.class.getSimpleName();

    /**
     * Used both by URLEncoder in convertParams and in the declared body content type, so the
     * encoding applied and the encoding announced stay the same.
     */
    public static final String CHARSET = "utf-8";
    /**
     * Sent as the Content-Type header and as the base of getBodyContentType for every form-encoded
     * request.
     */
    public static final String URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static final String JSON_CONTENT_TYPE = "application/json; charset="+CHARSET;

    /* ----------------------- REST FUNCTIONS ------------------ */

    private static void MakeRequest(int method, String url, JSONObject object, final Context context, final VolleyResponseListener listener){
        // Sends object as a JSON body and expects a JSON object back; a successful reply is handed
        // to listener.onResponse as a parsed JSONObject. The request is queued under TAG rather
        // than a per-call tag. It keeps Volley's default priority because getPriority is not
        // overridden here. Any exception while building or queueing is only logged, so in that
        // case the listener receives no callback at all.
        JsonObjectRequest jsonObjReq = null;
        try {
             jsonObjReq = new JsonObjectRequest(method, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Forwards the already parsed JSONObject without inspecting any status
                            // field; checking the reply is left to the caller.
                            listener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Prefer the server's "Message" field when the error body is JSON
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            // The error body is decoded with the platform default charset and must
                            // be a JSON object with a "Message" key. A body that is not JSON, or
                            // that lacks the key, throws inside this try. The catch then sends the
                            // generic text, so each branch reaches onError once.
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            listener.onError(obj.getString("Message"));
                        }
                        catch (Exception e) {
                            listener.onError("Error in Processing Request");
                        }

                    }
                    else {
                        // Reached when Volley has no server response, as with a timeout or no
                        // connection, so there is no body to read a message from.
                        listener.onError("Error in Processing Request");
                    }


                    // Logging runs after the listener has been told. getCause can be null for
                    // plain HTTP error statuses, in which case the log shows "null".
                    Helpers.log(Log.ERROR, TAG, "Error in Listener: "+ error.getCause());
                    VolleyLog.e("Error: ", error.getCause());
                }
            });

            // Only a fully built request is queued. A failure in the constructor skips this line
            // and lands in the catch below.
            RestController.getInstance().addToRequestQueue(jsonObjReq, TAG);
        }
        catch (Exception ex){
            Helpers.log(Log.ERROR, TAG, "MakeRequest: Catch > "+ ex.toString());
        }
    }

    private static void MakeRequest(int method, String url, final Map<String, String> params, final Context context, String tag, Request.Priority priority, final VolleyResponseListener listener){
        // Sends params as an application/x-www-form-urlencoded body and hands the reply to
        // listener.onResponse as text, not as a parsed object; callers parse it themselves, for
        // example with the parse methods below. tag and priority come from the caller. As in the
        // JSON overload, an exception while building or queueing is only logged and the listener
        // hears nothing.
        StringRequest jsonStringReq = null;
        try {
            jsonStringReq = new StringRequest(method, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply string is passed on unchanged, so a reply with status
                            // false still arrives through onResponse, not onError.
                            listener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Prefer the server's "Message" field when the error body is JSON
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            // Same rule as the JSON overload: the server's "Message" text is used
                            // when the error body is JSON with that key, and otherwise the generic
                            // text is used.
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            listener.onError(obj.getString("Message"));
                        }
                        catch (Exception e) {
                            listener.onError("Error in Processing Request");
                        }

                    }
                    else {
                        listener.onError("Error in Processing Request");
                    }

                    // Runs after onError whichever branch was taken, so every failed request
                    // leaves one log entry here.
                    Helpers.log(Log.ERROR, TAG, "Error in Listener: "+ error.getCause());
                    VolleyLog.e("Error: ", error.getCause());
                }
            }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A new map is built on each call, and only Content-Type goes into it, so no
                    // other headers are added by this request.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", URL_ENCODED_CONTENT_TYPE);
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // A null or empty map produces no body at all rather than an empty byte array;
                    // otherwise the map is encoded on demand each time Volley asks for the body.
                    return (params == null || params.size() <= 0) ? null : convertParams(params);
                }

                @Override
                public String getBodyContentType() {
                    // Evaluates to the form content type followed by "; charset=utf-8", because
                    // getParamsEncoding is overridden below to return CHARSET.
                    return URL_ENCODED_CONTENT_TYPE + "; charset=" + getParamsEncoding();
                }

                @Override
                protected String getParamsEncoding() {
                    // Returning CHARSET keeps the announced charset equal to the one URLEncoder
                    // uses in convertParams.
                    return CHARSET;
                }

                /**
                 * Set the priority of this request.
                 */
                @Override
                public Request.Priority getPriority() {
                    // Returns the caller's priority. Every call in this class passes HIGH, so all
                    // form requests are ordered ahead of Volley's normal-priority requests in its
                    // priority queue.
                    return priority;
                }
            };


            // The caller's operation name, such as "login" or "logout", is handed to
            // RestController as the tag, unlike the JSON overload, which always uses TAG.
            RestController.getInstance().addToRequestQueue(jsonStringReq, tag);
        }
        catch (Exception ex){
            Helpers.log(Log.ERROR, TAG, "MakeRequest: Catch > "+ ex.toString());
        }
    }


    /**
     * Builds the body as key=value pairs, each followed by '&'. Only values are URL-encoded, so
     * keys must already be URL-safe, as every ParamsKey name is. Pairs come out in whatever order
     * the HashMap iterates. Example: {paramUserID="12", paramFirstName="Ann Lee"} yields
     * "paramUserID=12&paramFirstName=Ann+Lee&", or the same two pairs in reverse order.
     */
    private static byte[] convertParams(Map<String, String> params){
        StringBuilder paramsString = new StringBuilder();
        for(Map.Entry<String,String> entry : params.entrySet()){
            paramsString.append(entry.getKey());
            paramsString.append('=');
            try {
                // String.valueOf turns a null value into the text "null", so a missing field is
                // sent as that word rather than left out. URLEncoder turns a space into '+' and
                // percent-escapes '&' and '=', so a value cannot split or add pairs.
                paramsString.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            } catch (UnsupportedEncodingException e) {
                // The Java platform must support UTF-8, so this fallback, which appends the raw
                // value, is not expected to run.
                paramsString.append(entry.getValue());
            }
            paramsString.append('&');
        }
        // Logs only the key set, never the values, although it uses the error level.
        Helpers.log(Log.ERROR, TAG, "[convertParams] > "+ params.keySet());
        // getBytes uses the platform default charset; the encoded values are plain ASCII by then,
        // so only the raw keys could depend on that charset.
        return paramsString.toString().getBytes();
    }

    /* ---------------------- API CALLS --------------------- */

    public static void getApiMethods(final Context context, final VolleyResponseListener listener) throws Exception {
        // Posts a JSON object holding the username and password fields through the JSON overload.
        // The reply therefore reaches listener as a JSONObject, at default priority, under the TAG
        // queue tag. JSONObject.put throws only for a null key or a non-finite number, which
        // cannot happen with these string pairs.
        JSONObject params = new JSONObject();
        try {
            params.put(ParamsKey.Username,"API_USERNAME");
            params.put(ParamsKey.Password,"API_PASSWORD");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The inner listener passes both outcomes on unchanged, so the caller sees exactly what
        // MakeRequest reports.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/api",params,context,new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void login(final Context context, final VolleyResponseListener listener) throws Exception {

        // Logs in by device. It sends the stored username as the email field, the device UUID from
        // Helpers, and the Android app type. The username is read from SettingsController under
        // "username" with a null default, so a missing setting is sent as the text "null" through
        // convertParams. The cast throws ClassCastException if some other type is stored under
        // that key.
        SettingsController settings = SettingsController.getInstance(context);
        String email = (String) settings.getValue("username", null);
        String uuid = Helpers.getDeviceUUID(context);
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.Email, email);
        params.put(ParamsKey.UUID, uuid);
        params.put(ParamsKey.AppType, Constants.App.APP_TYPE_ANDROID);


        // Queued with HIGH priority under the "login" tag; the reply text is forwarded untouched
        // for the caller to interpret.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/login",params,context,"login",HIGH,new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void updateUserAccount(final Context context, final VolleyResponseListener listener) throws Exception {
        // Pushes every cached account field back to the server. With no cached account nothing is
        // sent and the listener is never called. Numbers become text through ""+, so a user ID of
        // 42 is sent as "42".
        UserAccount userAccount = DataProvider.getInstance().getUserAccount();
        if (userAccount != null) {

            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, ""+userAccount.getUserID());
            params.put(ParamsKey.UUID, userAccount.getUuid());
            params.put(ParamsKey.PushNotificationToken, userAccount.getPushNotificationToken());
            params.put(ParamsKey.SubscriptionType, userAccount.getSubscriptionType());
            params.put(ParamsKey.AccountStatusType, userAccount.getAccountStatusType());
            params.put(ParamsKey.MediaValidityDateTimeInSeconds, ""+userAccount.getMediaValidityDateTimeInSeconds());


            // Both outcomes pass straight through to the caller's listener.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserAccount", params, context, "updateUserAccount", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void updateUserProfile(final Context context, final VolleyResponseListener listener) throws Exception {
        // The profile is null-checked, but getUserAccount() is dereferenced directly, so this
        // method also needs a cached account; without one a NullPointerException leaves the method
        // before any request is built.
        UserProfile userProfile = DataProvider.getInstance().getUserProfile();
        if (userProfile != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
            params.put(ParamsKey.FirstName, userProfile.getFirstName());
            params.put(ParamsKey.LastName, userProfile.getLastName());
            params.put(ParamsKey.MediaUrlPhoto, userProfile.getMediaUrlPhoto());
            params.put(ParamsKey.MediaUrlVideo, userProfile.getMediaUrlVideo());
            params.put(ParamsKey.MediaCaption, userProfile.getMediaCaption());
            params.put(ParamsKey.MediaType, userProfile.getMediaType());
            // The account status is always sent as the ACTIVE lookup value, whatever the cached
            // account currently holds.
            params.put(ParamsKey.AccountStatusType, Lookup.AccountStatus.ACTIVE.getValue());


            // Posts to the same user-update endpoint as updateSettings, but with profile and media
            // fields instead of settings fields.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUser", params, context, "updateUserProfile", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void parseUpdateProfileResponse(Object response){
        // Expects the reply text from updateUserProfile, a JSON object with status, userProfile
        // and description keys. On success the first array element replaces the cached
        // UserProfile, and DataProvider.save() persists it. A null, empty or non-array userProfile
        // leaves the cache as it was. Every JSON problem is logged and swallowed, so the caller
        // gets no sign of failure.
        if (response != null){
            JSONObject jsonResponse = null;
            try {
                // toString lets this accept either the String delivered by the form request or a
                // JSONObject; text that is not JSON leaves jsonResponse null, and the method then
                // does nothing more.
                jsonResponse = new JSONObject(response.toString());
            } catch (JSONException e) {
                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > "+ e.getMessage());
            }

            if (jsonResponse != null){
                // Logs the whole reply at error level on every call, successful or not.
                Helpers.log(Log.ERROR, TAG, "[parseUpdateProfileResponse] > "+ response.toString());

                try {
                    // A missing "status" key throws here and goes to the catch. Android's org.json
                    // also accepts the strings "true" and "false" here.
                    boolean status = jsonResponse.getBoolean(RestMethods.ObjectKey.Status);
                    if(status){
                        if(!jsonResponse.isNull(RestMethods.ObjectKey.UserProfile)){
                            // A value that is not an array makes getJSONArray throw, which ends in
                            // the catch; only a non-empty array reaches the cache update.
                            if (jsonResponse.getJSONArray(RestMethods.ObjectKey.UserProfile) != null && jsonResponse.getJSONArray(RestMethods.ObjectKey.UserProfile).length() > 0) {
                                // Only element 0 is used, and later elements are ignored. It is
                                // serialised again and mapped onto UserProfile by
                                // Helpers.fromJsonToObject. save() comes after set, so the profile
                                // that gets persisted is the new one.
                                DataProvider.getInstance().setUserProfile(Helpers.fromJsonToObject(jsonResponse.getJSONArray(RestMethods.ObjectKey.UserProfile).get(0).toString(), UserProfile.class));
                                DataProvider.getInstance().save();
                            }
                        }
                    }
                    else{
                        // A failed reply with no description key makes getString throw, so that
                        // case is reported by the catch log instead of this one.
                        String descError = "[parseUpdateProfileResponse|UpdateProfile failed] > " + (jsonResponse.getString(RestMethods.ObjectKey.Description) == null ? "" : jsonResponse.getString(RestMethods.ObjectKey.Description));
                        Helpers.log(Log.ERROR, TAG, descError);
                    }
                }
                catch (JSONException ex){
                    Helpers.log(Log.ERROR, TAG, "parseUpdateProfileResponse > [JSONException] > "+ex.getMessage());
                }
            }
        }
    }

    public static void updateUserPreferences(final Context context, final VolleyResponseListener listener) throws Exception {
        // Sends the cached preferences. Nothing is sent when they are null, but the cached account
        // must exist, as in updateUserProfile.
        UserPreferences userPreferences = DataProvider.getInstance().getUserPreferences();
        if (userPreferences != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
            params.put(ParamsKey.MartialStatusType, userPreferences.getMartialStatusType());
            // Ages become decimal text through ""+, so a minimum age of 18 is sent as "18".
            params.put(ParamsKey.AgeMin, ""+userPreferences.getAgeMin());
            params.put(ParamsKey.AgeMax, ""+userPreferences.getAgeMax());
            params.put(ParamsKey.LookingForGenderType, userPreferences.getLookingForGenderType());
            params.put(ParamsKey.LookingWhereType, userPreferences.getLookingWhereType());
            params.put(ParamsKey.MoodType, userPreferences.getMoodType());




            // Queued under the "updateUserPreferences" tag; the reply is forwarded as text.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/setUserPreferences", params, context, "updateUserPreferences", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void updateUserActivity(final Context context, final VolleyResponseListener listener) throws Exception {
        // Reports presence and position: the online status from the cached UserActivity, the
        // device UUID, and the latitude and longitude LocationController holds right now. Each
        // number becomes text through ""+, so a latitude of 51.5 is sent as "51.5".
        UserActivity userActivity = DataProvider.getInstance().getUserActivity();
        if (userActivity != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
            params.put(ParamsKey.UUID, Helpers.getDeviceUUID(context));
            params.put(ParamsKey.OnlineStatusType, userActivity.getOnlineStatusType());
            // The coordinates are read when this method runs, not when the request is sent, so a
            // later location change is not reflected in this request.
            params.put(ParamsKey.Latitude, ""+LocationController.getInstance().getLatitude());
            params.put(ParamsKey.Longitude, ""+LocationController.getInstance().getLongitude());


            // The endpoint is shared with updateCallTime and updatePresenceStatus, and each of
            // them sends a different set of fields.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserActivity", params, context, "updateUserActivity", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void updateCallTime(final Context context, int isCaller, long callTimeInSeconds, final VolleyResponseListener listener) throws Exception {
        // Reports one call's duration to the same activity endpoint as updateUserActivity, using a
        // different field set. isCaller is sent as decimal text, so 1 gives "1". A cached
        // UserActivity must exist for anything to be sent, even though the request holds only the
        // account ID and the two arguments.
        UserActivity userActivity = DataProvider.getInstance().getUserActivity();
        if (userActivity != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
            params.put(ParamsKey.IsCaller, ""+isCaller);
            // A duration of 95 seconds is sent as "95"; the value is passed through without any
            // check of its range.
            params.put(ParamsKey.CallDurationTimeInSeconds, ""+callTimeInSeconds);


            // Tagged "updateCallTime", so its queue entry is named apart from updateUserActivity's
            // although the target is the same.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserActivity", params, context, "updateCallTime", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void updateVideoApiData(final Context context, String videoApiData, final VolleyResponseListener listener) throws Exception {

        // Posts only the user ID and the given videoApiData string to the account-update endpoint.
        // Unlike updateUserAccount there is no null check, so a cached account must exist or a
        // NullPointerException leaves the method. parseVideoApiDataResponse stores the account
        // that comes back.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.VideoApiData, videoApiData);

        // A null videoApiData still sends the request, with the field set to the text "null" by
        // convertParams.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserAccount", params, context, "updateVideoApiData", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void parseVideoApiDataResponse(Object response){
        // Same steps as parseUpdateProfileResponse, except it reads the userAccount array and
        // replaces the cached UserAccount before saving.
        if (response != null){
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(response.toString());
            } catch (JSONException e) {
                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > "+ e.getMessage());
            }

            if (jsonResponse != null){
                Helpers.log(Log.ERROR, TAG, "[parseVideoApiDataResponse] > "+ response.toString());

                try {
                    boolean status = jsonResponse.getBoolean(RestMethods.ObjectKey.Status);
                    if(status){
                        if(!jsonResponse.isNull(RestMethods.ObjectKey.UserAccount)){
                            if (jsonResponse.getJSONArray(RestMethods.ObjectKey.UserAccount) != null && jsonResponse.getJSONArray(RestMethods.ObjectKey.UserAccount).length() > 0) {
                                // The server's account object replaces the cached one as a whole.
                                // Local account fields absent from the reply are therefore
                                // whatever fromJsonToObject leaves them as, not their earlier
                                // values.
                                DataProvider.getInstance().setUserAccount(Helpers.fromJsonToObject(jsonResponse.getJSONArray(RestMethods.ObjectKey.UserAccount).get(0).toString(), UserAccount.class));
                                DataProvider.getInstance().save();
                            }
                        }
                    }
                    else{
                        // Logs the server's description on status false. A reply that lacks the
                        // key is reported through the catch instead.
                        String descError = "[parseVideoApiDataResponse|UpdateProfile failed] > " + (jsonResponse.getString(RestMethods.ObjectKey.Description) == null ? "" : jsonResponse.getString(RestMethods.ObjectKey.Description));
                        Helpers.log(Log.ERROR, TAG, descError);
                    }
                }
                catch (JSONException ex){
                    Helpers.log(Log.ERROR, TAG, "parseVideoApiDataResponse > [JSONException] > "+ex.getMessage());
                }
            }
        }
    }

    public static void updateSettings(final Context context, final VolleyResponseListener listener) throws Exception {
        // Sends the edited values held in TempSettings to the same user-update endpoint as
        // updateUserProfile, and sends nothing when TempSettings is null. The account status here
        // comes from TempSettings, whereas updateUserProfile always sends ACTIVE.
        TempSettings tempSettings = DataProvider.getInstance().getTempSettings();
        if (tempSettings != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
            params.put(ParamsKey.FirstName, tempSettings.getFirstName());
            params.put(ParamsKey.DateOfBirth, tempSettings.getDateOfBirth());
            params.put(ParamsKey.GenderType, tempSettings.getGender());
            params.put(ParamsKey.LookingForGenderType, tempSettings.getLookingForGender());
            params.put(ParamsKey.LookingWhereType, tempSettings.getLookingWhere());
            // The age range goes as two decimal strings; nothing here checks that the minimum is
            // not above the maximum.
            params.put(ParamsKey.AgeMin, ""+tempSettings.getAgeMin());
            params.put(ParamsKey.AgeMax, ""+tempSettings.getAgeMax());
            params.put(ParamsKey.AccountStatusType, tempSettings.getAccountStatusType());

            // Queued under the "updateSettings" tag with HIGH priority.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUser", params, context, "updateSettings", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void getFriendContacts(final Context context, final VolleyResponseListener listener) throws Exception {
        // Fetches contacts of the FRIEND lookup type for the cached account, with GetProfiles set
        // to "1". getAdmirers sends the same request with the ADMIRER type. The reply text reaches
        // the listener unparsed.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, ""+DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.ContactType, Lookup.ContactType.FRIEND.getValue());
        params.put(ParamsKey.GetProfiles, "1");


        // Shares the contacts-search endpoint with getAdmirers; only the ContactType field tells
        // the two requests apart.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/findUserContacts", params, context, "getFriendContacts", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });

    }

    public static void getFilteredFriends(final Context context, final VolleyResponseListener listener) throws Exception {
        // Queries the user-search endpoint rather than the contacts endpoint. The two fetch flags
        // are sent as the literal texts "unique" and "yes".
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.FetchNonContactUsersOnly, "unique");
        params.put(ParamsKey.FetchCallerOnTop, "yes");


        // Forwards the result unchanged under the "getFilteredFriends" tag.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/findUsers", params, context, "getFilteredFriends", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });

    }

    public static void getAdmirers(final Context context, final VolleyResponseListener listener) throws Exception {
        // Same request as getFriendContacts except that ContactType carries the ADMIRER lookup
        // value.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, ""+DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.ContactType, Lookup.ContactType.ADMIRER.getValue());
        params.put(ParamsKey.GetProfiles, "1");


        // Both outcomes are forwarded untouched to the caller.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/findUserContacts", params, context, "getAdmirers", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void setFriendContact(int requestedContactId, final Context context, final VolleyResponseListener listener) throws Exception {
        // Records requestedContactId as a FRIEND of the cached account. setAdmirerContact and
        // setUnFriendContact post to the same endpoint; they differ only in the ContactType value
        // and in where the user ID comes from.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, ""+DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.ContactID, ""+requestedContactId);
        params.put(ParamsKey.ContactType, Lookup.ContactType.FRIEND.getValue());


        // Queued under "setFriendContact"; reply text is handed back as is.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/setUserContact", params, context, "setFriendContact", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void setAdmirerContact(int userId, int contactId, final Context context, final VolleyResponseListener listener) throws Exception {
        // Takes both IDs from the arguments instead of the cached account and does not read
        // DataProvider at all. The order matters: userId goes in the UserId field and contactId in
        // ContactID.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, ""+userId);
        params.put(ParamsKey.ContactID, ""+contactId);
        params.put(ParamsKey.ContactType, Lookup.ContactType.ADMIRER.getValue());


        // Shares the contact-setting endpoint with the friend and unfriend calls.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/setUserContact", params, context, "setAdmirerContact", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void updatePresenceStatus(String presenceStatus, final Context context, final VolleyResponseListener listener) throws Exception {
        // Sends only the user ID and the given online status to the activity endpoint, with no
        // location or UUID. It is the smaller counterpart of updateUserActivity.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.OnlineStatusType, presenceStatus);


        // Tagged "updatePresenceStatus"; the reply is passed through unchanged.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserActivity", params, context, "updatePresenceStatus", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void setUnFriendContact(int requestedContactId, final Context context, final VolleyResponseListener listener) throws Exception {
        // Same request shape as setFriendContact, with ContactType set to the UNFRIEND lookup
        // value.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, ""+DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.ContactID, ""+requestedContactId);
        params.put(ParamsKey.ContactType, Lookup.ContactType.UNFRIEND.getValue());


        // Forwards both outcomes under the "setUnFriendContact" tag.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/setUserContact", params, context, "setUnFriendContact", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void sendPushTokenToServer(final Context context, final VolleyResponseListener listener) throws Exception {
        // Sends just the cached push token together with the user ID; with no cached account
        // nothing is sent. The queue tag is "updatePushNotificationToken", not the method name.
        // The reply arrives as text, while parseResponsePushTokenToServer takes a JSONObject, so a
        // caller linking the two must convert the reply first.
        UserAccount userAccount = DataProvider.getInstance().getUserAccount();
        if (userAccount != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + userAccount.getUserID());
            params.put(ParamsKey.PushNotificationToken, userAccount.getPushNotificationToken());


            // Uses the general account-update endpoint, with only the two fields set.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserAccount", params, context, "updatePushNotificationToken", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void parseResponsePushTokenToServer(JSONObject jsonResponse){
        // Only logs the outcome. Unlike the other parse methods it stores nothing and takes an
        // already parsed JSONObject, so a null argument simply does nothing.
        if (jsonResponse != null){
            Helpers.log(Log.ERROR, TAG, "[parseResponsePushTokenToServer] > "+ jsonResponse.toString());

            try {
                // A missing or non-boolean status value throws and is handled by the catch below.
                boolean status = jsonResponse.getBoolean(RestMethods.ObjectKey.Status);
                if(status){
                    Helpers.log(Log.ERROR, TAG, "[parseResponsePushTokenToServer|Push Notification Token sent successfully]");

                }
                else{
                    // As in the other parsers, a reply with status false and no description key is
                    // reported by the catch rather than here.
                    String descError = "[parseResponsePushTokenToServer|Request failed] > " + (jsonResponse.getString(RestMethods.ObjectKey.Description) == null ? "" : jsonResponse.getString(RestMethods.ObjectKey.Description));
                    Helpers.log(Log.ERROR, TAG, descError);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "parseResponsePushTokenToServer > [JSONException] > "+e.getMessage());
            }
        }
    }

    public static void logout(final Context context, boolean isDeactivateAccount, final VolleyResponseListener listener) throws Exception {
        // Sends exactly one of the two logout flags, each with the value "Yes": the deactivate
        // flag when isDeactivateAccount is true, otherwise the switch-device flag. With no cached
        // account there is no request and no callback.
        if (DataProvider.getInstance().getUserAccount() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
            if (isDeactivateAccount) {
                params.put(ParamsKey.LogoutDeactivateAccount, "Yes");
            } else {
                params.put(ParamsKey.LogoutSwitchDevice, "Yes");
            }

            // Queued under the "logout" tag; clearing any local state after the reply is up to the
            // caller.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/logout", params, context, "logout", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void logMessage(final Context context, String title, String description, String logType, final VolleyResponseListener listener) throws Exception {
        // Sends a log entry tagged with the Android app type, the sender's user ID, and "UUID:"
        // followed by the cached account UUID in the extra-data field. Nothing is sent without a
        // cached account. LogDescription has the same form name as ParamsKey.Description.
        if (DataProvider.getInstance().getUserAccount() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.LogTitle, title);
            params.put(ParamsKey.LogDescription, description);
            params.put(ParamsKey.LogType, logType);
            params.put(ParamsKey.AppType, Constants.App.APP_TYPE_ANDROID);
            params.put(ParamsKey.SenderID, "" + DataProvider.getInstance().getUserAccount().getUserID());
            // The extra-data field is built by plain concatenation, so a null UUID gives the text
            // "UUID:null".
            params.put(ParamsKey.LogExtraData, "UUID:"+DataProvider.getInstance().getUserAccount().getUuid());

            // Reply text passes through unchanged under the "logMessage" tag.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/logMessage", params, context, "logMessage", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void sendPushNotification(String notificationType, String notificationTitle, String notificationContent, long sourceUserId, long destinationUserId, String destinationUserToken, String appType, final Context context, final VolleyResponseListener listener) throws Exception {
        // Validates first: any null or empty text argument, or a source or destination ID of 0 or
        // less, skips the request entirely, and the listener is never called. For example,
        // destinationUserId 0 sends nothing, while 17 with all texts present goes through. appType
        // is not checked and is sent as given.
        if (notificationType == null || notificationType.isEmpty()
                || notificationTitle == null || notificationTitle.isEmpty()
                || notificationContent == null || notificationContent.isEmpty()
                || sourceUserId <= 0
                || destinationUserId <= 0
                || destinationUserToken == null || destinationUserToken.isEmpty()
                ) {

        } else {
            // Only reached when every checked argument passed, so each field below holds a
            // non-empty value, apart from appType.
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.NotificationType, notificationType);
            params.put(ParamsKey.NotificationTitle, notificationTitle);
            params.put(ParamsKey.NotificationContent, notificationContent);
            params.put(ParamsKey.SenderID, ""+sourceUserId);
            params.put(ParamsKey.ReceiverID, ""+destinationUserId);
            params.put(ParamsKey.ReceiverToken, destinationUserToken);
            params.put(ParamsKey.AppType, appType);

            // Queued under the "sendPushNotification" tag.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/sendPushNotification", params, context, "sendPushNotification", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void getContactsCount(final Context context, final VolleyResponseListener listener) throws Exception {
        // Asks for the cached account's contact totals; pass the reply to
        // parseContactsCountResponse to cache them.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());

        // Posts only the user ID; the reply arrives as text.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/fetchUserContactsCount", params, context, "getContactsCount", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void parseContactsCountResponse(Object response){
        // Same steps as the other caching parsers: on status true, the first element of the
        // userContactsCount array becomes the cached ContactsCount, and DataProvider is saved.
        if (response != null) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(response.toString());
            } catch (JSONException e) {
                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > "+ e.getMessage());
            }

            if (jsonResponse != null){
                Helpers.log(Log.ERROR, TAG, "[parseContactsCountResponse] > "+response.toString());

                try {
                    boolean status = jsonResponse.getBoolean(RestMethods.ObjectKey.Status);
                    if(status){
                        if(!jsonResponse.isNull(RestMethods.ObjectKey.UserContactsCount)){
                            if (jsonResponse.getJSONArray(RestMethods.ObjectKey.UserContactsCount) != null && jsonResponse.getJSONArray(RestMethods.ObjectKey.UserContactsCount).length() > 0) {
                                // Element 0 alone is mapped; save() follows set so the persisted
                                // counts match what was just stored.
                                DataProvider.getInstance().setContactsCount(Helpers.fromJsonToObject(jsonResponse.getJSONArray(RestMethods.ObjectKey.UserContactsCount).get(0).toString(), ContactsCount.class));
                                DataProvider.getInstance().save();
                            }
                        }
                    }
                    else{
                        // The failure branch logs the server's description; a reply without that
                        // key is logged by the catch instead.
                        String descError = "[parseContactsCountResponse failed] > " + (jsonResponse.getString(RestMethods.ObjectKey.Description) == null ? "" : jsonResponse.getString(RestMethods.ObjectKey.Description));
                        Helpers.log(Log.ERROR, TAG, descError);
                    }
                }
                catch (JSONException ex){
                    Helpers.log(Log.ERROR, TAG, "parseContactsCountResponse > [JSONException] > "+ex.getMessage());
                }
            }
        }
    }

    public static void getUserProfile(final Context context, int id, final VolleyResponseListener listener) throws Exception {
        // Looks up another user by ID. The caller's own ID goes as MyUserID and the target as
        // SearchUserID. parseUserProfileResponse decodes the reply and returns the profile instead
        // of caching it.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.MyUserID, ""+DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.SearchUserID, ""+id);

        // Queued under "getUserProfile"; the reply is forwarded as text.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/findUserByID", params, context, "getUserProfile", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static UserProfile parseUserProfileResponse(Object response){
        // Returns the first userProfile element as a UserProfile. It returns null when the reply
        // is null or not JSON, has status false, lacks a non-empty array, or throws while being
        // read. The cache is never touched, so a looked-up profile does not replace the user's
        // own.
        UserProfile userProfile = null;
        if (response != null) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(response.toString());
            } catch (JSONException e) {
                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > "+ e.getMessage());
            }

            if (jsonResponse != null){
                Helpers.log(Log.ERROR, TAG, "[parseUserProfileResponse] > "+response.toString());

                try {
                    boolean status = jsonResponse.getBoolean(RestMethods.ObjectKey.Status);
                    if(status){
                        if(!jsonResponse.isNull(RestMethods.ObjectKey.UserProfile)){
                            if (jsonResponse.getJSONArray(RestMethods.ObjectKey.UserProfile) != null && jsonResponse.getJSONArray(RestMethods.ObjectKey.UserProfile).length() > 0) {
                                // Only the first array element is converted; any other elements
                                // are ignored.
                                userProfile = Helpers.fromJsonToObject(jsonResponse.getJSONArray(RestMethods.ObjectKey.UserProfile).get(0).toString(), UserProfile.class);
                            }
                        }
                    }
                    else{
                        String descError = "[parseUserProfileResponse failed] > " + (jsonResponse.getString(RestMethods.ObjectKey.Description) == null ? "" : jsonResponse.getString(RestMethods.ObjectKey.Description));
                        Helpers.log(Log.ERROR, TAG, descError);
                    }
                }
                catch (JSONException ex){
                    Helpers.log(Log.ERROR, TAG, "parseUserProfileResponse > [JSONException] > "+ex.getMessage());
                }
            }
        }

        // Callers must handle null, since every failure path leaves userProfile unassigned.
        return userProfile;
    }

    public static void removeContact(final Context context, int contactId, String contactType, boolean isUpdateBoth, final VolleyResponseListener listener) throws Exception {
        // Removes a contact relation from the cached account. isUpdateBoth is sent as Java's
        // boolean text, "true" or "false", and contactType is passed through as given.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, ""+DataProvider.getInstance().getUserAccount().getUserID());
        params.put(ParamsKey.ContactID, ""+contactId);
        params.put(ParamsKey.ContactType, contactType);
        params.put(ParamsKey.GetProfiles, "Prineto");
        params.put(ParamsKey.UpdateBoth, ""+isUpdateBoth);

        // Queued under the "removeContact" tag; the reply text goes straight to the listener.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/removeContact", params, context, "removeContact", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void getUserAccount(final Context context, int userId, final VolleyResponseListener listener) throws Exception {
        // Fetches an account by posting only a user ID to the account-update endpoint; the reply
        // is decoded by parseUserAccountResponse.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.UserId, ""+userId);

        // Its tag, "getUserAccount", sets it apart from updateUserAccount, which posts to the same
        // endpoint.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserAccount", params, context, "getUserAccount", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static UserAccount parseUserAccountResponse(Object response){
        // Mirrors parseUserProfileResponse for the userAccount array. It returns the first element
        // as a UserAccount, or null on any failure, and does not change the cache.
        UserAccount userAccount = null;
        if (response != null) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(response.toString());
            } catch (JSONException e) {
                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > "+ e.getMessage());
            }

            if (jsonResponse != null){
                Helpers.log(Log.ERROR, TAG, "[parseUserAccountResponse] > "+response.toString());

                try {
                    boolean status = jsonResponse.getBoolean(RestMethods.ObjectKey.Status);
                    if(status){
                        if(!jsonResponse.isNull(RestMethods.ObjectKey.UserAccount)){
                            if (jsonResponse.getJSONArray(RestMethods.ObjectKey.UserAccount) != null && jsonResponse.getJSONArray(RestMethods.ObjectKey.UserAccount).length() > 0) {
                                // Only element 0 is mapped onto UserAccount; later elements are
                                // dropped.
                                userAccount = Helpers.fromJsonToObject(jsonResponse.getJSONArray(RestMethods.ObjectKey.UserAccount).get(0).toString(), UserAccount.class);
                            }
                        }
                    }
                    else{
                        String descError = "[parseUserAccountResponse failed] > " + (jsonResponse.getString(RestMethods.ObjectKey.Description) == null ? "" : jsonResponse.getString(RestMethods.ObjectKey.Description));
                        Helpers.log(Log.ERROR, TAG, descError);
                    }
                }
                catch (JSONException ex){
                    Helpers.log(Log.ERROR, TAG, "parseUserAccountResponse > [JSONException] > "+ex.getMessage());
                }
            }
        }

        // Null here covers every failure case: no reply, text that is not JSON, status false, a
        // missing or empty array, or a read error.
        return userAccount;
    }

    public static void sendReportAbuse(final Context context, int abusedUserId, int abuserId, String report, final VolleyResponseListener listener) throws Exception {
        // Runs only when an account is cached, yet both IDs come from the arguments. abusedUserId
        // goes in the UserId field, abuserId in AbuserId, and the report text as Description.
        if (DataProvider.getInstance().getUserAccount() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + abusedUserId);
            params.put(ParamsKey.AbuserId, "" + abuserId);
            params.put(ParamsKey.Description, report);

            // Queued under "sendReportAbuse"; both outcomes go back unchanged.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/reportAbuse", params, context, "sendReportAbuse", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void sendVoipPushNotification(final Context context, String token, final VolleyResponseListener listener) throws Exception {
        // Posts only the given device token. No account is read and no null check is made, so a
        // null token is sent as the text "null".
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.DeviceToken, token);

        // Tagged "sendVoipPushNotification"; the reply is forwarded as text.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/sendVoipPushNotification", params, context, "sendVoipPushNotification", HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    /* ------------------- Object Keys --------------- */

    public interface ObjectKey {
        /**
         * Key names read from JSON replies by the parse methods. Status and Description are read
         * in every parsed reply, and the remaining keys name the array that carries the payload.
         */
        String Auth = "auth";
        String UserAccount = "userAccount";
        String UserProfile = "userProfile";
        String UserActivity = "userActivity";
        String UserPreferences = "userPreferences";
        String UserProfiles = "userProfiles";
        String UserContactsCount = "userContactsCount";
        String ContactsInfo = "userContactsInfo";
        String UserTasks = "userTasks";
        String Status = "status";
        String Description = "description";
    }

    /**
     * Form field names for the url-encoded bodies; convertParams appends them without escaping.
     * Description and LogDescription share one name, so a single request map can hold only one of
     * them.
     */
    public interface ParamsKey {
        String Username = "paramUsername";
        /**
         * Password is sent by getApiMethods in a JSON body and by login3 and authenticateUser in
         * form bodies.
         */
        String Password = "paramPassword";

        String UserId = "paramUserID";
        String UUID = "paramUuid";
        String PushNotificationToken = "paramPushNotificationsToken";
        String SubscriptionType = "paramSubscriptionType";
        String AccountStatusType = "paramAccountStatusType";
        String MediaValidityDateTimeInSeconds = "paramMediaValidityDateTime";

        String FirstName = "paramFirstName";
        String LastName = "paramLastName";
        String AvailabilityTimeType = "paramAvailabilityTimeType";
        String Longitude = "paramLongitude";
        String Latitude = "paramLatitude";
        String LanguageType = "paramLanguageType";
        String DateOfBirth = "paramDateOfBirth";
        String Description = "paramDescription";
        String GenderType = "paramGenderType";
        String LookingForGenderType = "paramLookingForGenderType";
        String Age = "paramAge";
        String AgeMin = "paramAgeMin";
        String AgeMax = "paramAgeMax";
        String Fame = "paramFame";
        String FameScore = "paramFameScore";
        String RankType = "paramRankType";
        String LookingWhereType = "paramLookingWhereType";
        String MartialStatusTypePreferences = "paramMartialStatusTypePreferences";
        String VideoApiData = "paramVideoApiData";
        String AboutMe = "paramAboutMe";
        String MediaUrlPhoto = "paramMediaUrlPhoto";
        String MediaUrlVideo = "paramMediaUrlVideo";
        String MediaUrlAudio = "paramMediaUrlAudio";
        String MediaType = "paramMediaType";
        String MediaCaption = "paramMediaCaption";
        String OnlineStatusType = "paramOnlineStatusType";

        String UpdateBoth = "paramUpdateBoth";
        String MartialStatusTypeProfile = "paramMartialStatusTypeProfile";

        String AppType = "paramAppType";

        String ReceiverID = "paramReceiverID";
        String SenderID = "paramSenderID";
        String ReceiverToken = "paramReceiverToken";
        String NotificationType = "paramNotificationType";
        String NotificationTitle = "paramNotificationTitle";
        String NotificationContent = "paramNotificationContent";

        String FetchNonContactUsersOnly = "paramFetchNonContactUsersOnly";
        String FetchCallerOnTop = "paramFetchCallerOnTop";

        String PageSize = "paramPageSize";
        String PageFrom = "paramPageFrom";
        String ContactID = "paramContactID";
        String ContactType = "paramContactType";
        String GetProfiles = "paramGetProfiles";

        String Email = "paramEmail";
        String MyUserID = "paramMyUserID";
        String SearchUserID = "paramSearchUserID";

        String LogoutDeactivateAccount = "paramLogoutDeactivateAccount";
        String LogoutSwitchDevice = "paramLogoutSwitchDevice";

        String LogTitle = "paramTitle";
        String LogType = "paramLogType";
        String LogExtraData = "paramExtraData";
        String LogDescription = "paramDescription";

        String AbuserId = "paramAbuserID";

        String City = "paramCity";
        String Country = "paramCountry";

        String DeviceToken = "paramDeviceToken";

        String LoginType = "paramLoginType";

        String SortByDescendingOrder = "paramSortByDescendingOrder";

        String IsCaller = "paramIsCaller";
        String CallDurationTimeInSeconds = "paramCallDurationTimeInSeconds";

        String MartialStatusType = "paramMartialStatusType";
        String MoodType = "paramMoodType";

        /**
         * AppVersion is sent only by login2, login3 and updateUserAccount2.
         */
        String AppVersion =  "paramAppVersion";

    }

    /* ---------------------- API CALLS --------------------- */

    public static void login2(final Context context, final VolleyResponseListener listener) throws Exception {
        // Same request as login with AppVersion added, posted to a separate login2 endpoint under
        // its own tag.
        SettingsController settings = SettingsController.getInstance(context);
        String email = (String) settings.getValue("username", null);
        String uuid = Helpers.getDeviceUUID(context);
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.Email, email);
        params.put(ParamsKey.UUID, uuid);
        params.put(ParamsKey.AppType, Constants.App.APP_TYPE_ANDROID);
        // AppVersion is a fixed literal, the same one used by login3 and updateUserAccount2, so
        // all three must change together.
        params.put(ParamsKey.AppVersion, "1.0.1");


        MakeRequest(Request.Method.POST, "https://api.server.example:7007/login2",params,context,"login2",HIGH,new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void login3(final Context context, String email, String pass, String loginType, final VolleyResponseListener listener) throws Exception {
        // Takes email, password and login type from the arguments instead of settings. The
        // password is URL-encoded into the form body like every other value.
        String uuid = Helpers.getDeviceUUID(context);
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.Email, email);
        params.put(ParamsKey.Password, pass);
        params.put(ParamsKey.UUID, uuid);
        params.put(ParamsKey.LoginType, loginType);
        params.put(ParamsKey.AppType, Constants.App.APP_TYPE_ANDROID);
        params.put(ParamsKey.AppVersion, "1.0.1");


        // Queued under "login3" with HIGH priority; the reply text is handed back unparsed.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/login3",params,context,"login3",HIGH,new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void authenticateUser(final Context context, String username, String password, String loginType, final VolleyResponseListener listener) throws Exception {
        // Sends only the username in the Email field, the password and the login type, without a
        // device UUID or app type.
        Map<String, String> params = new HashMap<>();
        params.put(ParamsKey.Email, username);
        params.put(ParamsKey.Password, password);
        params.put(ParamsKey.LoginType, loginType);


        // Queued under "authenticateUser"; both outcomes are forwarded unchanged.
        MakeRequest(Request.Method.POST, "https://api.server.example:7007/authenticateUser",params,context,"authenticateUser",HIGH,new VolleyResponseListener() {
            @Override
            public void onError(String response) {
                listener.onError(response);
            }

            @Override
            public void onResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }

    public static void updateUserActivity2(final Context context, final VolleyResponseListener listener) throws Exception {
        // Same fields and preconditions as updateUserActivity, posted to a separate
        // updateUserActivity2 endpoint under its own tag.
        UserActivity userActivity = DataProvider.getInstance().getUserActivity();
        if (userActivity != null) {
            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, "" + DataProvider.getInstance().getUserAccount().getUserID());
            params.put(ParamsKey.UUID, Helpers.getDeviceUUID(context));
            params.put(ParamsKey.OnlineStatusType, userActivity.getOnlineStatusType());
            params.put(ParamsKey.Latitude, ""+LocationController.getInstance().getLatitude());
            params.put(ParamsKey.Longitude, ""+LocationController.getInstance().getLongitude());


            // The coordinates above are read when the method runs, as in updateUserActivity.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserActivity2", params, context, "updateUserActivity2", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

    public static void updateUserAccount2(final Context context, final VolleyResponseListener listener) throws Exception {
        // Same fields as updateUserAccount plus AppVersion, posted to updateUserAccount2. Nothing
        // is sent when no account is cached.
        UserAccount userAccount = DataProvider.getInstance().getUserAccount();
        if (userAccount != null) {

            Map<String, String> params = new HashMap<>();
            params.put(ParamsKey.UserId, ""+userAccount.getUserID());
            params.put(ParamsKey.UUID, userAccount.getUuid());
            params.put(ParamsKey.PushNotificationToken, userAccount.getPushNotificationToken());
            params.put(ParamsKey.SubscriptionType, userAccount.getSubscriptionType());
            params.put(ParamsKey.AccountStatusType, userAccount.getAccountStatusType());
            params.put(ParamsKey.MediaValidityDateTimeInSeconds, ""+userAccount.getMediaValidityDateTimeInSeconds());
            params.put(ParamsKey.AppVersion, "1.0.1");


            // Queued under "updateUserAccount2"; the reply text goes straight to the caller's
            // listener.
            MakeRequest(Request.Method.POST, "https://api.server.example:7007/updateUserAccount2", params, context, "updateUserAccount2", HIGH, new VolleyResponseListener() {
                @Override
                public void onError(String response) {
                    listener.onError(response);
                }

                @Override
                public void onResponse(Object response) {
                    listener.onResponse(response);
                }
            });
        }
    }

}
