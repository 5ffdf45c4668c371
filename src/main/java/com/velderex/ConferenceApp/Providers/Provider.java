/*
 * The interface declares no methods of its own; it groups two nested types shared by providers.
 * ResultSet.fromJSON turns a response object into ResultSet, one non-null list per content type,
 * and merge combines such sets. Error records a failure as a domain plus an optional message,
 * cause, field errors and code. networkError classifies library exceptions into these errors, and
 * getFriendlyMessage later turns an error into Dutch user text, with messageForHTTPStatusCode as
 * the shared status mapping.
 */
package com.velderex.ConferenceApp.Providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.androidnetworking.error.ANError;
import com.velderex.ConferenceApp.Models.Attribute;
import com.velderex.ConferenceApp.Models.BedGroup;
import com.velderex.ConferenceApp.Models.Contact;
import com.velderex.ConferenceApp.Models.Conversation;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Models.Event;
import com.velderex.ConferenceApp.Models.Filter;
import com.velderex.ConferenceApp.Models.Location;
import com.velderex.ConferenceApp.Models.NewsItem;
import com.velderex.ConferenceApp.Models.NewsletterIssue;
import com.velderex.ConferenceApp.Models.Organization;
import com.velderex.ConferenceApp.Models.Program;
import com.velderex.ConferenceApp.Models.ProgramItem;
import com.velderex.ConferenceApp.Models.ProgramItemSection;
import com.velderex.ConferenceApp.Models.PushNotification;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this interface and in any type that extends it, the nested Error below hides java.lang.Error,
 * so a bare Error there means Provider.Error.
 */
public interface Provider extends Serializable
{
	/**
	 * Each list holds one content type from a response. Getters return the stored list itself, not
	 * a copy, so a caller that adds or removes entries changes this set.
	 */
	class ResultSet
	{
		/**
		 * Every list starts empty rather than null. A key missing from the JSON, or a section that
		 * fails to parse, leaves an empty list that callers can iterate without checks.
		 */
		@NonNull
		private ArrayList<Document.Category>     documentCategories  = new ArrayList<>();
		@NonNull
		private ArrayList<Document>              documents           = new ArrayList<>();
		@NonNull
		private ArrayList<Event>                 events              = new ArrayList<>();
		@NonNull
		private ArrayList<Program.Category>      programCategories   = new ArrayList<>();
		@NonNull
		private ArrayList<Program>               programs            = new ArrayList<>();
		@NonNull
		private ArrayList<ProgramItemSection>    programItemSections = new ArrayList<>();
		@NonNull
		private ArrayList<ProgramItem>           programItems        = new ArrayList<>();
		@NonNull
		private ArrayList<NewsItem>              newsItems           = new ArrayList<>();
		@NonNull
		private ArrayList<PushNotification>      pushNotifications   = new ArrayList<>();
		@NonNull
		private ArrayList<Contact>               contacts            = new ArrayList<>();
		@NonNull
		private ArrayList<Filter.Definition>     contactFilters      = new ArrayList<>();
		@NonNull
		private ArrayList<Contact.Category>      contactCategories   = new ArrayList<>();
		@NonNull
		private ArrayList<Location>              locations           = new ArrayList<>();
		@NonNull
		private ArrayList<NewsItem.Category>     newsItemCategories  = new ArrayList<>();
		@NonNull
		private ArrayList<Conversation>          conversations       = new ArrayList<>();
		@NonNull
		private ArrayList<NewsletterIssue>       newsletterIssues    = new ArrayList<>();
		@NonNull
		private ArrayList<Organization>          organizations       = new ArrayList<>();
		@NonNull
		private ArrayList<Organization.Category> organizationCategories = new ArrayList<>();
		@NonNull
		private ArrayList<Attribute> attributes = new ArrayList<>();
		@NonNull
		private ArrayList<BedGroup> bedGroups = new ArrayList<>();

