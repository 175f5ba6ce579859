/*
 * Stand-in for the Volley fork's RequestQueue: sends each request over HttpURLConnection on a
 * worker thread and delivers its result on the main looper, unless it was cancelled.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final int TIMEOUT_MS = 10000;

    private final Set<Request<?>> mCurrentRequests = ConcurrentHashMap.newKeySet();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Cache mCache = new Cache() {
        @Override
        public void clear() {
        }
    };

    public Cache getCache() {
        return mCache;
    }

    public <T> Request<T> add(final Request<T> request) {
        mCurrentRequests.add(request);
        mExecutor.execute(() -> perform(request));
        return request;
    }

    public void cancelAll(Object tag) {
        for (Request<?> request : mCurrentRequests) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        try {
            if (request.isCanceled()) {
                mCurrentRequests.remove(request);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethodName());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            request.writeBody(connection);
            int status = connection.getResponseCode();
            if (status >= 400) {
                Map<String, String> responseHeaders = new HashMap<>();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
                byte[] body = Request.readAll(connection.getErrorStream());
                deliverError(request, new VolleyError(new NetworkResponse(status, body, responseHeaders)));
                return;
            }
            final T result = request.parseResponse(connection, connection.getInputStream());
            mMainHandler.post(() -> {
                mCurrentRequests.remove(request);
                if (!request.isCanceled()) request.deliverResponse(result);
            });
        } catch (Exception e) {
            deliverError(request, new VolleyError(e));
        }
    }

    private void deliverError(final Request<?> request, final VolleyError error) {
        mMainHandler.post(() -> {
            mCurrentRequests.remove(request);
            if (!request.isCanceled()) request.deliverError(error);
        });
    }
}
