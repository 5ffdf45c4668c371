package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.UserAgentInterceptorWithToken;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base for providers that talk to the API; subclasses call buildOkHTTPClient to get a client with
 * cookies, user agent and token already configured.
 */
public class BaseProvider {

    /**
     * A new client and cookie jar are built on every call; cookies still carry over because they
     * are persisted in shared preferences for this context.
     */
    protected OkHttpClient buildOkHTTPClient(@NonNull Context context) {

        // Automatically store cookies.
        ClearableCookieJar cookieJar =
           new PersistentCookieJar(new SetCookieCache(),
                                   new SharedPrefsCookiePersistor(context));

        // Insert our own user-agent string.
        // Also insert our access token, if available.
        // (This will be used to log in with the API).
        OkHttpClient.Builder builder;
        // The token is read when the client is built, so a token set later only reaches requests
        // made with a newly built client.
        if (UserAgentInterceptorWithToken.getToken().equals("")) {
            builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(context));
        }
        else {
            builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptorWithToken(context, UserAgentInterceptorWithToken.getToken()));
        }

        // Set up the OkHTTPClient.
        builder
            .cookieJar(cookieJar)
            .readTimeout(30, TimeUnit.SECONDS);
        // Only the read timeout is raised to 30 seconds; connect and write timeouts keep the
        // OkHttp defaults.
        return builder.build();
    }

    // Interceptor which sets the User-Agent header to our app information.
    public class UserAgentInterceptor implements Interceptor {

        // Store our context so we don't need to obtain it now to get the info we need.
        private Context context;

        /**
         * Any context works here; only package information and string resources are read from it.
         */
        public UserAgentInterceptor(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Replaces the User-Agent header on every request, for example "MyApp/1.2 (com.example;
         * build 12; Android 8.0; Pixel)".
         */
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {

            // Get package information (including package name and version).
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(App.DEBUG_TAG, "Unable to retrieve package info, using default user agent string");
                e.printStackTrace();
                // If package info cannot be read, the request goes out unchanged with OkHttp's own
                // user agent rather than failing.
                return chain.proceed(chain.request());
            }

            // Generate our user-agent string format.
            StringBuilder userAgentStringBuilder = new StringBuilder();
            // A labelRes of 0 means the label is not a resource, so the non-localized label is
            // used instead.
            userAgentStringBuilder.append(
                applicationInfo.labelRes == 0 ?
                    applicationInfo.nonLocalizedLabel.toString() :
                    context.getString(applicationInfo.labelRes)
            );
            userAgentStringBuilder.append("/");
            userAgentStringBuilder.append(packageInfo.versionName);
            userAgentStringBuilder.append(" (");
            userAgentStringBuilder.append(packageInfo.packageName);
            userAgentStringBuilder.append("; build ");
            userAgentStringBuilder.append(packageInfo.versionCode);
            userAgentStringBuilder.append("; Android ");
            userAgentStringBuilder.append(Build.VERSION.RELEASE);
            userAgentStringBuilder.append("; ");
            userAgentStringBuilder.append(Build.MODEL);
            userAgentStringBuilder.append(")");

            // Fix some unprintable character issue that is hidden inside the name
            String userAgent = userAgentStringBuilder.toString().replace("\u200B", "");

            // Insert user agent into request.
            Request newRequest  = chain.request().newBuilder()
                    .header("User-Agent", userAgent)
                    .build();

            // Continue request.
            return chain.proceed(newRequest);
        }
    }
}
