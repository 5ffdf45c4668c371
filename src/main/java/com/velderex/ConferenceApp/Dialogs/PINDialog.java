/*
 * Collects a PIN, plus a password when resetting, and runs one of three flows chosen by
 * PINContext: signing in with an existing PIN, creating a PIN that must be typed twice, or
 * resetting it. The action button's handler switches on the context and the State. setState
 * redraws the header and controls for that pair, so the context must be set before setState is
 * called, because setState reads pinContext. Each flow passes the entry to LoginProvider with a
 * listener. On success a local "contentAvailabilityChanged" broadcast goes out and the dialog
 * closes; on failure the user is marked unauthenticated, the fields are cleared and an alert shows
 * the error's friendly message.
 */
package com.velderex.ConferenceApp.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velderex.ConferenceApp.Providers.LoginProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

public class PINDialog extends Dialog {

    private Context context;
    private LoginProvider provider;

    private TextView headerTextView;
    private EditText pinEditText;
    private EditText passwordEditText;
    private Button actionButton;
    private Button cancelButton;
    private Button forgotPINButton;

    /**
     * Flow chosen by the caller; the forgot button can switch it to RESET while the dialog is
     * open.
     */
    private PINContext pinContext;
    private String pincode;
    /**
     * First entry in the create flow, which the confirm step compares against.
     */
    private String pincodeToConfirm;
    /**
     * Step within the current flow; set only through setState once the views exist, so the header
     * stays in step with it.
     */
    private State state;

