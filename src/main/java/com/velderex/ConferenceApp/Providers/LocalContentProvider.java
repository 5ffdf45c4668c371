/*
 * Serves documents and search results from a content package that is downloaded as a zip from
 * apiBaseURL plus "/api/package" and unpacked into contentBaseURL plus "/package". performDownload
 * fetches and unpacks the zip, then stores the server's Last-Modified time in shared preferences.
 * deserializeDocuments parses the unpacked JSON into a cached result set, and on each fresh parse
 * it compares that stored time with the server's to offer an update dialog. Download state lives
 * in shared fields, and every change is broadcast locally with this provider attached. search maps
 * keyword hits in the package's SQLite file onto the parsed documents.
 */
package com.velderex.ConferenceApp.Providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.common.io.Files;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Models.Document;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalContentProvider
    extends BaseProvider
    implements DocumentProvider, SearchProvider, Serializable
{

    /**
     * Server root. "/api/package" is appended to it for both the HEAD check and the download, and
     * the string is part of the preference key for the stored Last-Modified time, so each server
     * keeps its own time.
     */
    @NonNull
    private String apiBaseURL;

    /**
     * Used as a local file system path. The package is unpacked into its "/package" subfolder,
     * which is read for documents.json, document_categories.json and data.db.
     */
    @NonNull
    private String contentBaseURL;

    /**
     * Lets only one Last-Modified check run at a time; both callbacks of that check clear it.
     */
    private boolean checkingForUpdate = false;

    /**
     * Stays true from the start of performDownload until the zip is unpacked and the Last-Modified
     * time is handled, or until a step fails. While it is set, a second download call is ignored
     * and deserializeDocuments refuses to read.
     */
    private boolean isDownloading = false;

    /**
     * Set together with downloadException when fetching or unpacking fails, and reset when a
     * download starts. It is only consulted when no package is on disk, so an older package keeps
     * being served after a failed update.
     */
    private boolean downloadFailed = false;

    private Exception downloadException = null;

    /**
     * Percentage from 0 to 100, set to 0 when a download starts. It stays unchanged when the
     * server reports no total size, and completion does not set it to 100.
     */
    private int downloadProgress;

    /**
     * Allows at most one update dialog at a time; each way of closing the dialog (either button,
     * or cancel) clears it again.
     */
    private boolean updateDialogActive = false;

    /**
     * Parsed package contents, built once and then reused until forceReload is passed. Because it
     * is transient, a provider copy received through a broadcast starts without it and parses the
     * package again on first use.
     */
    private transient ResultSet documentsResultSet;

    public LocalContentProvider(String apiBaseURL, String contentBaseURL) {
        this.apiBaseURL = apiBaseURL;
        this.contentBaseURL = contentBaseURL;
    }

    /**
     * The package counts as present as soon as documents.json exists; the categories file and
     * data.db are not checked here.
     */
    private boolean isContentDownloaded() {
        String packagePath = this.contentBaseURL + "/package";
        File documentsFile = new File(packagePath + "/documents.json");
        return documentsFile.exists();
    }

    /**
     * Sent through LocalBroadcastManager on the application context, so receivers anywhere in the
     * process hear about download start, progress, finish and failure. The intent carries this
     * provider, which is why the class must stay Serializable.
     */
    private void contentAvailabilityChanged(Context context) {
        Intent intent = new Intent("contentAvailabilityChanged");
        intent.putExtra("provider", this);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends a HEAD request to the package URL and reports the Last-Modified header as epoch
     * milliseconds, or an ANError when the request fails or the header is missing or unparsable.
     */
    private void getLastModifiedDate(@NonNull final Context context,
                                     final @NonNull LastModifiedListener lastModifiedListener) {
        String url = this.apiBaseURL + "/api/package";
        AndroidNetworking
            .head(url)
            .build()
            .getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(Response response) {

                    // Get Last-Modified header and parse into timestamp.
                    String lastModifiedString = response.header("Last-Modified");
                    Date lastModifiedDate;
                    // Locale.US keeps English day and month names parseable, whatever the device
                    // language is.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.US);
                    try {
                        // A missing header gives a null string, and parsing it throws
                        // NullPointerException, which the first catch turns into a failure.
                        lastModifiedDate = dateFormat.parse(lastModifiedString);
                    } catch (NullPointerException e) {
                        Log.e(App.DEBUG_TAG, "Warning: Last-Modified header missing in package response");
                        e.printStackTrace();
                        // A missing or unparsable header counts as a failed request.
                        lastModifiedListener.onFailed(new ANError(e));
                        return;
                    } catch (ParseException e) {
                        Log.e(App.DEBUG_TAG, "Warning: Last-Modified header invalid in package response");
                        e.printStackTrace();
                        lastModifiedListener.onFailed(new ANError(e));
                        return;
                    }
                    long lastModifiedTimestamp = lastModifiedDate.getTime();

                    // Pass to parent function.
                    lastModifiedListener.onFinished(lastModifiedTimestamp);
                }
                @Override
                public void onError(ANError anError) {
                    lastModifiedListener.onFailed(anError);
                }
            });
    }

    /**
     * Compares the Last-Modified time stored after the last completed download with the server's
     * current time, and reports whether the server copy is newer.
     */
    private void checkIfUpdateAvailable(@NonNull final Context context,
                                        final @NonNull UpdateAvailableListener updateAvailableListener) {

        // Make sure only a single initial check is performed at a time.
        if (this.checkingForUpdate) {
            // While a check is running, a second caller returns here and its listener is never
            // called.
            return;
        }
        this.checkingForUpdate = true;

        // Get timestamp of Last-Modified header when last downloading the package.
        SharedPreferences sharedPreferences = context.getSharedPreferences(App.class.getPackage().getName(), Context.MODE_PRIVATE);
        // Falls back to -1 when no download has stored a time for this server.
        final long previousLastModifiedTimestamp = sharedPreferences.getLong(
            String.format("lastModifiedDateForContentAt:%s", this.apiBaseURL),
            -1
        );

        // If there is no previous update date stored, we should always automatically update
        if (previousLastModifiedTimestamp <= 0) {
            // A stored value of zero or less means nothing was recorded, so the listener hears
            // true at once, before any network answer.
            updateAvailableListener.onFinished(true);
        }

        // Given the previously downloaded data, check if new data is available.
        this.getLastModifiedDate(context, new LastModifiedListener() {
            @Override
            public void onFinished(long lastModifiedTimestamp) {

                // Compare timestamps to see if the content was modified.
                boolean updateAvailable = lastModifiedTimestamp > previousLastModifiedTimestamp;
                // For example, a stored 1000 and a server time of 2000 give true, and two equal
                // times give false.
                updateAvailableListener.onFinished(updateAvailable);

                // Allow next request to be made.
                checkingForUpdate = false;
            }

            @Override
            public void onFailed(ANError anError) {
                // On failure the update listener is not called at all, so no update dialog
                // appears.
                anError.printStackTrace();

                // Allow next request to be made.
                checkingForUpdate = false;
            }
        });
    }

    /**
     * Downloads the package zip into a cache file with a random name, checks and unpacks it into
     * the package directory, deletes the zip, and then stores the server's Last-Modified time.
     * Each step broadcasts the state change.
     */
    public void performDownload(@NonNull final Context context) {

        // Make sure only a single download is performed at a time.
        if (this.isDownloading) {
            Log.w(App.DEBUG_TAG, "Warning: attempt to start package download while another download is still in progress");
            return;
        }
        // Set before any asynchronous work starts, so a call made while the download runs is
        // turned away by the check above.
        this.isDownloading = true;

        // Reset progress and failure booleans;
        this.downloadFailed = false;
        this.downloadProgress = 0;

        // Notify listeners that state was changed (download started since progress is 0).
        contentAvailabilityChanged(context);

        // Start network request.
        String url = this.apiBaseURL + "/api/package";
        // getExternalCacheDir returns null when external storage is unavailable; the app's own
        // cache directory serves then.
        File cacheDirectory = context.getExternalCacheDir();
        if (cacheDirectory == null) {
            cacheDirectory = context.getCacheDir();
        }
        // The return value of mkdirs is not checked, since it is also false when the directory
        // already exists.
        cacheDirectory.mkdirs();
        final String downloadPath = cacheDirectory.getAbsolutePath();
        // A random UUID as the file name keeps the download from clashing with other files in the
        // cache directory.
        final String temporaryFileName = UUID.randomUUID().toString();
        // Uses the client from buildOkHTTPClient, so the download carries the app's user agent,
        // any stored access token and the persisted cookies, with a 30-second read timeout.
        AndroidNetworking
            .download(url, downloadPath, temporaryFileName)
            .setOkHttpClient(buildOkHTTPClient(context))
            .build()
            .setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {

                    // Calculate download progress percentage, when the total size is known.
                    if (totalBytes > 0) {
                        // For example, 512 of 2048 bytes gives round(25.0), which is 25.
                        downloadProgress = (int)Math.round(((double)bytesDownloaded / (double)totalBytes) * 100d);
                    }

                    // Notify listeners that state was changed.
                    contentAvailabilityChanged(context);
                }
            })
            .startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {

                    // Clear old package directory.
                    String packagePath = contentBaseURL + "/package";
                    File packageDirectory = new File(packagePath);
                    if (packageDirectory.exists()) {
                        packageDirectory.delete();
                    }
                    packageDirectory.mkdirs();

                    // Extract and validate downloaded zip file.
                    ZipFile zipFile;
                    try {
                        zipFile = new ZipFile(downloadPath + "/" + temporaryFileName);
                        // Every entry is checked before extraction, so a zip that is refused is
                        // never unpacked.
                        validateZipEntries(zipFile, packageDirectory);
                        zipFile.extractAll(packagePath + "/");
                    } catch (ZipException e) {
                        // A zip that cannot be read or is refused ends the download as failed, and
                        // no Last-Modified time is stored for it.
                        e.printStackTrace();
                        isDownloading = false;
                        downloadFailed = true;
                        downloadException = e;
                        contentAvailabilityChanged(context);
                        return;
                    } finally {
                        // The downloaded zip is not needed once it is unpacked or refused.
                        new File(downloadPath, temporaryFileName).delete();
                    }

                    // Store the timestamp of the Last-Modified header.
                    getLastModifiedDate(context, new LastModifiedListener() {
                        @Override
                        public void onFinished(long lastModifiedTimestamp) {

                            // Persist last modified date.
                            SharedPreferences sharedPreferences = context.getSharedPreferences(App.class.getPackage().getName(), Context.MODE_PRIVATE);
                            // The time comes from a second HEAD request made after unpacking, not
                            // from the download response.
                            @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = sharedPreferences.edit();
                            // This key must match the one read in checkIfUpdateAvailable. apply()
                            // writes the value to disk asynchronously.
                            editor.putLong(String.format("lastModifiedDateForContentAt:%s", apiBaseURL), lastModifiedTimestamp);
                            editor.apply();

                            // Mark downloading as finished.
                            isDownloading = false;

                            // Notify listeners that state was changed (download finished).
                            contentAvailabilityChanged(context);
                        }

                        @Override
                        public void onFailed(ANError anError) {
                            // The package is already unpacked at this point, so the download ends
                            // without setting downloadFailed, and any previously stored time is
                            // kept.
                            anError.printStackTrace();

                            // Mark downloading as finished.
                            isDownloading = false;

                            // Notify listeners that state was changed (download failed).
                            contentAvailabilityChanged(context);
                        }
                    });
                }
                @Override
                public void onError(ANError anError) {
                    // A network failure keeps any older package on disk; the stored exception only
                    // reaches callers when no package exists.
                    anError.printStackTrace();

                    // Mark downloading as finished.
                    isDownloading = false;
                    downloadFailed = true;
                    downloadException = anError;

                    // Notify listeners that state was changed (download failed).
                    contentAvailabilityChanged(context);
                }
            });
    }

    /**
     * Checks the download state, then parses the package JSON into the cached result set. It
     * throws instead of returning partial data while the content is missing, still downloading or
     * unreadable.
     */
    @NonNull
    private ResultSet deserializeDocuments(@NonNull final Context context,
                                           boolean forceReload) throws Provider.Error {

        // Throw error on failure.
        if (this.isDownloading) {
            // Parsing is refused while a download runs, because the package directory is being
            // replaced during that time.
            throw Provider.Error.downloadInProgressError();
        }
        if (!this.isContentDownloaded()) {
            // Without a package, the error tells whether the last download failed (and carries its
            // exception) or no download has happened yet.
            if (this.downloadFailed) {
                throw Provider.Error.downloadFailedError(this.downloadException);
            }
            else {
                throw Provider.Error.downloadNeededError();
            }
        }

        // Read data from document JSONs.
        if (this.documentsResultSet == null || forceReload) {

            // Check if an update is available, and show the update dialog if so.
            checkIfUpdateAvailable(context, new UpdateAvailableListener() {
                @Override
                public void onFinished(boolean updateAvailable) {
                    // The check runs asynchronously, so this dialog may appear after the documents
                    // were already returned. The context must be able to show an AlertDialog, such
                    // as an activity.
                    if (updateAvailable && !updateDialogActive) {
                        updateDialogActive = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Er zijn nieuwe gegevens beschikbaar, wilt u deze nu dowloaden?");
                        builder.setNegativeButton("Nu niet", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                updateDialogActive = false;
                            }
                        });
                        builder.setPositiveButton("Download nu", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                updateDialogActive = false;
                                // Accepting starts a new download, whose start broadcast tells
                                // listeners that the content is changing.
                                performDownload(context);
                            }
                        });
                        // Back or a tap outside dismisses the dialog without a button.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                updateDialogActive = false;
                            }
                        });
                        builder.show();
                    }
                }
            });

            // Create variable for storing data.
            this.documentsResultSet = new ResultSet();
            String packagePath = this.contentBaseURL + "/package";

            // Read document categories.
            File documentCategoriesFile = new File(packagePath + "/document_categories.json");
            // Categories are read first and stored in the result set before Document.fromJSON
            // receives that set. A missing or malformed categories file is only logged, and the
            // documents still load without categories.
            try {
                String jsonString = new String(Files.toByteArray(documentCategoriesFile));
                JSONArray jsonArray = new JSONArray(jsonString);
                this.documentsResultSet.setDocumentCategories(Document.Category.fromJSON(
                    jsonArray,
                    this.documentsResultSet
                ));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Read documents.
            File documentsFile = new File(packagePath + "/documents.json");
            // Documents are required: any read or parse error drops the partial cache and is
            // reported as a failed download, so the next call parses again.
            try {
                String jsonString = new String(Files.toByteArray(documentsFile));
                JSONArray jsonArray = new JSONArray(jsonString);
                this.documentsResultSet.setDocuments(Document.fromJSON(
                    jsonArray,
                    this.documentsResultSet,
                    packagePath
                ));
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable package counts as a failed download, so it can be fetched again.
                this.documentsResultSet = null;
                throw Provider.Error.downloadFailedError(e);
            } catch (JSONException e) {
                e.printStackTrace();
                this.documentsResultSet = null;
                throw Provider.Error.downloadFailedError(e);
            }

        }

        // Return parsed records.
        return this.documentsResultSet;
    }

    /**
     * Passes an error thrown by deserializeDocuments to onFailure. On success the listener
     * receives the shared cached result set itself.
     */
    @Override
    public void getDocuments(
        @NonNull Context context,
        boolean forceReload,
        String[] documentTypes,
        @NonNull GetDocumentsListener listener) {

        // Check requirements and parse data.
        ResultSet resultSet;
        try {
            resultSet = deserializeDocuments(context, forceReload);
        } catch (Provider.Error error) {
            listener.onFailure(error);
            return;
        }

        // #todo: filter document types

        // Return result.
        listener.onSuccess(resultSet);
    }

    /**
     * Looks up the keyword in the package's data.db, collects the IDs of matching documents, then
     * returns in a new result set the parsed documents whose canonical ID is among them.
     */
    @Override
    public void search(
        @NonNull Context context,
        boolean forceReload,
        @NonNull String keyword,
        @NonNull ArrayList<ConfigurationDefinition.SearchSource.ContentItem> contentItems,
        @NonNull SearchListener listener
    ) {

        // Without the package there is no database to search; the error says why.
        if (!this.isContentDownloaded()) {
            try {
                // With no package on disk deserializeDocuments always throws, so this call only
                // produces the error for the listener.
                this.deserializeDocuments(context, forceReload);
            } catch (Error error) {
                listener.onFailure(error);
                return;
            }
        }

        // Open static database file for executing queries.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
            this.contentBaseURL + "/package/data.db",
            null,
            SQLiteDatabase.OPEN_READONLY
        );

        // Lookup + sort IDs from appropriate SQLite db.
        String[] bindings = {keyword};
        // The keyword is bound as it is to LIKE, so it matches whole terms unless the caller
        // includes % or _ wildcards. SQLite's LIKE ignores ASCII letter case.
        Cursor cursor = database.rawQuery(
            "SELECT st.occurrences, sc.content_type, sc.content_id " +
            "FROM search_terms st " +
            "LEFT JOIN searchable_content sc " +
            "ON sc.id = st.searchable_content_id " +
            "WHERE term LIKE ? " +
            "ORDER BY st.occurrences DESC",
            bindings
        );
        // On an empty result moveToFirst leaves isAfterLast true, so the loop runs zero times.
        cursor.moveToFirst();
        ArrayList<Integer> documentIDs = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            String contentType = cursor.getString(1);
            int contentID = cursor.getInt(2);
            // Only rows of type "document" are collected; other searchable content types are
            // skipped.
            if (contentType.equals("document")) {
                documentIDs.add(contentID);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();

        // Result variable.
        final ResultSet resultSet = new ResultSet();

        // Get documents from our JSON,
        // and mix with results received from DB.
        try {
            // Parsing happens after the query, so forceReload and the download-state errors still
            // apply here. The cached set is only read, never changed.
            this.deserializeDocuments(context, forceReload);
            ArrayList<Document> documents = new ArrayList<>();
            for (Document document : this.documentsResultSet.getDocuments()) {
                // Results follow the order of the parsed documents, not the occurrence order of
                // the query. contains scans the ID list once for each document.
                if (documentIDs.contains(document.getCanonicalID())) {
                    documents.add(document);
                }
            }
            resultSet.setDocuments(documents);
        } catch (Error error) {
            listener.onFailure(error);
            return;
        }

        listener.onSuccess(resultSet);
    }

    /**
     * Last computed percentage: 0 right after a download starts, and left as it was once the
     * download ends.
     */
    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    /**
     * Refuses any entry whose canonical path lands outside the destination. With destination /d,
     * "a/b" resolves to /d/a/b and passes, while "../e" resolves to /e and throws.
     */
    private static void validateZipEntries(@NonNull ZipFile zipFile, @NonNull File destination) throws ZipException {
        try {
            String destinationPath = destination.getCanonicalPath();
            for (Object header : zipFile.getFileHeaders()) {
                String name = ((FileHeader) header).getFileName();
                String entryPath = new File(destination, name).getCanonicalPath();
                // The separator is appended before the prefix test, so a sibling such as /d2 does
                // not pass as being inside /d.
                if (!entryPath.equals(destinationPath)
                        && !entryPath.startsWith(destinationPath + File.separator)) {
                    throw new ZipException("Invalid entry in package: " + name);
                }
            }
        } catch (IOException e) {
            // I/O errors from canonicalization become ZipExceptions, so the caller's single catch
            // marks the download as failed.
            throw new ZipException(e.getMessage());
        }
    }

    /**
     * Callback for getLastModifiedDate: it receives either the time in epoch milliseconds or the
     * error that stopped the lookup.
     */
    public interface LastModifiedListener {
        void onFinished(long lastModifiedTimestamp);

        void onFailed(ANError anError);
    }

    /**
     * Callback for checkIfUpdateAvailable. It has no failure method, so a failed check reports
     * nothing.
     */
    public interface UpdateAvailableListener {
        void onFinished(boolean updateAvailable);
    }
}
