/*
 * An Application subclass that, at startup, registers a receiver for screen-off broadcasts and
 * sets up Firebase and push registration. In its destroy, background and foreground hooks
 * inherited from StatusApplication, it clears the token held by UserAgentInterceptorWithToken. It
 * also offers loadPDF, which downloads a PDF into the external cache on an AsyncTask while a
 * progress dialog tracks it, then hands the file to an installed viewer. The receiver registered
 * in onCreate is unregistered in applicationDidDestroyed, so those two calls stay paired.
 */
package com.velderex.ConferenceApp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.velderex.ConferenceApp.Models.PushNotification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class App extends StatusApplication {
    /**
     * Shared log tag; ConfigurationDefinition.TabDefinition.createIntent logs its warning under
     * it.
     */
    public static String DEBUG_TAG = "mdl";
    /**
     * Kept in a field so the instance registered in onCreate is the same one unregistered in
     * applicationDidDestroyed.
     */
    BroadcastReceiver screenOffActionBroadcastReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        screenOffActionBroadcastReceiver = new ScreenOffActionBroadcastReceiver();
        registerReceiver(screenOffActionBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // Runs at startup, so push registration happens before any activity is shown. Firebase's
        // init provider is not run here, so the default FirebaseApp is made first.
        FirebaseApp.initializeApp(this);
        PushNotification.handleRegistration(this);
    }

    @Override
    protected void applicationDidDestroyed() {
        // Empty the token
        UserAgentInterceptorWithToken.setToken("");
        // Undoes the registerReceiver from onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so this must run once per onCreate.
        unregisterReceiver(screenOffActionBroadcastReceiver);
    }

    @Override
    protected void applicationDidEnterBackground() {
        // Empty the token
        UserAgentInterceptorWithToken.setToken("");
    }

    @Override
    protected void applicationWillEnterForeground() {
        // Empty the token
        UserAgentInterceptorWithToken.setToken("");
    }

    @SuppressWarnings({"SameParameterValue", "ResultOfMethodCallIgnored"})
    public void loadPDF(@NonNull final Context context, @NonNull final String urlString) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("PDF downloaden...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();

        URL url;
        try {
            // A malformed string fails here, before any task starts, and the dialog is closed
            // again.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(App.this, "Ongeldige URL voor PDF bestand", Toast.LENGTH_LONG).show();
            return;
        }
        new AsyncTask<URL, Integer, File>() {
            @Override
            @Nullable
            protected File doInBackground(URL... urls) {
                URL url = urls[0];

                InputStream inputStream;
                URLConnection urlConnection;
                try {
                    urlConnection = url.openConnection();
                    // Only HTTPS connections get an explicit GET; other URL schemes keep their
                    // connection's default method.
                    if (urlConnection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) urlConnection).setRequestMethod("GET");
                    }
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so
                    // the dialog is dismissed and an error toast shown; the null return is never
                    // delivered.
                    cancel(false);
                    return null;
                }

                File outputDir = getExternalCacheDir();
                // The name is fixed, so each download overwrites the previous file.
                File outputFile = new File(outputDir, "temp.pdf");
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(outputFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    cancel(false);
                    return null;
                }

                // Returns -1 when the server sends no length; no percentage is shown then.
                int totalSize = urlConnection.getContentLength();
                int downloadedSize = 0;

                byte[] buffer = new byte[1024];
                int bufferLength; //used to store a temporary size of the buffer

                try {
                    // read returns -1 at end of stream, which ends the loop.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        downloadedSize += bufferLength;
                        outputStream.write(buffer, 0, bufferLength);
                        // Example: 51200 of 204800 bytes gives 51200 * 100 / 204800 = 25. The
                        // multiply happens in long, so large files do not overflow.
                        if (totalSize > 0) {
                            publishProgress((int) (downloadedSize * 100L / totalSize));
                        }
                    }
                    outputStream.close();
                    return outputFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    cancel(false);
                    // Clearing outputFile makes the return after finally yield null.
                    outputFile = null;
                } finally {
                    // Both streams are closed whether the download ended or failed.
                    try {
                        inputStream.close();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Reached only after an IOException in the copy loop, so the value is null here.
                return outputFile;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                progressDialog.setProgress(progress[0]);
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                Toast.makeText(App.this, "Fout tijdens downloaden PDF bestand", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onPostExecute(File outputFile) {
                progressDialog.dismiss();
                try {
                    // outputFile is non-null here because every failure path calls cancel, which
                    // routes to onCancelled instead.
                    Uri path = Uri.fromFile(outputFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    // startActivity is called on the Application rather than an activity, and
                    // Android requires FLAG_ACTIVITY_NEW_TASK for that.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(App.this, "Er is geen PDF Viewer geïnstalleerd", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(url);
    }
}
