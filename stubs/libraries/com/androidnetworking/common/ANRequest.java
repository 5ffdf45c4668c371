// Stand-in for the Fast Android Networking library's request: builds an OkHttp request, runs it
// off the main thread through the given client (or a shared default one) and delivers the
// result on the main looper. See README.md.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient defaultClient = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Request request;
    private final OkHttpClient client;
    private final File downloadFile;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(Request request, OkHttpClient client, File downloadFile) {
        this.request = request;
        this.client = client != null ? client : defaultClient;
        this.downloadFile = downloadFile;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        enqueue(new Work() {
            @Override
            public Runnable run(Response response) throws IOException, ANError {
                try {
                    final JSONObject json = new JSONObject(response.body().string());
                    return new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json);
                        }
                    };
                } catch (JSONException e) {
                    throw new ANError(response.code(), e.getMessage(), e);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        enqueue(new Work() {
            @Override
            public Runnable run(final Response response) {
                // The Response handed on here is closed by the try-with-resources in enqueue
                // before this Runnable runs on the main looper, so its body can no longer be read;
                // the library does not close the response for this listener.
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                };
            }
        }, new ErrorListener() {
            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        enqueue(new Work() {
            @Override
            public Runnable run(Response response) throws IOException {
                final long totalBytes = response.body().contentLength();
                long bytesDownloaded = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(downloadFile)) {
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        bytesDownloaded += read;
                        final long progress = bytesDownloaded;
                        if (downloadProgressListener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadProgressListener.onProgress(progress, totalBytes);
                                }
                            });
                        }
                    }
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                };
            }
        }, new ErrorListener() {
            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /** Turns a 2xx answer into what is delivered on the main looper. */
    private interface Work {
        Runnable run(Response response) throws IOException, ANError;
    }

    private interface ErrorListener {
        void onError(ANError error);
    }

    /**
     * Runs the call off the main thread; a failed call or an answer that is not 2xx goes to the
     * error listener, on the main looper like every result.
     */
    private void enqueue(final Work work, final ErrorListener errorListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new ANError(response.code(), response.message(), null);
                    }
                    result = work.run(response);
                } catch (IOException e) {
                    result = failure(errorListener, new ANError(0, e.getMessage(), e));
                } catch (ANError error) {
                    result = failure(errorListener, error);
                }
                mainHandler.post(result);
            }
        });
    }

    private static Runnable failure(final ErrorListener errorListener, final ANError error) {
        return new Runnable() {
            @Override
            public void run() {
                errorListener.onError(error);
            }
        };
    }

    /**
     * Collects the parts of a request; each kind of request below uses the parts it needs.
     */
    public static class Builder {
        private final String method;
        private final HttpUrl.Builder urlBuilder;
        private final FormBody.Builder formBody = new FormBody.Builder();
        private boolean hasFormBody = false;
        private JSONObject jsonBody;
        private OkHttpClient client;
        File downloadFile;

        Builder(String method, String url) {
            this.method = method;
            this.urlBuilder = HttpUrl.get(url).newBuilder();
        }

        public Builder addQueryParameter(String key, String value) {
            urlBuilder.addQueryParameter(key, value);
            return this;
        }

        public Builder addQueryParameter(Map<String, String> queryParameterMap) {
            for (Map.Entry<String, String> entry : queryParameterMap.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            formBody.add(key, value);
            hasFormBody = true;
            return this;
        }

        public Builder addJSONObjectBody(JSONObject jsonObject) {
            this.jsonBody = jsonObject;
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public ANRequest build() {
            RequestBody body = null;
            if (jsonBody != null) {
                body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonBody.toString());
            } else if (hasFormBody || method.equals("POST")) {
                body = formBody.build();
            }
            Request request = new Request.Builder().url(urlBuilder.build()).method(method, body).build();
            return new ANRequest(request, client, downloadFile);
        }
    }

    public static class GetRequestBuilder extends Builder {
        public GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    public static class PostRequestBuilder extends Builder {
        public PostRequestBuilder(String url) {
            super("POST", url);
        }
    }

    public static class HeadRequestBuilder extends Builder {
        public HeadRequestBuilder(String url) {
            super("HEAD", url);
        }
    }

    public static class DownloadBuilder extends Builder {
        public DownloadBuilder(String url, String dirPath, String fileName) {
            super("GET", url);
            this.downloadFile = new File(dirPath, fileName);
        }
    }
}
