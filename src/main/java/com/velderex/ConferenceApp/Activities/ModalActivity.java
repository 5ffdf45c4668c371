/*
 * Shows a web page in a window capped at 512 by 640 dp, loading the URL passed in the intent.
 * Links using the app's own scheme go to handleURL instead of loading. Page file inputs open a
 * system chooser, and onActivityResult hands its result back to the waiting web view callback. The
 * current URL survives recreation, the window is resized on resume and configuration changes, and
 * Back walks the web history before closing.
 */
package com.velderex.ConferenceApp.Activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velderex.ConferenceApp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModalActivity extends BaseActivity {

    public ModalActivity() { }

    private Context context;
    private String url;
    private WebView webView;

    /**
     * Request code for the chooser opened by onShowFileChooser; onActivityResult uses it to answer
     * uploadValueCallback with an array.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public ValueCallback<Uri[]> uploadValueCallback;
    /**
     * Single-Uri callback kept by the openFileChooser overloads and answered under
     * FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> _uploadValueCallback;
    private final static int FILECHOOSER_RESULTCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_modal);
        this.webView = this.findViewById(R.id.webView);

        // Enable JavaScript
        final WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Mark the user agent as a web view by appending "; wv" after the build identifier
        String userAgent = this.webView.getSettings().getUserAgentString();
        // Matches "Build/<identifier>" only when a ")" follows right after, e.g.
        // "Build/OPM1.171019.011)" becomes "Build/OPM1.171019.011; wv)".
        final String regex = "Build\\/[\\w.]+(?=\\))";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(userAgent);

        // The user agent is changed only when the pattern is found; otherwise the web view keeps
        // its default string.
        if (matcher.find()) {
            userAgent = userAgent.replace(matcher.group(0), matcher.group(0) + "; wv");
            this.webView.getSettings().setUserAgentString(userAgent);
        }

        // Load the web view
        this.url = (String) this.getIntent().getExtras().get("url");
        // The intent supplies the starting URL, but after a recreation the page last shown, saved
        // in onSaveInstanceState, wins, so navigation inside the web view is kept.
        if (savedInstanceState != null) {
            this.url = savedInstanceState.getString("url");
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the link. Only URLs with the app
                // scheme are taken over and passed to handleURL; all others load normally.
                boolean intercept = false;
                if (url.startsWith(ModalActivity.this.getResources().getString(R.string.url_scheme) + "://")) {
                    intercept = true;
                    ModalActivity.this.handleURL(url);
                }

                return intercept;
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            // The openFileChooser overloads store the single-Uri callback and open an
            // ACTION_GET_CONTENT chooser; this one accepts any type, the two below only images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                _uploadValueCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                ModalActivity.this.startActivityForResult(Intent.createChooser(i,"File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A still pending callback is answered with null (no file) before the new one
                // replaces it, so the earlier request is not left waiting.
                if (uploadValueCallback != null) {
                    uploadValueCallback.onReceiveValue(null);
                    uploadValueCallback = null;
                }

                uploadValueCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // If no app can handle the chooser intent, the callback is dropped and false
                    // tells the web view no chooser was shown.
                    uploadValueCallback = null;
                    CharSequence text = "Cannot Open File Chooser";
                    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                    toast.show();
                    return false;
                }

                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                _uploadValueCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ModalActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                _uploadValueCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ModalActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

        // Load the url
        this.webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resizing on resume as well as on configuration changes keeps the cap applied when the
        // window first shows and after rotation.
        this.updateWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        this.updateWindowSize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page the web view is on, not the one from the intent, for onCreate to reload.
        outState.putString("url", this.webView.getUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The chosen file goes back to the callback that asked for it; a cancelled pick gives null.
        final Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        // The request code picks which pending callback to answer, and each is cleared after use
        // so a later result cannot reach it twice. The array-based callback gets null rather than
        // an empty array when nothing was picked.
        if (requestCode == REQUEST_SELECT_FILE && this.uploadValueCallback != null) {
            this.uploadValueCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            this.uploadValueCallback = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE && this._uploadValueCallback != null) {
            this._uploadValueCallback.onReceiveValue(result);
            this._uploadValueCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's history, closing the activity only when there is
        // no earlier page.
        if(this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Converts the display size from pixels to dp, caps it at 512 by 640 dp, and converts back.
     * E.g. 1080x1920 px at density 3 is 360x640 dp, unchanged by the caps, so the window stays
     * 1080x1920 px. 1600x2560 px at density 2 is 800x1280 dp, capped to 512x640 dp, giving
     * 1024x1280 px.
     */
    public void updateWindowSize() {
        // Get the window
        final Display display = this.getWindowManager().getDefaultDisplay();

        // Get the size of the window
        final Point size = new Point();
        display.getSize(size);

        // Get the pixel density of the window
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;

        // Get the desired maximum dialog width and height
        final Point maxSize = new Point((int)(size.x / density), (int)(size.y / density));
        maxSize.x = Math.min(maxSize.x, 512);
        maxSize.y = Math.min(maxSize.y, 640);

        // Resize the window
        this.getWindow().setLayout((int)(maxSize.x * density), (int)(maxSize.y * density));
    }
}
