/*
 * Stand-in for the Volley fork that the app was written for (no registry serves it): a request
 * that the RequestQueue sends over HttpURLConnection. Written from the app's own calls.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    private volatile boolean mCanceled = false;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Response.ProgressListener mProgressListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    public String getMethodName() {
        return METHOD_NAMES[mMethod];
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return null;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * The params, URL-encoded; null when there are none.
     */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            return encodeParams(params).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("A param has a null name or value: " + entry.getKey());
            }
            if (encoded.length() > 0) encoded.append('&');
            encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return encoded.toString();
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Sets the body's headers and writes it; GET sends none.
     */
    protected void writeBody(HttpURLConnection connection) throws IOException, AuthFailureError {
        if (mMethod == Method.GET) return;
        byte[] body = getBody();
        if (body == null) return;
        connection.setDoOutput(true);
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", getBodyContentType());
        }
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }

    /**
     * Turns a successful answer into the value that is delivered.
     */
    protected abstract T parseResponse(HttpURLConnection connection, InputStream body) throws IOException;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Reports progress on the main looper, to the listener set by then.
     */
    protected void reportProgress(final long transferred, final long total) {
        mMainHandler.post(() -> {
            Response.ProgressListener listener = mProgressListener;
            if (listener != null && !mCanceled) listener.onProgress(transferred, total);
        });
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
