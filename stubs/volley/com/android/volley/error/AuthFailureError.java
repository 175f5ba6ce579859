/*
 * Stand-in for the Volley fork's error for requests whose headers or body can't be built.
 */
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
