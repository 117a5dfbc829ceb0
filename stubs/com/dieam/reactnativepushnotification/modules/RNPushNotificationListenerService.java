// Stand-in for the React Native push-notification service (a library, not part of this project):
// it keeps the token and each message's data in SharedPreferences.
package com.dieam.reactnativepushnotification.modules;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class RNPushNotificationListenerService extends FirebaseMessagingService {
  public static final String PREFERENCES = "rn_push_notification";
  private final FirebaseMessagingService messagingService;

  public RNPushNotificationListenerService(FirebaseMessagingService messagingService) {
    this.messagingService = messagingService;
  }

  @Override
  public void onNewToken(String token) {
    getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString("token", token).apply();
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString("message", message.getData().toString()).apply();
  }
}