		/**
		 * Parses each known key only when root has it. resourceFileBaseURL goes to every parser
		 * except the document-category and program-category parsers.
		 */
		@NonNull
		public static ResultSet fromJSON(@NonNull JSONObject root, @NonNull String resourceFileBaseURL)
		{
			ResultSet resultSet = new ResultSet();

			// Each section has its own try block. A JSONException in one key, for example a value
			// that is not an array, empties only that list, and the remaining keys are still
			// parsed.
			try
			{
				// Sections run in a fixed order, and each parser gets the partly filled result
				// set, so lists from later blocks are still empty when it runs. Attributes come
				// first and are therefore visible to every later parser.
				if (root.has("attributes"))
				{
					// The field is assigned only after the parser returns, so a parser that throws
					// leaves the earlier empty list in place rather than a partial one.
					resultSet.attributes = Attribute.fromJSON(root.getJSONArray("attributes"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				// Failures are only printed; the caller gets no sign that a section was skipped.
				e.printStackTrace();
			}

			try
			{
				// Parse document categories //
				if (root.has("document_categories"))
				{
					// Categories are placed in the result set before the documents block runs, so
					// the document parser can already reach them.
					resultSet.documentCategories = Document.Category.fromJSON(root.getJSONArray("document_categories"), resultSet);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse documents //
				if (root.has("documents"))
				{
					resultSet.documents = Document.fromJSON(root.getJSONArray("documents"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse events //
				if (root.has("events"))
				{
					resultSet.events = Event.fromJSON(root.getJSONArray("events"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse program categories //
				if (root.has("program_categories"))
				{
					resultSet.programCategories = Program.Category.fromJSON(root.getJSONArray("program_categories"), resultSet);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse programs //
				if (root.has("programs"))
				{
					resultSet.programs = Program.fromJSON(root.getJSONArray("programs"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse program item sections //
				if (root.has("program_item_sections"))
				{
					resultSet.programItemSections = ProgramItemSection.fromJSON(root.getJSONArray("program_item_sections"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse program items //
				if (root.has("program_items"))
				{
					// Program items come after programs and item sections, which are both in the
					// result set at this point.
					resultSet.programItems = ProgramItem.fromJSON(root.getJSONArray("program_items"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse news categories //
				if (root.has("news_item_categories"))
				{
					resultSet.newsItemCategories = NewsItem.Category.fromJSON(root.getJSONArray("news_item_categories"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse news items //
				if (root.has("news_items"))
				{
					resultSet.newsItems = NewsItem.fromJSON(root.getJSONArray("news_items"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse push notifications //
				if (root.has("notifications"))
				{
					resultSet.pushNotifications = PushNotification.fromJSON(root.getJSONArray("notifications"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse contact categories //
				if (root.has("contact_categories"))
				{
					resultSet.contactCategories = Contact.Category.fromJSON(root.getJSONArray("contact_categories"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse contacts //
				if (root.has("contacts"))
				{
					// Contacts are parsed after contact categories, and contact filters after
					// contacts.
					resultSet.contacts = Contact.fromJSON(root.getJSONArray("contacts"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse contact filters //
				if (root.has("contact_filters"))
				{
					resultSet.contactFilters = Filter.Definition.fromJSON(root.getJSONArray("contact_filters"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse locations //
				if (root.has("locations"))
				{
					resultSet.locations = Location.fromJSON(root.getJSONArray("locations"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse conversations //
				if (root.has("conversations"))
				{
					resultSet.conversations = Conversation.fromJSON(root.getJSONArray("conversations"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse newsletter issues //
				if (root.has("newsletter_issues"))
				{
					resultSet.newsletterIssues = NewsletterIssue.fromJSON(root.getJSONArray("newsletter_issues"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse organization categories //
				if (root.has("organization_categories"))
				{
					resultSet.organizationCategories = Organization.Category.fromJSON(root.getJSONArray("organization_categories"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse organizations //
				if (root.has("organizations"))
				{
					resultSet.organizations = Organization.fromJSON(root.getJSONArray("organizations"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			try
			{
				// Parse bed group //
				if (root.has("bed_groups"))
				{
					// Bed groups are parsed last, so every other list is already filled when this
					// parser runs.
					resultSet.bedGroups = BedGroup.fromJSON(root.getJSONArray("bed_groups"), resultSet, resourceFileBaseURL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// A set is always returned; every list may be empty if root has none of the keys or
			// every section failed.
			return resultSet;
		}

		/**
		 * Appends each list of the other set to the matching list here, keeping order and any
		 * duplicates. The other set is left as it was. This set's lists grow in place, so lists
		 * obtained earlier through getters also show the new entries.
		 */
		public void merge(ResultSet otherResultSet)
		{
			this.documentCategories.addAll(otherResultSet.documentCategories);
			this.documents.addAll(otherResultSet.documents);
			this.events.addAll(otherResultSet.events);
			this.programCategories.addAll(otherResultSet.programCategories);
			this.programs.addAll(otherResultSet.programs);
			this.programItemSections.addAll(otherResultSet.programItemSections);
			this.programItems.addAll(otherResultSet.programItems);
			this.newsItems.addAll(otherResultSet.newsItems);
			this.newsItemCategories.addAll(otherResultSet.newsItemCategories);
			this.pushNotifications.addAll(otherResultSet.pushNotifications);
			this.contactCategories.addAll(otherResultSet.contactCategories);
			this.contacts.addAll(otherResultSet.contacts);
			this.contactFilters.addAll(otherResultSet.contactFilters);
			this.locations.addAll(otherResultSet.locations);
			this.conversations.addAll(otherResultSet.conversations);
			this.newsletterIssues.addAll(otherResultSet.newsletterIssues);
			this.organizations.addAll(otherResultSet.organizations);
			this.organizationCategories.addAll(otherResultSet.organizationCategories);
			this.attributes.addAll(otherResultSet.attributes);
			this.bedGroups.addAll(otherResultSet.bedGroups);
		}

		@NonNull
		public ArrayList<Document> getDocuments()
		{
			return documents;
		}

		/**
		 * Each setter swaps in the given list object. A list obtained from the getter before the
		 * call is no longer part of this set.
		 */
		public void setDocuments(@NonNull ArrayList<Document> documents)
		{
			this.documents = documents;
		}

		@NonNull
		public ArrayList<Event> getEvents()
		{
			return events;
		}

		public void setEvents(@NonNull ArrayList<Event> events)
		{
			this.events = events;
		}

		@NonNull
		public ArrayList<Document.Category> getDocumentCategories()
		{
			return documentCategories;
		}

		public void setDocumentCategories(@NonNull ArrayList<Document.Category> documentCategories)
		{
			this.documentCategories = documentCategories;
		}

		@NonNull
		public ArrayList<Program.Category> getProgramCategories()
		{
			return programCategories;
		}

		public void setProgramCategories(@NonNull ArrayList<Program.Category> programCategories)
		{
			this.programCategories = programCategories;
		}

		@NonNull
		public ArrayList<Program> getPrograms()
		{
			return programs;
		}

		public void setPrograms(@NonNull ArrayList<Program> programs)
		{
			this.programs = programs;
		}

		@NonNull
		public ArrayList<ProgramItemSection> getProgramItemSections()
		{
			return programItemSections;
		}

		public void setProgramItemSections(@NonNull ArrayList<ProgramItemSection> programItemSections)
		{
			this.programItemSections = programItemSections;
		}

		@NonNull
		public ArrayList<ProgramItem> getProgramItems()
		{
			return programItems;
		}

		public void setProgramItems(@NonNull ArrayList<ProgramItem> programItems)
		{
			this.programItems = programItems;
		}

		@NonNull
		public ArrayList<NewsItem> getNewsItems()
		{
			return newsItems;
		}

		@NonNull
		public ArrayList<NewsItem.Category> getNewsItemCategories()
		{
			return newsItemCategories;
		}

		public void setNewsItems(@NonNull ArrayList<NewsItem> newsItems)
		{
			this.newsItems = newsItems;
		}

		public void setNewsItemCategories(@NonNull ArrayList<NewsItem.Category> newsItemCategories)
		{
			this.newsItemCategories = newsItemCategories;
		}

		@NonNull
		public ArrayList<PushNotification> getPushNotifications()
		{
			return pushNotifications;
		}

		public void setPushNotifications(@NonNull ArrayList<PushNotification> pushNotifications)
		{
			this.pushNotifications = pushNotifications;
		}

		@NonNull
		public ArrayList<Contact.Category> getContactCategories()
		{
			return contactCategories;
		}

		public void setContactCategories(@NonNull ArrayList<Contact.Category> contactCategories)
		{
			this.contactCategories = contactCategories;
		}

		@NonNull
		public ArrayList<Contact> getContacts()
		{
			return contacts;
		}

		public void setContacts(@NonNull ArrayList<Contact> contacts)
		{
			this.contacts = contacts;
		}

		@NonNull
		public ArrayList<Filter.Definition> getContactFilters()
		{
			return contactFilters;
		}

		public void setContactFilters(@NonNull ArrayList<Filter.Definition> contactFilters)
		{
			this.contactFilters = contactFilters;
		}

		@NonNull
		public ArrayList<Location> getLocations()
		{
			return locations;
		}

		public void setLocations(@NonNull ArrayList<Location> locations)
		{
			this.locations = locations;
		}

		@NonNull
		public ArrayList<Conversation> getConversations()
		{
			return conversations;
		}

		public void setConversations(@NonNull ArrayList<Conversation> conversations)
		{
			this.conversations = conversations;
		}

		@NonNull
		public ArrayList<NewsletterIssue> getNewsletterIssues()
		{
			return newsletterIssues;
		}

		public void setNewsletterIssues(@NonNull ArrayList<NewsletterIssue> newsletterIssues)
		{
			this.newsletterIssues = newsletterIssues;
		}

		public void setOrganizations(@NonNull ArrayList<Organization> organizations)
		{
			this.organizations = organizations;
		}

		@NonNull
		public ArrayList<Organization> getOrganizations()
		{
			return organizations;
		}

		@NonNull
		public ArrayList<Organization.Category> getOrganizationCategories()
		{
			return organizationCategories;
		}

		public void setOrganizationCategories(@NonNull ArrayList<Organization.Category> organizationCategories)
		{
			this.organizationCategories = organizationCategories;
		}

		@NonNull
		public ArrayList<BedGroup> getBedGroups()
		{
			return bedGroups;
		}

		@NonNull
		public ArrayList<Attribute> getAttributes()
		{
			return attributes;
		}
	}

	/**
	 * A checked failure type. It extends Throwable directly, so it is neither an Exception nor
	 * java.lang.Error, and a catch for Exception does not catch it. The constructor is private, so
	 * instances come only from the static factories.
	 */
	class Error extends Throwable
	{
		/**
		 * getFriendlyMessage switches on this value: DOWNLOAD_FAILED, AUTHENTICATION and PIN get
		 * their own handling, and every other domain shares the default path.
		 */
		public enum Domain
		{
			DOWNLOAD_NEEDED,
			DOWNLOAD_IN_PROGRESS,
			DOWNLOAD_FAILED,
			NETWORK,
			AUTHENTICATION,
			PIN,
			APPLICATION,
			FORM
		}

		@NonNull
		private Domain      domain;
		/**
		 * When set, the default path of getFriendlyMessage returns this before looking at the
		 * exception.
		 */
		@Nullable
		private String      message;
		@Nullable
		private Exception   exception;
		/**
		 * Set only by formError.
		 */
		@Nullable
		private Map<String, String> errors;
		/**
		 * Set only by authenticationError; AUTHENTICATION errors built by networkError leave it
		 * null.
		 */
		@Nullable
		private String      code;

		@NonNull
		public Domain getDomain()
		{
            return domain;
		}

		/**
		 * Returns the field above rather than Throwable's detail message, which the private
		 * constructor never passes up. It is null except for applicationError and the
		 * message-bearing cases of networkError.
		 */
		@Nullable
		@Override
		public String getMessage()
		{
			return message;
		}

		@Nullable
		public Exception getException()
		{
			return exception;
		}

		@Nullable
		public Map<String, String> getErrors()
		{
			return errors;
		}

		@Nullable
		public String getCode()
		{
			return code;
		}

		/**
		 * Maps a status code to a user text: 403 and 404 each get a specific text, any code from
		 * 500 to 599 gets the server-error text, and anything else, such as 400 or 0, gets the
		 * generic load-failure text. For example, 503 passes both equality checks and lands in the
		 * server range.
		 */
		public static String messageForHTTPStatusCode(Integer statusCode)
		{
			return statusCode == HttpURLConnection.HTTP_FORBIDDEN ? "U bent niet bevoegd om deze inhoud te bekijken": statusCode == HttpURLConnection.HTTP_NOT_FOUND ? "De inhoud kon niet worden gevonden" : statusCode >= 500 && statusCode < 600 ? "Er is een fout opgetreden op de server" : "De inhoud kon niet worden geladen";
		}

		/**
		 * The download-state factories carry no message; DOWNLOAD_FAILED keeps the cause so
		 * getFriendlyMessage can inspect it.
		 */
		public static Error downloadNeededError()
		{
			return new Error(Domain.DOWNLOAD_NEEDED, null, null, null, null);
		}

		public static Error downloadInProgressError()
		{
			return new Error(Domain.DOWNLOAD_IN_PROGRESS, null, null, null, null);
		}

		public static Error downloadFailedError(Exception exception)
		{
			return new Error(Domain.DOWNLOAD_FAILED, null, exception, null, null);
		}

		public static Error applicationError(String message)
		{
			return new Error(Domain.APPLICATION, message, null, null, null);
		}

		public static Error authenticationError(String code)
		{
			return new Error(Domain.AUTHENTICATION, null, null, null, code);
		}

		/**
		 * A 403 from either library becomes an AUTHENTICATION error that drops the exception.
		 * Every other case becomes a NETWORK error that keeps the exception so its status can be
		 * mapped later.
		 */
		public static Error networkError(Exception exception)
		{
            String message = null;

			if (exception instanceof VolleyError)
			{
				VolleyError volleyError = (VolleyError)exception;

				// Use specific error codes //
				if (volleyError.networkResponse != null)
				{
					// Only 403 is handled here. Any other Volley status, or a Volley error with no
					// response, falls through with a null message, so getFriendlyMessage maps the
					// status later.
					switch (volleyError.networkResponse.statusCode)
					{
						// Unauthorized //
						case HttpURLConnection.HTTP_FORBIDDEN:
							return new Error(Domain.AUTHENTICATION, null, null, null, null);
					}
				}
			}
			else
			{
				if (exception instanceof ANError)
				{
					// Every ANError path that does not return sets a message, so a NETWORK error
					// from this library is always answered from that message in
					// getFriendlyMessage.
					ANError anError = (ANError) exception;

					// Use specific error codes //
					switch (anError.getErrorCode())
					{
						// Unavailable //
						case 0:
							// Code 0 is treated as no connection to the server.
							message = "Er kon geen verbinding gemaakt worden met de server";
							break;

						// Unauthorized //
						case HttpURLConnection.HTTP_FORBIDDEN:
							return new Error(Domain.AUTHENTICATION, null, null, null, null);

						default:
							// Any other code, for example 404 or 500, gets the generic
							// unknown-error text here instead of a status-specific text.
							message = "Er is een onbekende fout opgetreden";
							break;
					}
				}
			}

			// An exception of neither library type also ends here, with a null message.
			return new Error(Domain.NETWORK, message, exception, null, null);
		}

		public static Error formError(Map<String, String> errors)
		{
			return new Error(Domain.FORM, null, null, errors, null);
		}

		private Error(@NonNull Domain domain, @Nullable String message, @Nullable Exception exception, @Nullable Map<String, String> errors, @Nullable String code)
		{
			this.domain = domain;
			this.message = message;
			this.exception = exception;
			this.errors = errors;
			this.code = code;
		}

		/**
		 * Order of choice: the domain-specific text first, then the stored message, then a status
		 * text taken from the exception, and finally a generic text.
		 */
		public String getFriendlyMessage()
		{
			switch (domain)
			{
				case DOWNLOAD_FAILED:
				{
					// Expects a non-null exception with a non-null message, as downloadFailedError
					// supplies. The message is searched first for the ENOSPC error name, then for
					// UnknownHostException; any other text yields the generic download-failure
					// text.
					if (exception.getMessage().contains("ENOSPC"))
					{
						return "Er is onvoldoende ruimte beschikbaar om de download te voltooien";
					}
					else if (exception.getMessage().contains("UnknownHostException"))
					{
						return "Er kan geen verbinding worden gemaakt met de server, controleer of u met internet bent verbonden";
					}
					return "Er is een onbekende fout opgetreden bij het downloaden";
				}

				// AUTHENTICATION and PIN both reuse the 403 text; the code field plays no part in
				// the message.
				case AUTHENTICATION:
					return messageForHTTPStatusCode(HttpURLConnection.HTTP_FORBIDDEN);

				case PIN:
					return messageForHTTPStatusCode(HttpURLConnection.HTTP_FORBIDDEN);

				default:
				{
					// This path covers NETWORK, APPLICATION, FORM and the two download-state
					// domains. A FORM error has neither message nor exception, so it ends in the
					// generic text, and its field errors must be read through getErrors.
					if (message != null)
					{
						return message;
					}
					if (exception != null)
					{
						if (exception instanceof VolleyError)
						{
							VolleyError volleyError = (VolleyError)exception;

							// A Volley error without a response skips the status mapping and ends
							// in the generic text.
							if (volleyError.networkResponse != null)
							{
								return messageForHTTPStatusCode(volleyError.networkResponse.statusCode);
							}
						}
						else if (exception instanceof ANError)
						{
							ANError anError = (ANError) exception;

							// The ANError code goes through the same mapping, so a code of 0 would
							// give the generic load-failure text.
							return messageForHTTPStatusCode(anError.getErrorCode());
						}
					}

					return "Er is een onbekende fout opgetreden";
				}
			}
		}
	}
}
