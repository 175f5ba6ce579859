/*
 * Stand-in for the Volley fork's Response: the listener types that requests report to.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

public final class Response {

    private Response() {
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }
}
