/*
 * Adds to Provider one search operation whose outcome is reported through a SearchListener rather
 * than returned.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velderex.ConferenceApp.ConfigurationDefinition;

import java.util.ArrayList;

public interface SearchProvider extends Provider
{
	void search(@NonNull Context context, boolean instant, @NonNull String searchTerm, @NonNull ArrayList<ConfigurationDefinition.SearchSource.ContentItem> contentSources, @NonNull SearchListener listener);

	/**
	 * ResultSet and Error here are the nested types inherited from Provider.
	 */
	interface SearchListener
	{
		void onSuccess(ResultSet resultSet);
		void onFailure(Error error);
	}
}
