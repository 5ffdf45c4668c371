/*
 * A login dialog that sends the entered email and password to a LoginProvider and records the
 * outcome through the provider's authenticated flag. On success it closes. When the error code
 * says no PIN is set, it closes and asks the provider for the PIN-creation dialog. Other failures
 * show a toast when a message is present. The forgot-password and register buttons open the
 * browser at paths under the API base URL, and the register row is shown only when configuration
 * allows user registration.
 */
package com.velderex.ConferenceApp.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Providers.LoginProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

public class LoginDialog extends Dialog {

    Context context;
    App app;

    EditText email;
    EditText password;
    Button forgotPasswordButton;
    Button loginButton;

    LoginProvider provider;

    public LoginDialog() {
        super(null);
    }

    public LoginDialog(@NonNull Context context, @NonNull LoginProvider provider) {
        super(context);
        this.context = context;
        this.provider = provider;
        // The back button can cancel the dialog, but a tap outside it does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_login);

        // The cast requires the application class to be App.
        app = (App)this.context.getApplicationContext();

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);

        forgotPasswordButton = (Button) findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });

        loginButton = (Button) findViewById(R.id.button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // Configure whether the 'create account' feature is available.
        LinearLayout registerLinearLayout = (LinearLayout)findViewById(R.id.registerLinearLayout);
        // GONE hides the row without keeping its space. The register listener below is attached
        // either way.
        registerLinearLayout.setVisibility(Configuration.getInstance().getAllowUserRegistration() ? View.VISIBLE : View.GONE);
        Button registerButton = (Button)findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void forgotPassword() {
        // The path is appended straight to the base URL, so the base has to come without a
        // trailing slash to give a single separator.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getAPIBaseURL() + "/gebruiker/wachtwoord/new"));
        context.startActivity(browserIntent);
    }

    private void register() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getAPIBaseURL() + "/gebruiker/inschrijven"));
        context.startActivity(browserIntent);
    }

    private void login() {
        // The fields are read when the button is clicked, with no check on the client, so empty
        // strings also reach the provider.
        this.provider.login(context, this.email.getText().toString(), this.password.getText().toString(), new LoginProvider.LoginListener() {
            @Override
            public void onSuccess() {
                // The authenticated flag is stored before the dialog closes.
                LoginDialog.this.provider.setUserIsAuthenticated(context, true);

                // If all is okay, hide this dialog.
                LoginDialog.this.dismiss();
            }

            @Override
            public void onFailure(Provider.Error error) {
                // Every failure clears the flag, including the PIN-not-set case handled below.
                LoginDialog.this.provider.setUserIsAuthenticated(context, false);

                // If the user hasn't set a PIN yet, direct them to the PIN creation screen. The
                // server's code is carried in the error's code, and the message is null then.
                if ("user_pin_not_set".equals(error.getCode())) {
                    // This dialog closes before the PIN dialog is requested, so the two are not on
                    // screen together, and the return skips the toast.
                    LoginDialog.this.dismiss();
                    LoginDialog.this.provider.showPINDialog(context, PINDialog.PINContext.CREATE);

                    return;
                }

                // Errors without a message show nothing. When a message exists, the toast shows
                // the friendly form of it, not the raw text.
                if (error.getMessage() != null) {
                    // If no action was taken above, show the error as we normally would.
                    Toast.makeText(context, error.getFriendlyMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
