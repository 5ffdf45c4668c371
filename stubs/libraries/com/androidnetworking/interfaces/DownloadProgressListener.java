// Stand-in for the Fast Android Networking library's listener. See README.md.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
