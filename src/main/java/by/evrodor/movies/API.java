/*
 * Builds and sends HTTP requests through the app-wide Volley queue that App owns. Callers start
 * with build(url), chain setters, addParam or addFile on the returned Builder, then finish with
 * get, post, put, delete or download. Each of these creates the matching Volley request, tags it
 * and queues it. Every request carries an identifier parameter, which the Builder constructor
 * fills from the device's Android ID. A success goes to the builder's Callback. A failure goes
 * first to the static shared error handler when showError is true, then to the builder's own error
 * handler when that is not null, and Stop(tag) cancels queued requests by tag.
 */
package by.evrodor.movies;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;


public class API {
    /**
     * Shared handler run for every failed request whose builder leaves showError true; its body is
     * empty, so only the builder's own error handler has a visible effect.
     */
    private static CallbackError sharedCallbackError = new CallbackError() {
        @Override
        public void exec(VolleyError error) {

        }
    };
    /**
     * Tag of the most recently queued request; each send method sets it right after handing its
     * request to the queue.
     */
    private static String lasttag = "";

    /**
     * Cancels queued or running requests whose tag equals tag; requests sent without setTag all
     * carry the default builder tag, so that value cancels them together.
     */
    public static void Stop(String tag) {
        App.getInstance().cancelPendingRequests(tag);
    }

    /**
     * Entry point for a request chain; nothing is sent until one of the builder's send methods is
     * called.
     */
    public static Builder build(String url) {
        return new Builder(url);
    }

    public interface Callback {
        void exec(String response);
    }



    public interface CallbackError {
        void exec(VolleyError error);
    }

    /**
     * Receives upload or download progress as a whole percentage from 0 to 100; values outside
     * that range are reported as 0.
     */
    public interface PercentListener {
        void OnChange(int percent);
    }

    /**
     * Collects the URL, parameters, files, tag and handlers for one request; every handler field
     * starts as a no-op, so any setter may be skipped.
     */
    public static class Builder {
        /**
         * Default tag used when setTag is never called; it is non-empty, so App keeps it rather
         * than substituting its own tag.
         */
        String tag = "UNKNOW TAG";
        String url;
        /**
         * Parameters keyed by name; a repeated key replaces the earlier value, including the
         * identifier entry the constructor adds.
         */
        Map<String, String> params = new HashMap<>();
        /**
         * File parts for post, mapping part name to a local file path; no other send method reads
         * this map.
         */
        Map<String, String> files = new HashMap<>();

        /**
         * When true, failures are also passed to the shared static error handler, before the
         * builder's own.
         */
        boolean showError = true;
        Callback callback = new Callback() {
            @Override
            public void exec(String response) {

            }
        };
        CallbackError error = new CallbackError() {
            @Override
            public void exec(VolleyError error) {

            }
        };
        PercentListener percentListener = new PercentListener() {
            @Override
            public void OnChange(int percent) {

            }
        };

        /**
         * Seeds params with the device Android ID under identifier, so it goes out with every
         * request unless addParam overwrites that key.
         */
        public Builder(String url) {
            this.url = url;
            params.put("identifier", App.getInstance().getAndroidId());
        }

        public Builder addFile(String key, String path) {
            files.put(key, path);
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Sends a DELETE to url as given, with no query string; the parameters are only exposed
         * through getParams.
         */
        public void delete() {
            StringRequest request = new StringRequest(Request.Method.DELETE, url,
                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {
                            // The callback runs before logging, so if it throws, the exception is
                            // printed, the response is never logged and the exception does not
                            // reach Volley.
                            try {
                                callback.exec(response);
                                Log.d("API: ", response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Shared handler first, then the builder's own; a null handler from
                            // setCallbackError is skipped rather than called.
                            if (showError) {
                                sharedCallbackError.exec(error);
                            }
                            if (Builder.this.error != null) {
                                Builder.this.error.exec(error);
                            }

                        }
                    }) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request built here declares a JSON content type and no other header;
                    // this local map is separate from the builder's params despite the name.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Returns the builder's live map, not a copy, so Volley sees whatever params
                    // holds when it asks.
                    return Builder.this.params;
                }
            };
            // Queued under the builder's tag so Stop(tag) can cancel it; App substitutes its own
            // tag only for a null or empty one.
            App.getInstance().addToRequestQueue(request, tag);


            lasttag = tag;
        }

