/*
 * Base fragment that lays a loading panel and an error panel over a subclass's FrameLayout root.
 * Subclasses hook in through mainContentView and loadContent. The loading and error methods swap
 * which panel and content are visible, and showError records the error and its provider so the
 * error button can act on it. Depending on the error, the button starts a download, opens the PIN
 * or login dialog by error code, or calls loadContent again. A local receiver, registered in
 * onCreate and removed in onDestroy, reloads content on "authenticationStatusChanged". The panel
 * fields are assigned in onActivityCreated, so the show and hide methods need that to have run
 * first.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Dialogs.PINDialog;
import com.velderex.ConferenceApp.Providers.LocalContentProvider;
import com.velderex.ConferenceApp.Providers.LoginProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

public class BaseFragment extends Fragment {

    /**
     * Last error given to showError; hiding the loading panel does not clear it, and the error
     * button reads it.
     */
    @Nullable
    Provider.Error displayedError;
    /**
     * Cast to LocalContentProvider or LoginProvider depending on the error's domain, so showError
     * callers must pass the matching type.
     */
    @Nullable
    Provider displayedErrorProvider;

    RelativeLayout loadingLayout;
    TextView loadingMessageLabel;

    RelativeLayout errorLayout;
    TextView errorMessageLabel;
    Button errorActionButton;

    /**
     * One receiver per fragment, so onDestroy can unregister the same instance.
     */
    AuthenticationBroadcastReceiver authenticationBroadcastReceiver = new AuthenticationBroadcastReceiver();

    /**
     * Subclasses return their content view; null makes the show and hide helpers skip it.
     */
    public View mainContentView() {
        return null;
    }

    /**
     * Hook for subclasses, called on retry and when authentication status changes; empty here.
     */
    public void loadContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application context's manager, the same one onDestroy unregisters
        // from.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(authenticationBroadcastReceiver, new IntentFilter("authenticationStatusChanged"));
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The overlay is added last to the root, so it draws above the existing content; the root
        // view must be a FrameLayout for the cast.
        RelativeLayout additionalViewsRelativeLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.fragment_base, null);
        FrameLayout frameLayout = (FrameLayout) getView();
        frameLayout.addView(additionalViewsRelativeLayout);

        loadingLayout = (RelativeLayout) additionalViewsRelativeLayout.findViewById(R.id.loadingLayout);
        loadingMessageLabel = (TextView) additionalViewsRelativeLayout.findViewById(R.id.loadingMessageLabel);
        loadingMessageLabel.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));

        errorLayout = (RelativeLayout) additionalViewsRelativeLayout.findViewById(R.id.errorLayout);
        errorMessageLabel = (TextView) additionalViewsRelativeLayout.findViewById(R.id.errorMessageLabel);
        errorMessageLabel.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));
        errorActionButton = (Button) additionalViewsRelativeLayout.findViewById(R.id.errorActionButton);
        errorActionButton.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));

        errorActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no error shown yet, a click does nothing.
                if (displayedError != null) {
                    switch (displayedError.getDomain()) {
                        case DOWNLOAD_NEEDED:
                        case DOWNLOAD_FAILED:
                            ((LocalContentProvider) displayedErrorProvider).performDownload(getActivity());
                            break;
                        // Same codes as showAuthenticationError; any other code does nothing on
                        // click.
                        case AUTHENTICATION:
                            String code = displayedError.getCode();
                            if ("user_pin_not_set".equals(code)) {
                                ((LoginProvider) displayedErrorProvider).showPINDialog(getActivity(), PINDialog.PINContext.CREATE);
                            }
                            if ("missing_authentication_token".equals(code) || "invalid_authentication_token".equals(code)) {
                                ((LoginProvider) displayedErrorProvider).showPINDialog(getActivity(), PINDialog.PINContext.AUTHENTICATE);
                            }
                            if ("invalid_session".equals(code)) {
                                ((LoginProvider) displayedErrorProvider).showLoginDialog(getActivity());
                            }
                            break;
                        // Any other domain, such as NETWORK, just retries the load.
                        default:
                            loadContent();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(authenticationBroadcastReceiver);
        super.onDestroy();
    }

    public void hideMainContentView() {
        if (mainContentView() != null) {
            mainContentView().setVisibility(View.GONE);
        }
    }

    public void showMainContentView() {
        if (mainContentView() != null) {
            mainContentView().setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingMessage() {
        showLoadingMessage(null);
    }

    /**
     * Null falls back to the default text. The error panel and main content are hidden so only the
     * loading panel shows.
     */
    public void showLoadingMessage(@Nullable String message) {
        if (message == null) {
            message = "Inhoud wordt geladen";
        }
        loadingMessageLabel.setText(message);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        hideMainContentView();
    }

    /**
     * Only the loading panel is hidden; an error panel shown earlier stays as it is.
     */
    public void hideLoadingMessage() {
        loadingLayout.setVisibility(View.GONE);
        showMainContentView();
    }

    public void showError(@NonNull Provider.Error error, @Nullable Provider provider) {
        displayedError = error;
        displayedErrorProvider = provider;
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        switch (error.getDomain()) {
            case DOWNLOAD_NEEDED:
                errorMessageLabel.setText("Data niet aanwezig");
                errorActionButton.setText("Download nu");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD_FAILED:
                errorMessageLabel.setText(error.getFriendlyMessage());
                errorActionButton.setText("Probeer opnieuw");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
            case AUTHENTICATION:
                showAuthenticationError(error);
                break;
            case DOWNLOAD_IN_PROGRESS:
                // %d takes the progress and %% prints a literal percent, so 42 gives "(42 %)". The
                // provider must be a LocalContentProvider here.
                errorMessageLabel.setText(String.format("Gegevens worden opgehaald (%d %%)", ((LocalContentProvider)provider).getDownloadProgress()));
                errorActionButton.setVisibility(View.GONE);
                break;
            case NETWORK:
                errorMessageLabel.setText(error.getFriendlyMessage());
                errorActionButton.setText("Probeer opnieuw");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
            default:
                errorMessageLabel.setText(error.getFriendlyMessage());
                errorActionButton.setText("Probeer opnieuw");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
        }
        hideMainContentView();
    }

    /**
     * Same effect as the broadcast: reload the content.
     */
    public void authenticationStatusChanged() {
        loadContent();
    }

    /**
     * Each known code sets its own text and button label. An unknown code leaves whatever the
     * panel showed before.
     */
    private void showAuthenticationError(Provider.Error error) {
        String code = error.getCode();
        if ("user_pin_not_set".equals(code)) {
            errorMessageLabel.setText("U dient een pincode aan te maken.");
            errorActionButton.setText("Maak PIN aan");
            errorActionButton.setVisibility(View.VISIBLE);
        }
        if ("missing_authentication_token".equals(code) || "invalid_authentication_token".equals(code)) {
            errorMessageLabel.setText("Om deze inhoud te bekijken dient u eerst uw pincode in te voeren.");
            errorActionButton.setText("Voer PIN in");
            errorActionButton.setVisibility(View.VISIBLE);
        }
        if ("invalid_session".equals(code)) {
            errorMessageLabel.setText("Om deze inhoud te bekijken dient u eerst in te loggen");
            errorActionButton.setText("Log in");
            errorActionButton.setVisibility(View.VISIBLE);
        }
    }

    public class AuthenticationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for this action, matching the filter the receiver was registered with.
            if (intent.getAction().equals("authenticationStatusChanged")) {
                loadContent();
            }
        }
    }
}
