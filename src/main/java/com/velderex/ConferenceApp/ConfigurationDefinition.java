/*
 * Defines the contract for app configuration: push, statistic and typeface sources, plus the list
 * of tabs the app shows. Each TabDefinition pairs a title and an image string with a ContentItem.
 * Its createIntent method turns that item into an Intent for the activity matching its
 * ContentType, carrying the item's payload and the title as extras. The display-mode and
 * search-source classes describe what a screen lists and from which provider; they are
 * Serializable because they travel inside those Intent extras. Every nested class is implicitly
 * public and static because it is declared in an interface.
 */
package com.velderex.ConferenceApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.Activities.ConversationsActivity;
import com.velderex.ConferenceApp.Activities.DocumentsActivity;
import com.velderex.ConferenceApp.Activities.EventsActivity;
import com.velderex.ConferenceApp.Activities.MapActivity;
import com.velderex.ConferenceApp.Activities.NewsActivity;
import com.velderex.ConferenceApp.Activities.ProgramsActivity;
import com.velderex.ConferenceApp.Activities.SearchActivity;
import com.velderex.ConferenceApp.Activities.WebActivity;
import com.velderex.ConferenceApp.Fragments.WebViewFragment;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.ContactProvider;
import com.velderex.ConferenceApp.Providers.ConversationProvider;
import com.velderex.ConferenceApp.Providers.EventProvider;
import com.velderex.ConferenceApp.Providers.LocationProvider;
import com.velderex.ConferenceApp.Providers.NewsProvider;
import com.velderex.ConferenceApp.Providers.NewsletterProvider;
import com.velderex.ConferenceApp.Providers.ProgramProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.PushNotificationProvider;
import com.velderex.ConferenceApp.Providers.SearchProvider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration interface
 *
 * This interface is used for configuration the app.
 */
public interface ConfigurationDefinition {
    /**
     * General settings
     */

    @Nullable
    boolean getAllowUserRegistration();

    /**
     * Fields in an interface are implicitly public static final, so this is a constant false that
     * implementations cannot change per instance.
     */
    boolean disableLogin = false;

    /*
        Return with the getPushNotificationProvider method a provider with push notifications
        or return a provider which always returns an empty list, a null value or throw an exception.
     */
    @Nullable
    PushNotificationProvider getPushNotificationProvider(Context context);

    /**
     * May be null; the shown Configuration returns a RemoteContentProvider built on its API base
     * URL.
     */
    @Nullable
    StatisticProvider getStatisticProvider(Context context);

    /**
     * Each typeface getter may return null, so a caller needs its own fallback font.
     */
    @Nullable
    Typeface getBoldTypeface(Context context);

    @Nullable
    Typeface getMediumTypeface(Context context);

    @Nullable
    Typeface getRegularTypeface(Context context);

    @Nullable
    Typeface getIconTypeface(Context context);

    /**
     * Never null; each entry's createIntent builds the launch intent for that tab.
     */
    @NonNull
    List<TabDefinition> getTabDefinitions(Context context);

    /**
     * Its fields are package-private and set only by the constructor; nothing in this class
     * reassigns them.
     */
    class TabDefinition {
        @NonNull
        String title;

        @NonNull
        String image;

        @NonNull
        ContentItem contentItem;

        public TabDefinition(@NonNull String title, @NonNull String image, @NonNull ContentItem contentItem) {
            this.title = title;
            this.image = image;
            this.contentItem = contentItem;
        }