        /**
         * Downloads url into the given local file path and reports progress through the percent
         * listener.
         */
        public void download(String localfile) {

            DownloadRequest request = new DownloadRequest(url, localfile,
                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {
                            try {
                                callback.exec(response);
                                Log.d("API: ", response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only failures that got an HTTP response carry networkResponse;
                            // timeouts and connection errors leave it null, hence the check.
                            if (error.networkResponse != null) {
                                Log.d("API: ", error.networkResponse.toString());
                            }
                            if (showError) {
                                sharedCallbackError.exec(error);
                            }
                            if (Builder.this.error != null) {
                                Builder.this.error.exec(error);
                            }

                        }
                    }) {



                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    return Builder.this.params;
                }
            };
            request.setOnProgressListener(new Response.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, long totalSize) {
                    // Float division before scaling: 512 of 2048 bytes gives 0.25 times 100, so
                    // 25, whereas integer division would stay 0 until the transfer completes.
                    int per = (int) (((float) transferredBytes / (float) totalSize) * 100);
                    // An unknown total of 0 makes the division Infinity or NaN, which the cast
                    // turns into Integer.MAX_VALUE or 0, and a negative total gives a negative
                    // value; all of these end up as 0.
                    if (per < 0 || per > 100) per = 0;
                    // A listener exception is swallowed so a throwing listener does not fail the
                    // transfer.
                    try {
                        percentListener.OnChange(per);
                    } catch (Exception k) {
                    }
                }
            });
            App.getInstance().addToRequestQueue(request, tag);

            lasttag = tag;
        }

        /**
         * Sends a GET with every parameter, including identifier, appended to url.
         */
        public void get() {

            // GET has no body, so the params go into the URL's query string.
            Uri.Builder query = Uri.parse(url).buildUpon();
            // appendQueryParameter encodes each key and value, so spaces or ampersands in values
            // stay intact, and any query already in url is kept.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            StringRequest request = new StringRequest(Request.Method.GET, query.build().toString(),
                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {
                            try {
                                callback.exec(response);
                                Log.d("API: ", response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (showError) {
                                sharedCallbackError.exec(error);
                            }
                            if (Builder.this.error != null) {
                                Builder.this.error.exec(error);
                            }

                        }
                    }) {



                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    return Builder.this.params;
                }
            };
            App.getInstance().addToRequestQueue(request, tag);


            lasttag = tag;
        }


        /**
         * Sends a multipart POST in which every parameter becomes a text/plain part and every
         * entry of files becomes a file part read from its path, with upload progress sent to the
         * percent listener.
         */
        public void post() {



            SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {


                @Override
                public void onResponse(String response) {
                    try {
                        callback.exec(response);
                        Log.d("API: ", response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("API: ", error.networkResponse.toString());
                    }
                    if (showError) {
                        sharedCallbackError.exec(error);
                    }
                    if (Builder.this.error != null) {
                        Builder.this.error.exec(error);
                    }

                }
            }) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    return Builder.this.params;
                }
            };





            // Parts are added before the request is queued below, because once queued the network
            // thread may build the body at any time.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addMultipartParam(entry.getKey(), "text/plain", entry.getValue());
            }

            for (Map.Entry<String, String> entry : files.entrySet()) {
                request.addFile(entry.getKey(), entry.getValue());
            }
            request.setOnProgressListener(new Response.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, long totalSize) {
                    int per = (int) (((float) transferredBytes / (float) totalSize) * 100);
                    if (per < 0 || per > 100) per = 0;
                    try {
                        percentListener.OnChange(per);
                    } catch (Exception k) {
                    }
                }
            });
            App.getInstance().addToRequestQueue(request, tag);
            lasttag = tag;
        }

        /**
         * Sends a PUT whose body is the parameters as one flat JSON object of string values,
         * matching the JSON content type header.
         */
        public void put() {


            StringRequest request = new StringRequest(Request.Method.PUT, url,

                    new Response.Listener<String>() {


                        @Override
                        public void onResponse(String response) {
                            try {
                                callback.exec(response);
                                Log.d("API: ", response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (showError) {
                                sharedCallbackError.exec(error);
                            }
                            if (Builder.this.error != null) {
                                Builder.this.error.exec(error);
                            }

                        }
                    }) {





                // Example: params identifier=abc and title=X give a body like
                // {"identifier":"abc","title":"X"}; key order follows the HashMap, so it is not
                // fixed.
                @Override
                public byte[] getBody() {
                    try {
                        JSONObject obj = new JSONObject();
                        for (Map.Entry<String, String> entry : Builder.this.params.entrySet()) {
                            obj.put(entry.getKey(), entry.getValue());
                        }
                        // Encoded as UTF-8 to match the charset declared in the header.
                        return obj.toString().getBytes("UTF-8");


                    } catch (Exception e) {

                    }
                    // Reached only when building or encoding the JSON throws; the request then has
                    // no body.
                    return null;
                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }

            };
            App.getInstance().addToRequestQueue(request, tag);
            lasttag = tag;
        }

        /**
         * Tag used to queue the request and later cancel it with Stop; a null or empty tag makes
         * App use its own class tag instead.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * false skips only sharedCallbackError. The builder's own error handler still
         * runs.
         */
        public Builder setShowError(boolean showError) {
            this.showError = showError;
            return this;
        }

        /**
         * Replaces the default no-op; passing null makes every success throw inside the response
         * handler, where it is caught and printed.
         */
        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Null is allowed: the error path checks for it and then runs only the shared handler.
         */
        public Builder setCallbackError(CallbackError error) {
            this.error = error;
            return this;
        }

        /**
         * Only post and download report progress; get, put and delete never call this listener.
         */
        public Builder setPercentListener(PercentListener percentListener) {
            this.percentListener = percentListener;
            return this;
        }
    }
}
