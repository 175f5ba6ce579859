/*
 * Stand-in for the Volley fork's StringRequest: delivers the answer's body as text.
 */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Decodes every body as UTF-8 and ignores the connection, unlike Volley, whose StringRequest takes
 * the charset from the Content-Type header.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected String parseResponse(HttpURLConnection connection, InputStream body) throws IOException {
        return new String(readAll(body), StandardCharsets.UTF_8);
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