        /**
         * Chooses the target activity from the content type, adds the matching payload as an extra
         * and always adds the title. Example: a CONTACTS item yields a ContactsActivity intent
         * with contactDisplayModes and title extras. Each branch ORs FLAG_ACTIVITY_TASK_ON_HOME
         * into the flags already set rather than replacing them.
         */
        @NonNull
        public Intent createIntent(Context context) {
            Intent intent;
            // A null content type would throw NullPointerException at this switch, which the
            // @NonNull field rules out.
            switch (contentItem.getContentType()) {
                case DOCUMENTS:
                    intent = new Intent(context, DocumentsActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // Each extra key here must match the key the target activity reads, so
                    // renaming one means changing both sides.
                    intent.putExtra("documentDisplayModes", contentItem.getDocumentDisplayModes());
                    break;
                case EVENTS:
                    intent = new Intent(context, EventsActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // EVENTS, PROGRAMS and CONVERSATIONS share the single provider field and the
                    // same provider key.
                    intent.putExtra("provider", contentItem.getProvider());
                    break;
                case PROGRAMS:
                    intent = new Intent(context, ProgramsActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("provider", contentItem.getProvider());
                    break;
                case NEWS:
                    intent = new Intent(context, NewsActivity.class);
                    intent.putExtra("newsDisplayModes", contentItem.getNewsDisplayModes());
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    break;
                case CONTACTS:
                    intent = new Intent(context, ContactsActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("contactDisplayModes", contentItem.getContactDisplayModes());
                    break;
                case LOCATIONS:
                    intent = new Intent(context, MapActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("locationDisplayModes", contentItem.getLocationDisplayModes());
                    break;
                case SEARCH:
                    intent = new Intent(context, SearchActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("searchSources", contentItem.getSearchSources());
                    break;
                case WEB:
                    intent = new Intent(context, WebActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("content", contentItem.getWebViewContent());
                    break;
                case CONVERSATIONS:
                    intent = new Intent(context, ConversationsActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("provider", contentItem.getProvider());
                    break;
                default:
                    // Reached only if ContentType gains a value without a case above, since all
                    // nine current values are handled. The result is an empty Intent with just the
                    // title, and the warning prints this object's default toString.
                    intent = new Intent();
                    Log.w(App.DEBUG_TAG, String.format("Unable to create intent for TabDefinition %s", this));
            }

            intent.putExtra("title", title);
            return intent;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public String getImage() {
            return image;
        }

        @NonNull
        public ContentItem getContentItem() {
            return contentItem;
        }

        /**
         * Acts as a tagged union: contentType says which single payload field is set. The
         * factories below are the only way to build one, and each leaves the other payloads null.
         * This class is not Serializable, so createIntent sends its parts rather than the item
         * itself.
         */
        public static class ContentItem {
            public enum ContentType {DOCUMENTS, EVENTS, PROGRAMS, NEWS, CONTACTS, LOCATIONS, SEARCH, WEB, CONVERSATIONS}

            @NonNull
            ContentType contentType;

            @Nullable
            Provider provider;

            @Nullable
            ArrayList<Document.DisplayMode> documentDisplayModes;
            @Nullable
            ArrayList<NewsDisplayMode> newsDisplayModes;
            @Nullable
            ArrayList<SearchSource> searchSources;
            @Nullable
            WebViewFragment.Content webViewContent;
            @Nullable
            ArrayList<ContactDisplayMode> contactDisplayModes;
            @Nullable
            ArrayList<LocationDisplayMode> locationDisplayModes;

            /**
             * Each factory fills exactly the slot its type needs, by position in the private
             * constructor.
             */
            public static ContentItem documentsContentItem(@NonNull ArrayList<Document.DisplayMode> displayModes) {
                return new ContentItem(ContentType.DOCUMENTS, null, displayModes, null, null, null, null, null);
            }

            public static ContentItem eventsContentItem(EventProvider provider) {
                return new ContentItem(ContentType.EVENTS, provider, null, null, null, null, null, null);
            }

            public static ContentItem programsContentItem(ProgramProvider provider) {
                return new ContentItem(ContentType.PROGRAMS, provider, null, null, null, null, null, null);
            }

            /**
             * The list may be null, in which case createIntent puts a null newsDisplayModes extra.
             */
            public static ContentItem newsContentItem(@Nullable ArrayList<NewsDisplayMode> newsDisplayModes) {
                return new ContentItem(ContentType.NEWS, null, null, newsDisplayModes, null, null, null, null);
            }

            public static ContentItem contactsContentItem(@NonNull ArrayList<ContactDisplayMode> contactDisplayModes) {
                return new ContentItem(ContentType.CONTACTS, null, null, null, null, null, contactDisplayModes, null);
            }

            public static ContentItem locationsContentItem(@NonNull ArrayList<LocationDisplayMode> locationDisplayModes) {
                return new ContentItem(ContentType.LOCATIONS, null, null, null, null, null, null, locationDisplayModes);
            }

            public static ContentItem searchContentItem(@NonNull ArrayList<SearchSource> searchSources) {
                return new ContentItem(ContentType.SEARCH, null, null, null, searchSources, null, null, null);
            }

            /**
             * content is not annotated, so a null WebViewFragment.Content is accepted and passed
             * on as the extra.
             */
            public static ContentItem webContentItem(WebViewFragment.Content content) {
                return new ContentItem(ContentType.WEB, null, null, null, null, content, null, null);
            }

            public static ContentItem conversationsContentItem(@NonNull ConversationProvider provider) {
                return new ContentItem(ContentType.CONVERSATIONS, provider, null, null, null, null, null, null);
            }

            /**
             * Arguments run in the order type, provider, documents, news, search, web, contacts,
             * locations, and the factories pass nulls by position, so adding a payload means
             * updating every factory call.
             */
            private ContentItem(@NonNull ContentType contentType, @Nullable Provider provider, @Nullable ArrayList<Document.DisplayMode> documentDisplayModes, @Nullable ArrayList<NewsDisplayMode> newsDisplayModes, @Nullable ArrayList<SearchSource> searchSources, @Nullable WebViewFragment.Content webViewContent, @Nullable ArrayList<ContactDisplayMode> contactDisplayModes, @Nullable ArrayList<LocationDisplayMode> locationDisplayModes) {
                this.contentType = contentType;
                this.provider = provider;
                this.documentDisplayModes = documentDisplayModes;
                this.newsDisplayModes = newsDisplayModes;
                this.searchSources = searchSources;
                this.webViewContent = webViewContent;
                this.contactDisplayModes = contactDisplayModes;
                this.locationDisplayModes = locationDisplayModes;
            }

            @NonNull
            public ContentType getContentType() {
                return contentType;
            }

            /**
             * Non-null only for items built by eventsContentItem, programsContentItem or
             * conversationsContentItem with a non-null provider; its static type is the common
             * Provider.
             */
            @Nullable
            public Provider getProvider() {
                return provider;
            }

            /**
             * Each remaining getter returns null unless the item was built by its matching
             * factory.
             */
            @Nullable
            public ArrayList<Document.DisplayMode> getDocumentDisplayModes() {
                return documentDisplayModes;
            }

            @Nullable
            public ArrayList<NewsDisplayMode> getNewsDisplayModes() {
                return newsDisplayModes;
            }

            @Nullable
            public ArrayList<SearchSource> getSearchSources() {
                return searchSources;
            }

            @Nullable
            public WebViewFragment.Content getWebViewContent() {
                return webViewContent;
            }

            @Nullable
            public ArrayList<ContactDisplayMode> getContactDisplayModes() {
                return contactDisplayModes;
            }

            @Nullable
            public ArrayList<LocationDisplayMode> getLocationDisplayModes() {
                return locationDisplayModes;
            }
        }
    }

    /**
     * Describes one news section: newsType says which source is set. NEWS uses newsProvider with
     * optional categories, PUSH_NOTIFICATION uses pushNotificationProvider and NEWSLETTER uses
     * newsletterProvider, and the other sources stay null. Serializing the mode also serializes
     * whichever provider it holds, so that object must be serializable when the intent is sent, or
     * a NotSerializableException follows.
     */
    class NewsDisplayMode implements Serializable {
        public enum NewsType {NEWS, PUSH_NOTIFICATION, NEWSLETTER}

        @NonNull
        String title;

        @NonNull
        NewsType newsType;

        @Nullable
        NewsProvider newsProvider;

        @Nullable
        PushNotificationProvider pushNotificationProvider;

        @Nullable
        String[] newsCategories;

        @Nullable
        NewsletterProvider newsletterProvider;

        /**
         * newsCategories is stored as the given array reference, not a copy, so later changes to
         * that array show through.
         */
        public static NewsDisplayMode newsItemDisplayMode(@NonNull String title, @NonNull NewsProvider newsProvider, @Nullable String[] newsCategories) {
            return new NewsDisplayMode(title, NewsType.NEWS, newsProvider, null, newsCategories, null);
        }

        public static NewsDisplayMode pushNotificationDisplayMode(@NonNull String title, @NonNull PushNotificationProvider pushNotificationProvider) {
            return new NewsDisplayMode(title, NewsType.PUSH_NOTIFICATION, null, pushNotificationProvider, null, null);
        }

        public static NewsDisplayMode newsletterDisplayMode(@NonNull String title, @NonNull NewsletterProvider newsletterProvider) {
            return new NewsDisplayMode(title, NewsType.NEWSLETTER, null, null, null, newsletterProvider);
        }


        /**
         * Private, so the three factories, one per NewsType, are the only way to create a mode.
         */
        private NewsDisplayMode(@NonNull String title, @NonNull NewsType newsType, @Nullable NewsProvider newsProvider, @Nullable PushNotificationProvider pushNotificationProvider, @Nullable String[] newsCategories, @Nullable NewsletterProvider newsletterProvider) {
            this.title = title;
            this.newsType = newsType;
            this.newsProvider = newsProvider;
            this.pushNotificationProvider = pushNotificationProvider;
            this.newsCategories = newsCategories;
            this.newsletterProvider = newsletterProvider;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public NewsType getNewsType() {
            return newsType;
        }

        @Nullable
        public PushNotificationProvider getPushNotificationProvider() {
            return pushNotificationProvider;
        }

        @Nullable
        public NewsProvider getNewsProvider() {
            return newsProvider;
        }

        @Nullable
        public NewsletterProvider getNewsletterProvider() {
            return newsletterProvider;
        }

        @Nullable
        public String[] getNewsCategories() {
            return newsCategories;
        }
    }

    /**
     * Holds one contact list view: a title, whether to list contacts or organizations, the sort
     * order and the provider. order is the only field with a setter, so it can change after
     * construction, while the others stay fixed. The shown Configuration builds one with CONTACTS,
     * CATEGORIZED and a RemoteContentProvider.
     */
    class ContactDisplayMode implements Serializable {

        public enum ContactType {CONTACTS, ORGANIZATIONS}
        public enum Order {CATEGORIZED, ALPHABETIC}

        private String title;
        private Order order;
        private ContactType contactType;
        private ContactProvider provider;

        /**
         * The parameters list the type before the order; both are distinct enums, so swapping them
         * does not compile.
         */
        public ContactDisplayMode(@NonNull String title, @NonNull ContactType contactType, @NonNull Order order, @NonNull ContactProvider provider) {
            this.title = title;
            this.order = order;
            this.contactType = contactType;
            this.provider = provider;
        }

        public String getTitle() {
            return title;
        }

        public ContactProvider getProvider() {
            return provider;
        }

        public ContactType getContactType() {
            return contactType;
        }

        /**
         * Replaces the order on this instance, so anything holding the same object sees the
         * change.
         */
        public void setOrder(Order order) {
            this.order = order;
        }
        public Order getOrder() {
            return order;
        }
    }

    /**
     * Immutable: all three fields are private, non-null and set only by the constructor.
     */
    class LocationDisplayMode implements Serializable {

        public enum LocationType {LOCATIONS, BED_GROUPS}

        @NonNull private String title;
        @NonNull private LocationType locationType;
        @NonNull
        private LocationProvider locationProvider;

        public LocationDisplayMode(@NonNull String title, @NonNull LocationType locationType, @NonNull LocationProvider locationProvider) {
            this.title = title;
            this.locationType = locationType;
            this.locationProvider = locationProvider;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public LocationType getLocationType() {
            return locationType;
        }

        @NonNull
        public LocationProvider getLocationProvider() {
            return locationProvider;
        }
    }

    /**
     * Pairs one SearchProvider with the kinds of content to search through it, and a SEARCH tab
     * carries a list of these. Its provider is serialized with it, so that provider must be
     * serializable when the intent is sent.
     */
    class SearchSource implements Serializable {
        @NonNull
        SearchProvider provider;

        /**
         * This ContentItem is SearchSource's own nested class, not TabDefinition.ContentItem,
         * because the simple name resolves to the member of the enclosing class.
         */
        @NonNull
        ArrayList<ContentItem> contentItems;

        public SearchSource(@NonNull SearchProvider provider, @NonNull ArrayList<ContentItem> contentItems) {
            this.provider = provider;
            this.contentItems = contentItems;
        }

        @NonNull
        public SearchProvider getProvider() {
            return provider;
        }

        @NonNull
        public ArrayList<ContentItem> getContentItems() {
            return contentItems;
        }

        /**
         * Serializable because it sits in SearchSource's list, which is serialized along with
         * SearchSource.
         */
        public static class ContentItem implements Serializable {
            public enum ContentType implements Serializable { DOCUMENTS, PROGRAM_ITEMS, CONTACTS }

            @NonNull
            ContentType contentType;

            /**
             * Set only for DOCUMENTS; null for PROGRAM_ITEMS and CONTACTS.
             */
            @Nullable
            ArrayList<String> documentTypes;

            public static ContentItem documentsSearchSource(@NonNull ArrayList<String> documentTypes) {
                return new ContentItem(ContentType.DOCUMENTS, documentTypes);
            }

            public static ContentItem programItemsSearchSource() {
                return new ContentItem(ContentType.PROGRAM_ITEMS, null);
            }

            public static ContentItem contactsSearchSource() {
                return new ContentItem(ContentType.CONTACTS, null);
            }

            /**
             * Private, so the three factories above are the only way to build one.
             */
            private ContentItem(@NonNull ContentType contentType, @Nullable ArrayList<String> documentTypes) {
                this.contentType = contentType;
                this.documentTypes = documentTypes;
            }

            @NonNull
            public ContentType getContentType() {
                return contentType;
            }

            @Nullable
            public ArrayList<String> getDocumentTypes() {
                return documentTypes;
            }
        }
    }
}
