/*
 * Stand-in for the Volley fork's DownloadRequest: writes the answer's body to a local file,
 * reports the bytes received and delivers the file's path.
 */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadRequest extends Request<String> {
    private final String mLocalPath;
    private final Response.Listener<String> mListener;

    public DownloadRequest(String url, String localPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mLocalPath = localPath;
        mListener = listener;
    }

    @Override
    protected String parseResponse(HttpURLConnection connection, InputStream body) throws IOException {
        long total = connection.getContentLengthLong();
        long received = 0;
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(mLocalPath)) {
            int count;
            while ((count = body.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                received += count;
                reportProgress(received, total);
            }
        }
        body.close();
        return mLocalPath;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
