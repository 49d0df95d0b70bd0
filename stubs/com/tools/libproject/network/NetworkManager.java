package com.tools.libproject.network;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Replacement for the network helper library: one HTTP request with a form-encoded UTF-8 body, made off the main
 * thread; the response body or the failure goes to the callback on the main thread.
 */
public class NetworkManager {
    public enum NetworkMode {
        POST
    }

    private final String url;
    private final NetworkMode mode;
    private String body = "";
    private StringCallback callback;

    public NetworkManager(String url, NetworkMode mode) {
        this.url = url;
        this.mode = mode;
    }

    public void setEntity(List<NameValuePair> params) {
        StringBuilder form = new StringBuilder();
        for (NameValuePair p : params) {
            String value = p.getValue() == null ? "" : p.getValue();
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        body = form.toString();
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(mode.name());
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    final String result = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFilure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
