/*
 * Contract for authentication: reading and setting whether the user is authenticated, setting and
 * changing a PIN, exchanging an authentication code for a token, logging in with a username and an
 * optional password, and logging out. It also covers showing the PIN and login dialogs. Operations
 * that can fail report through a LoginListener, whose success callback carries no data.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Dialogs.PINDialog;

public interface LoginProvider extends Provider
{
	interface LoginListener {
		void onSuccess();
		void onFailure(Error error);
	}

	boolean userIsAuthenticated(@NonNull Context context);

	void setUserIsAuthenticated(@NonNull Context context, boolean userIsAuthenticated);

	void setPin(
		@NonNull Context context,
		@NonNull final String pin,
		@NonNull LoginListener listener
	);

	void changePin(
		@NonNull Context context,
		@NonNull final String oldPin,
		@NonNull final String newPin,
		@NonNull LoginListener listener
	);

	void showPINDialog(
		@NonNull final Context context,
		PINDialog.PINContext pinContext
	);

	void getAuthToken(
		@NonNull Context context,
		@NonNull String authenticationCode,
		@NonNull LoginListener listener
	);

	void login(
		@NonNull final Context context,
		@NonNull final String username,
		@Nullable final String password,
		@NonNull LoginListener listener
	);

	void showLoginDialog(@NonNull final Context context);

	void logOut(@NonNull final Context context);
}
