/*
 * OkHttp interceptor that rewrites each outgoing request with a user agent built from the app's
 * label, version and package plus the Android release and device model. It also attaches the
 * current token as an Authentication-token header. The token is a single static value shared by
 * every instance: the constructor and setToken overwrite it, and the activities clear it to an
 * empty string when Back leaves their screen.
 */
package com.velderex.ConferenceApp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptorWithToken implements Interceptor {

    /**
     * Static, so a new interceptor or any setToken call changes the token sent by all instances.
     */
    private static String token = "";

    public static String getToken() {
        return token;
    }

    public static void setToken(final String t) {
        token = t;
    }

    public UserAgentInterceptorWithToken(@NonNull Context context, String t) {
        token = t;
        this.context = context;
    }

    private Context context;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // Generate user agent string
        ApplicationInfo applicationInfo = this.context.getApplicationInfo();
        PackageInfo pInfo;
        try {
            pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(App.DEBUG_TAG, "Unable to retrieve package info, using default user agent string");
            e.printStackTrace();
            return chain.proceed(originalRequest);
        }

        StringBuilder userAgentStringBuilder = new StringBuilder();
        // A labelRes of 0 means the label is not a resource, so the literal nonLocalizedLabel is
        // used.
        userAgentStringBuilder.append(applicationInfo.labelRes == 0
                ? applicationInfo.nonLocalizedLabel.toString()
                : this.context.getString(applicationInfo.labelRes));
        userAgentStringBuilder.append("/");
        userAgentStringBuilder.append(pInfo.versionName);
        userAgentStringBuilder.append(" (");
        userAgentStringBuilder.append(pInfo.packageName);
        userAgentStringBuilder.append("; build ");
        userAgentStringBuilder.append(pInfo.versionCode);
        userAgentStringBuilder.append("; Android ");
        userAgentStringBuilder.append(Build.VERSION.RELEASE);
        userAgentStringBuilder.append("; ");
        userAgentStringBuilder.append(Build.MODEL);
        userAgentStringBuilder.append(")");

        // The result has the form "label/versionName (packageName; build versionCode; Android
        // release; model)"; zero-width spaces are stripped from it before it becomes the header.
        String userAgentString = userAgentStringBuilder.toString();
        // Intercepting and replacing user agent string
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", userAgentString.replace("\u200B","") )
                .header("Authentication-token", token)
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
