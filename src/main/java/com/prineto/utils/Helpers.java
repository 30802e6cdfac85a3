package com.prineto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.controllers.AppController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stateless static helpers for logging, dialogs, files, JSON and device information. Most need a
 * Context and should be called on the main thread where they touch views.
 */
public class Helpers {

    private static final String TAG = Helpers.class.getName();

    /**
     * Write Log messages into LogCat
     *
     * @param logLevel the log level
     *                 2= Log.v, 3= Log.d, 4= Log.i, 5= Log.w, 6= Log.e
     * @param tag      the tag
     * @param msg      the msg
     */
    public static void log(int logLevel, String tag, String msg) {
        // These cases match the android.util.Log priority constants. Any other value, including
        // Log.ASSERT, logs nothing.
        switch (logLevel) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Show message.
     *
     * @param context the context
     * @param rootV   the root v
     * @param message the message
     */
    public static void showMessage(Context context, View rootV, String message) {
        // Snackbar on API 21+ needs rootV to find a parent. The Toast branch ignores rootV.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Snackbar mSnackbar = Snackbar.make(rootV, message, Snackbar.LENGTH_LONG);
            View mView = mSnackbar.getView();
            // This recolors the Snackbar's built-in message view, found by the design library's
            // id.
            TextView txtv = (TextView) mView.findViewById(R.id.snackbar_text);
            txtv.setTextColor(context.getResources().getColor(R.color.text_color));
            mSnackbar.show();
        } else {
            Toast.makeText(context, message,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Log message to db.
     *
     * @param context the context
     * @param title   the title
     * @param msg     the msg
     * @param level   the level
     */
    public static void logMessageToDB(Context context, String title, String msg, String level) {
        try {
            RestMethods.logMessage(context, title, msg, level, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[logMessageToDB|onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.INFO, TAG, "[logMessageToDB|onResponse] > " + response.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to check the Internet connection state..
     *
     * @param context application context
     * @return state of connections -  0: disconnect, 1: WI-FI, 2: mobile network
     */
    public static int CheckNetworkStatus(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return Constants.Network.TYPE_WIFI;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return Constants.Network.TYPE_MOBILE;
        }
        // This is also 0 for an active network that is neither Wi-Fi nor mobile.
        return Constants.Network.TYPE_NOT_CONNECTED;
    }


    /**
     * Write a text into a specific file
     *
     * @param fileName the file name
     * @param data     the string
     */
    public static void writeFile(String fileName, String data) {
        try {
            File file = new File(fileName);
            // createNewFile returns false for an existing file. The stream below then truncates
            // it, so old content is replaced, not appended.
            file.createNewFile();

            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);

            try {
                osw.append(data);
            } finally {
                // Closing the writer flushes its buffered characters into fOut and closes fOut too.
                osw.close();
                fOut.close();
            }

            Helpers.log(Log.INFO, TAG, "WriteFBHashToFile: Done: ");
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the file was written.
            Helpers.log(Log.ERROR, TAG, "WriteFBHashToFile: Exception: " + e.getMessage());
        }
    }

    /**
     * From json to object.
     *
     * @param <T>        the type parameter
     * @param jsonData   the json data
     * @param objectType the object type
     * @return the t
     */
    public static <T> T fromJsonToObject(String jsonData, Class<T> objectType) {
        if (null == objectType) throw new IllegalArgumentException("object is null");
        // Empty input is rejected so callers get an exception instead of Gson's null result.
        // Whitespace-only text still passes.
        if (null == jsonData || jsonData.equals(""))
            throw new IllegalArgumentException("jsonData is empty or null");
        Gson gson = new Gson();
        return gson.fromJson(jsonData, objectType);
    }

    /**
     * From object to json.
     *
     * @param object the object
     * @return the string
     */
    public static String fromObjectToJson(Object object) {
        // Rejects null here, because Gson would otherwise serialize it as the text "null".
        if (null == object) throw new IllegalArgumentException("object is null");
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Gets temp file name and to ensure it has unique name
     *
     * @return the temp file name
     */
    public static String getTempFileName() {

        String fileName = null;
        try {
            // The name depends only on the account's UUID and email, so every call for the same
            // account returns the same name.
            String userUUID = DataProvider.getInstance().getUserAccount().getUuid();
            String userEmail = DataProvider.getInstance().getUserAccount().getEmail();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update((userUUID + "_" + userEmail).getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255 before hex conversion. For
                // example, byte -1 becomes "ff".
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            fileName = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // This is null if MD5 is unavailable.
        return fileName;
    }

    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * Gets photo file uri.
     *
     * @param context the context
     * @return the photo file uri
     */
    public static Uri getPhotoFileUri(Context context) {

        Uri photoURI = null;
        // The name is fixed per device, so every call points at the same file path.
        String fileName = "temp_" + getDeviceUUID(context) + ".png";
        // Get safe storage directory depending on external storage status
        if (isExternalStorageAvailable()) {
            // Get safe storage directory for photos
            File mediaStorageDir = new File(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), TAG);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                // A Uri is still returned below even though its directory may not exist.
                Helpers.log(Log.ERROR, TAG, "failed to create directory");
            }
            // Return the file target for the photo based on filename
            photoURI = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + fileName));
        }
        // This is null unless external storage is mounted read-write.
        return photoURI;
    }

    /**
     * Delete file.
     *
     * @param filePath the file path
     * @return b boolean
     */
    public static boolean deleteFile(String filePath){
        File file = new File(filePath);
        // This is false when the file is missing or cannot be removed. Nothing is thrown for a
        // missing file.
        boolean b= file.delete();
        return b;
    }

    /**
     * Show errorMessage box.
     *
     * @param activity        the activity
     * @param title           the title
     * @param msg             the msg
     */
    public static void showErrorMessageBox(Activity activity,
            String title, String msg) {
            try {
                AlertDialog.Builder popupBuilder = new AlertDialog.Builder(activity);
                // A custom TextView is used instead of setMessage so the text can be centered.
                TextView myMsg = new TextView(activity);

                myMsg.setText(msg);
                // Center the message
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);

                popupBuilder.setTitle(title);

                // A null listener means OK only dismisses the dialog.
                popupBuilder.setPositiveButton(activity.getString(R.string.ok),
                        null);
                popupBuilder.setView(myMsg);

                // Any failure while showing, for example when the activity window is gone, is
                // silently ignored.
                popupBuilder.show();
            } catch (Exception e) {
            }
    }


    /**
     * Show error popup with restart app.
     *
     * @param activity       the activity
     * @param title          the title
     * @param message        the message
     */
    public static void showErrorPopupWithRestartApp(Activity activity, String title, String message) {
        try{
            AlertDialog.Builder popupBuilder = new AlertDialog.Builder(activity);
            popupBuilder.setTitle(title);
            popupBuilder.setMessage(message);
            popupBuilder.setPositiveButton(activity.getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Restart app and reload all resources and screen
                    AppController.getInstance().restartApp(null);
                }
            });
            popupBuilder.setNegativeButton(activity.getString(R.string.skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Skip does not restart anything. It only fires this event to the app.
                    AppController.getInstance().fireAppEvent(new MessageEvent(EventType.CLOSE_APP));
                }
            });
            popupBuilder.show();
        }catch (Exception ex){}
    }

