/*
 * Stand-in for the Volley fork's NetworkResponse: an HTTP answer's status, body and headers.
 */
package com.android.volley;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    @Override
    public String toString() {
        return statusCode + " " + new String(data, StandardCharsets.UTF_8);
    }
}
