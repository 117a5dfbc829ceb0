// Stand-in for the marketing platform's push service (a vendor library, not part of this project):
// it keeps the token and the last message of its own (key "itbl") in SharedPreferences.
package com.iterable.iterableapi;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class IterableFirebaseMessagingService extends FirebaseMessagingService {
  public static final String PREFERENCES = "iterable";

  /**
   * Handles a message of this platform's, one whose data has key "itbl"; false for any other.
   */
  public static boolean handleMessageReceived(Context context, RemoteMessage message) {
    String payload = message.getData().get("itbl");
    if (payload == null) {
      return false;
    }
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("message", payload).apply();
    return true;
  }

  @Override
  public void onNewToken(String token) {
    getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString("token", token).apply();
  }
}