    /**
     * Gets device dpi value.
     *
     * @param number the number
     * @return the device dpi value
     */
    public static int getDeviceDpiValue(float number) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating them. For example, 3 * 1.5 = 4.5 becomes 5.0 and then 5.
        return (int) (number * Constants.App.SCALE_DENSITY + 0.5f);
    }

    /**
     * Gets device width.
     *
     * @param howPercent the how percent
     * @return the device width
     */
    public static double getDeviceWidth(double howPercent) {
        // howPercent is on a 0–100 scale. For example, 25 gives a quarter of DEFAULT_SCREEN_WIDTH.
        // The result comes from the constant, not the real display size.
        double value = (howPercent / 100) * Constants.App.DEFAULT_SCREEN_WIDTH;
        return value;
    }

    /**
     * Gets device height.
     *
     * @param howPercent the how percent
     * @return the device height
     */
    public static double getDeviceHeight(double howPercent) {
        double value = (howPercent / 100) * Constants.App.DEFAULT_SCREEN_HEIGHT;
        return value;
    }

    /**
     * Get Device Status bar height in percent calculated base on
     * device default resolution.
     *
     * @param context the context
     * @return Height of status bar in percent
     */
    public static double getStatusBarHeight(Context context){
        double result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the guard below skips
        // the lookup.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        // The pixel height is expressed as a percent of DEFAULT_SCREEN_HEIGHT so it matches
        // getDeviceHeight. For example, 48 px against 1920 gives 2.5. It returns 0 when the
        // resource is missing.
        double percentResult= (result/Constants.App.DEFAULT_SCREEN_HEIGHT)*100;
        return percentResult;
    }

    /**
     * Gets device uuid.
     *
     * @param context the context
     * @return the device uuid
     */
    public static String getDeviceUUID(Context context) {
        TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // This needs the phone-state permission and can be null on devices without telephony.
        String deviceUUID = tManager.getDeviceId();
        return deviceUUID;
    }

    /**
     * Generate device id.
     *
     * @param context the context
     * @return the string
     */
    public static String generateDeviceId(Context context){
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wm.getConnectionInfo();
        String macAddress = wInfo.getMacAddress();

        // Prefixing "" turns a null ANDROID_ID into the text "null", so hashCode below cannot fail
        // on it.
        String androidId = "" + android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Each 32-bit hashCode is widened to a long for one half of the UUID. The same inputs
        // always yield the same id.
        UUID deviceUuid = new UUID(androidId.hashCode(), macAddress.hashCode());

        return deviceUuid.toString();
    }

    /**
     * Gets file extension from url
     *
     * @param url file address
     * @return the file extension
     */
    public static String getFileExtension(String url) {

        Pattern.compile("/[^/]+\\.(.*)");
        // The first dot after the last slash is kept. For example, "a/b.tar.gz" gives ".tar.gz";
        // a name without a dot gives "".
        String file = url.substring(url.lastIndexOf("/") + 1);
        return file.contains(".") ? file.substring(file.indexOf(".")) : "";
    }

    /**
     * Gets screen smallest width in dp.
     *
     * @param context the context
     * @return the screen smallest width in dp
     */
    public static int getScreenSmallestWidthInDP(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp;
    }

    /**
     * Get device real screen width in dp and
     * build string with format: width,height
     *
     * @param context the context
     * @return the screen width height infoString
     */
    public static String getScreenSmallestWidthHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Dividing by density converts px to dp. For example, 1080 px at 3.0 gives 360.0. Both
        // values print as floats.
        float dpWidth = dm.widthPixels / dm.density;
        float dpHeight = dm.heightPixels / dm.density;
        return dpWidth+","+dpHeight;
    }

    /**
     * Gets device screen size category.
     *
     * @param context the context
     * @return a string naming the device screen size category,
     * like this: [DeviceScreenSizeCategory] = normal
     */
    public static String getDeviceScreenSizeCategory(Context context) {

        String output = "";
        // screenLayout packs several flags, so the mask keeps only the size bits.
        switch (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                output = "[DeviceScreenSizeCategory] = small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                output = "[DeviceScreenSizeCategory] = normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                output = "[DeviceScreenSizeCategory] = large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                output = "[DeviceScreenSizeCategory] = xlarge";
                break;
            default:
                output = "[DeviceScreenSizeCategory] = undefined";
        }
        return output;
    }

    /**
     * Get the screen resolution in pixels, in the format: [ScreenResolution] = width,height]
     *
     * @param context the context
     * @return the screen resolution
     */
    public static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return "[ScreenResolution] = " + width + "," + height + "]";
    }

    /**
     * Gets screen density name.
     *
     * @param context the context
     * @return the screen density
     */
    public static String getScreenDensity(Context context) {
        String output = "";
        int density = context.getResources().getDisplayMetrics().densityDpi;
        switch(density)
        {
            case DisplayMetrics.DENSITY_LOW:
                output = "[ScreenDensity] = ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                output = "[ScreenDensity] = mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                output = "[ScreenDensity] = hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                output = "[ScreenDensity] = xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                output = "[ScreenDensity] = xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                output = "[ScreenDensity] = xxxhdpi";
                break;
            default:
                // Only exact bucket values match. Other densities give "undefined" without the
                // prefix.
                output = "undefined";
        }
        return output;
    }


    /**
     * Get current date in UTC +0000
     *
     * @return the utc timestamp
     */
    public static String getUTCTimestamp(){
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        // Output is in UTC regardless of the device zone. A new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Set progress bar configuration, color and etc..
     *
     * @param context the context
     * @param progressBar object
     */
    public static void setProgressBarConfiguration(Context context, ProgressBar progressBar){
        // Below API 21 the tint goes through a DrawableCompat wrapper, which is unwrapped before
        // being set back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(context, R.color.orange));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        } else {
            // SRC_IN keeps the drawable's shape and alpha but replaces its color.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(context, R.color.orange),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }


}