    public PINDialog(@NonNull Context context, @NonNull LoginProvider provider, PINContext pinContext) {
        super(context);
        this.context = context;
        this.provider = provider;
        this.pinContext = pinContext;
        // Views do not exist yet, so only the field is set here; onCreate applies it to the UI.
        this.state = State.ENTER_PIN;
        // Back dismisses the dialog, but a tap outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin);
        headerTextView = (TextView) findViewById(R.id.header_textview);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        actionButton = (Button) findViewById(R.id.button_action);
        forgotPINButton = (Button) findViewById(R.id.button_forgot);
        pinEditText = (EditText) findViewById(R.id.PIN);
        passwordEditText = (EditText) findViewById(R.id.password);

        // The context is switched before setState, because setState picks its header and visible
        // fields from pinContext.
        forgotPINButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPinContext(PINContext.RESET);
                setState(State.ENTER_PIN);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pairs of context and state with no case here do nothing, and a PIN whose length
                // is not 4 is ignored with no message.
                switch (getPinContext()) {
                    case AUTHENTICATE:
                        switch (state) {
                            case ENTER_PIN:
                                // Exactly 4 characters: "123" or "12345" leave the dialog
                                // unchanged.
                                if (getPincode().length() == 4) {
                                    authenticate();
                                    break;
                                }
                                break;
                        }
                        break;
                    case CREATE:
                        switch (state) {
                            case ENTER_PIN:
                                if (getPincode().length() == 4) {
                                    // The first entry is kept in pincodeToConfirm and the fields are
                                    // cleared, so the confirm step compares a fresh entry against
                                    // it.
                                    pincodeToConfirm = getPincode();
                                    pincode = "";
                                    clearInput();
                                    setState(State.CONFIRM_PIN);
                                    break;
                                }
                                break;
                            case CONFIRM_PIN:
                                // The confirm step has no length check: the match against
                                // pincodeToConfirm is what guarantees 4 characters, since it only
                                // gets set after that check.
                                if (getPincode().equals(pincodeToConfirm)) {
                                    // The PIN is read again from the field, which now holds the
                                    // confirmed entry.
                                    setPincode();
                                    break;
                                } else {
                                    // A mismatch returns to the first step of CREATE, so both
                                    // entries must be typed again.
                                    warnUserAboutMismatchOfPinAndReset();
                                }
                                break;
                        }
                        break;
                    case RESET:
                        switch (getState()) {
                            case ENTER_PIN:
                                // Only the PIN length is checked; the password is sent as typed,
                                // even when empty.
                                if (getPincode().length() == 4) {
                                    changePincode();
                                    break;
                                }
                                break;
                        }
                        break;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The keyboard's Done key takes the same path as the action button. Other actions return
        // false so the editor's default handling still runs.
        pinEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    actionButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Applies the starting state now that the views are bound; otherwise the header and forgot
        // button keep their layout defaults.
        setState(this.state);
    }

    private void authenticate() {
        // The PIN is read from the field at call time. That is why the create and reset flows can
        // call this after storing a new PIN that is still in the field.
        provider.getAuthToken(context, getPincode(), new LoginProvider.LoginListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent("contentAvailabilityChanged");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                dismiss();
            }

            @Override
            public void onFailure(Provider.Error error) {
                provider.setUserIsAuthenticated(context, false);
                clearInput();
                new AlertDialog.Builder(context)
                        .setMessage(error.getFriendlyMessage())
                        .setPositiveButton("Ok", null)
                        .create().show();
            }
        });
    }

    private String getPassword() {
        return passwordEditText.getText().toString();
    }

    /**
     * Sends the new PIN with the account password. On success the new PIN, still in the field, is
     * used at once to fetch a token.
     */
    private void changePincode() {
        provider.changePin(context, getPincode(), getPassword(), new LoginProvider.LoginListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent("contentAvailabilityChanged");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                authenticate();
                dismiss();
            }

            @Override
            public void onFailure(Provider.Error error) {
                provider.setUserIsAuthenticated(context, false);
                clearInput();
                new AlertDialog.Builder(context)
                        .setTitle(error.getFriendlyMessage())
                        .setPositiveButton("Ok", null)
                        .create().show();
            }
        });
    }

    /**
     * Stores the confirmed PIN and then calls authenticate with it, so creating a PIN also signs
     * the user in.
     */
    private void setPincode() {
        provider.setPin(context, getPincode(), new LoginProvider.LoginListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent("contentAvailabilityChanged");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                authenticate();
                dismiss();
            }

            @Override
            public void onFailure(Provider.Error error) {
                provider.setUserIsAuthenticated(context, false);
                clearInput();
                new AlertDialog.Builder(context)
                        .setTitle(error.getFriendlyMessage())
                        .setPositiveButton("Ok", null)
                        .create().show();
            }
        });
    }

    private String getPincode() {
        return pinEditText.getText().toString();
    }

    /**
     * Both fields are cleared, including the password while it is hidden.
     */
    private void clearInput() {
        pinEditText.setText("");
        passwordEditText.setText("");
    }

    private void setPinContext(PINContext pinContext) {
        this.pinContext = pinContext;
    }

    private PINContext getPinContext() {
        return this.pinContext;
    }

    /**
     * The forgot button's visibility is only changed in the ENTER_PIN branches, so CONFIRM_PIN
     * keeps whatever the previous step left. In RESET, focus goes to the password field first.
     */
    private void setState(State state) {
        this.state = state;
        switch (pinContext) {
            case AUTHENTICATE:
                switch (state) {
                    case ENTER_PIN:
                        headerTextView.setText(R.string.header_textview_enter_pin);
                        forgotPINButton.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case CREATE:
                switch (state) {
                    case ENTER_PIN:
                        headerTextView.setText(R.string.header_textview_create_pin);
                        forgotPINButton.setVisibility(View.GONE);
                        break;
                    case CONFIRM_PIN:
                        headerTextView.setText(R.string.header_textview_confirm_pin);
                        break;
                }
                break;
            case RESET:
                switch (state) {
                    case ENTER_PIN:
                        headerTextView.setText("Vul uw wachtwoord en een nieuwe pincode in.");
                        forgotPINButton.setVisibility(View.GONE);
                        pinEditText.setVisibility(View.VISIBLE);
                        passwordEditText.setVisibility(View.VISIBLE);
                        passwordEditText.requestFocus();
                        break;
                    case CONFIRM_PIN:
                        headerTextView.setText(R.string.header_textview_confirm_pin);
                        break;
                }
                break;
        }
    }

    /**
     * The alert does not block, so the reset to ENTER_PIN happens behind it at once.
     * pincodeToConfirm is overwritten by the next valid first entry.
     */
    void warnUserAboutMismatchOfPinAndReset() {
        new AlertDialog.Builder(context)
                .setTitle("De ingevoerde pincodes komen niet overheen, probeer het opnieuw.")
                .setPositiveButton("Ok", null)
                .create().show();
        setState(State.ENTER_PIN);
        clearInput();
    }

    private State getState() {
        return this.state;
    }

    /**
     * Which flow the dialog runs; RESET is also reachable from inside the dialog through the
     * forgot button.
     */
    public enum PINContext {
        AUTHENTICATE, CREATE, RESET
    }

    /**
     * CONFIRM_PIN is entered only from the CREATE branch of the action handler.
     */
    public enum State {
        ENTER_PIN, CONFIRM_PIN
    }
}
