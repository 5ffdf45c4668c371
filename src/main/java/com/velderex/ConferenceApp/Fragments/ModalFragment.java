package com.velderex.ConferenceApp.Fragments;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velderex.ConferenceApp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog that shows a WebView sized to 90% of the screen, up to 512 by 640 dp.
 */
public class ModalFragment extends DialogFragment {
	private WebView webView;
	private String url;

	public ModalFragment() {
		// Required public no-argument constructor
		this.setRetainInstance(true);
		this.setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_modal, container, false);
		webView = (WebView)v.findViewById(R.id.webView);

		// Append "; wv" after the "Build/..." token in the user agent
		String userAgent = webView.getSettings().getUserAgentString();
		// The lookahead requires the Build token to be followed directly by ")", so "; wv" goes
		// right before the closing parenthesis. With no match the user agent is left unchanged.
		String regex = "Build\\/[\\w.]+(?=\\))";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(userAgent);
		if (matcher.find()) {

			String found = matcher.group(0);
			String replaced = found + "; wv";
			// replace() changes every occurrence of the matched text, not only the first match.
			userAgent = userAgent.replace(found, replaced);
			webView.getSettings().setUserAgentString(userAgent);
		}

		// With a WebViewClient set, links load inside this WebView instead of opening another app.
		webView.setWebViewClient(new WebViewClient() {
		});


		return v;
	}


	/**
	 * Update Modal size
	 */
	@Override
	public void onStart() {
		super.onStart();

		updateWindowSize();
	}

	@Override
	public void onDestroyView() {
		// A retained dialog's dismiss message is cleared so the dialog is not dismissed when its
		// view is destroyed during a configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	// Sets the window size based on the device's screen size
	public void updateWindowSize() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		// Get the screen size (in pixels)
		Point screenSize = new Point();
		display.getSize(screenSize);

		// Get the density
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density = metrics.density;

		// Convert screen size to dp
		screenSize = new Point((int) (screenSize.x / density * 0.9f), (int) (screenSize.y / density * 0.9f));

		// Apply max size
		screenSize.x = Math.min(screenSize.x, 512);
		// The cap is applied in dp so the limit is the same size on every screen density.
		screenSize.y = Math.min(screenSize.y, 640);

		// Convert back to px
		Dialog dialog = getDialog();
		// Before the dialog exists there is no window to resize, so nothing happens.
		if(dialog != null) {
			dialog.getWindow().setLayout((int) (screenSize.x * density), (int) (screenSize.y * density));
		}
	}
}
