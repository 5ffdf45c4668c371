package com.velderex.ConferenceApp.Adapters;

/**
 * Newsletter issues are listed by NewsListAdapter; only the row interface is named here.
 */
public class NewsletterIssueListAdapter {

    /**
     * A row is asked for nothing but its title.
     */
    public interface Item {
        String getTitle();
    }
}
