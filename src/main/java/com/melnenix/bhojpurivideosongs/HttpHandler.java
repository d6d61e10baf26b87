package com.melnenix.bhojpurivideosongs;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Fetches a URL with a GET request. */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    /**
     * Returns the answer's body, also for an HTTP error status (the video API then answers with an
     * "error" object), or null when the request fails.
     */
    public String makeServiceCall(String reqUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // Asking for the status sends the request first. Only after that does getErrorStream
            // hold an error body; for a success it returns null and the normal stream is read.
            conn.getResponseCode();
            InputStream in = conn.getErrorStream();
            if (in == null) {
                in = conn.getInputStream();
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line gets '\n' appended, so a non-empty body always ends in a newline.
                    sb.append(line).append('\n');
                }
            }
            return sb.toString();
        } catch (IOException e) {
            // Only I/O failures land here. Callers get null and must handle it as a failed load.
            Log.e(TAG, "Request failed: " + e.getMessage());
            return null;
        }
    }
}
