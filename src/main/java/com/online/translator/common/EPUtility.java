/*
 * Groups static helpers used across the app: network and service checks, device and version
 * details, exception logging, file reading and directory listing to the log. The exception helpers
 * recurse through the cause chain, and the ones that log all write under the shared TAG.
 */
package com.online.translator.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class EPUtility {

    public static final boolean isDebugModeOn = false;
    public static final String TAG = "Example";

    public static JSONObject activityHierarchy;

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static void printStackTrace(Throwable e) {
        String stackTrace = "";
        // Each frame becomes one line of class, method and line number.
        for (StackTraceElement element : e.getStackTrace()) {
            stackTrace += element.getClassName() + ": " + element.getMethodName() + ": " + element.getLineNumber() + "\n";
        }

        Log.e(TAG, "Exception: " + e.getClass());
        Log.e(TAG, "Localized Message: " + e.getLocalizedMessage());
        Log.e(TAG, "Message: " + e.getMessage());
        Log.e(TAG, "StackTrace: " + stackTrace);

        // Recurses into the cause so each nested exception is logged in full after its wrapper.
        if (e.getCause() != null) {
            printStackTrace(e.getCause());
        }
    }

    public static String getStackTrace(Throwable e) {
        String stackTrace = "";
        stackTrace += e.getClass() + "\n";
        stackTrace += e.getLocalizedMessage() + "\n";
        stackTrace += e.getMessage() + "\n";
        stackTrace += "\n";
        for (StackTraceElement element : e.getStackTrace()) {
            stackTrace += element.getClassName() + ": " + element.getMethodName() + ": " + element.getLineNumber() + "\n";
        }
        // Appends the cause's text after a Caused By label, recursing down the whole chain.
        if (e.getCause() != null) {
            stackTrace += "Caused By: " + getStackTrace(e.getCause());
        }
        return stackTrace;
    }

    /**
     * Builds a JSON object with the manufacturer and model from Build; the Context argument is not
     * read.
     */
    public static JSONObject getDevice(Context c) throws JSONException {
        JSONObject deviceJSON = new JSONObject();
        deviceJSON.put("manufacturer", android.os.Build.MANUFACTURER);
        deviceJSON.put("model", android.os.Build.MODEL);
        return deviceJSON;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package isn't found, the error is logged and 0 is returned.
            printStackTrace(new RuntimeException("Could not get package name: " + e));
        }
        return versionCode;
    }

    /**
     * Reads the file at the path fileName as UTF-8; the Context argument is not read.
     */
    public static String readFile(Context c, String fileName) throws Exception {
        FileInputStream inputStream = new FileInputStream(fileName);
        StringBuilder buf = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        String str;

        // readLine drops line endings, so lines are joined with no separator: lines "ab" and "cd"
        // give "abcd".
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        in.close();
        return buf.toString();
    }

    /**
     * Logs a tree under root, one tab of indent per level, with directories marked by a trailing
     * slash. Example: root a holding file b and directory c with file d logs a/, then tab b, tab
     * c/, then two tabs d.
     */
    public static void listDirectory(File root, int indent) {
        String tabs = "";
        for (int i = 0; i < indent; i++) {
            tabs += "\t";
        }
        Log.i(TAG, tabs + root.getName() + (root.isDirectory() ? "/" : ""));

        if (root.isDirectory()) {
            // listFiles returns null when the directory can't be read, in which case no children
            // are logged.
            File[] files = root.listFiles();
            if (files != null) {
                tabs += "\t";
                for (int k = 0, length = files.length; k < length; k++) {
                    if (files[k].isDirectory()) {
                        listDirectory(files[k], indent + 1);
                    } else {
                        Log.i(TAG, tabs + files[k].getName());
                    }
                }
            }
        }
    }

    public static boolean isServiceRunning(Context c, Class<?> serviceClass) {
        if (c != null) {
            ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no practical limit on the list; a match is by fully qualified
            // class name, and a null context gives false.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
