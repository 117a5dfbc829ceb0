/*
 * Fetches each token with one blocking HTTP exchange on the calling thread. It ends in one
 * callback: onSuccess with the secret, or onFailure wrapping the cause.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.network;

import com.facebook.react.bridge.ReadableMap;
import com.stripe.stripeterminal.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.model.external.ConnectionTokenException;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches connection tokens from the app's backend: POSTs data as JSON to url and hands on the
 * reply's "secret".
 */
public class TokenProvider implements ConnectionTokenProvider {
  private final String url;
  private final ReadableMap data;

  public TokenProvider(String url, ReadableMap data) {
    this.url = url;
    this.data = data;
  }

  @Override
  public void fetchConnectionToken(ConnectionTokenCallback callback) {
    // Set only on the success path. onSuccess runs after the try, so an exception thrown by the
    // callback is not reported as a token failure.
    String secret;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try {
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(new JSONObject(data.toHashMap()).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200, even another 2xx code, becomes a failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          throw new IllegalStateException("backend answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
          // getString throws when secret is absent, and the catch below turns that into onFailure.
          secret = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("secret");
        }
      } finally {
        // Runs whether the exchange succeeded or threw.
        connection.disconnect();
      }
    } catch (Exception e) {
      // Every exception, from URL parsing to JSON reading, ends here with the url in the message.
      callback.onFailure(new ConnectionTokenException("Could not fetch a connection token from " + url, e));
      return;
    }
    callback.onSuccess(secret);
  }
}
