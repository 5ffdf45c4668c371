/*
 * Supplies the master pane for a MasterDetailActivity: a ConversationListFragment fed by the
 * provider passed in the launching intent.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;

import com.velderex.ConferenceApp.Fragments.ConversationListFragment;
import com.velderex.ConferenceApp.Providers.ConversationProvider;

public class ConversationsActivity extends MasterDetailActivity {
    @Override
    public Fragment createInitialMasterFragment() {
        // The provider travels as a Serializable under "provider"; a missing extra yields null.
        final ConversationProvider conversationProvider = (ConversationProvider) getIntent().getSerializableExtra("provider");
        final ConversationListFragment fragment = new ConversationListFragment();
        fragment.setProvider(conversationProvider);
        return fragment;
    }
}
