/*
 * Stand-in for the Volley fork's response cache. The stand-in queue caches nothing, so there is
 * nothing to clear.
 */
package com.android.volley;

public interface Cache {
    void clear();
}
