package com.zenlelix.launcher.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP GET for the config, picks and ad requests. Called off the main thread.
 */
public final class HttpUtils {

    /** The body of a GET on url with the Bundle's entries as its query, as UTF-8 text. */
    public static String fetch(String url, Bundle params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) buildUrl(url, params).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** url with the Bundle's entries appended as a URL-encoded query. */
    public static URL buildUrl(String url, Bundle params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            char separator = url.indexOf('?') < 0 ? '?' : '&';
            for (String key : params.keySet()) {
                Object value = params.get(key);
                sb.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                separator = '&';
            }
        }
        return new URL(sb.toString());
    }
}
