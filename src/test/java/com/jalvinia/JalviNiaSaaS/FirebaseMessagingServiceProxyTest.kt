/*
 * Checks that the app's single handler for the Firebase messaging intent is
 * FirebaseMessagingServiceProxy and that it fans work out to two delegates. A new token reaches
 * both the Iterable and the React Native push services, while each message goes to just one of
 * them, chosen by its data. The results are read back from each delegate's SharedPreferences file,
 * where it keeps the last token and message it got.
 */
package com.jalvinia.JalviNiaSaaS

import android.content.Context
import android.content.Intent
import com.dieam.reactnativepushnotification.modules.RNPushNotificationListenerService
import com.google.firebase.messaging.RemoteMessage
import com.iterable.iterableapi.IterableFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceProxyTest {
    private val app = RuntimeEnvironment.getApplication()

    // the push host finds the service by its intent and starts it
    private fun startService(): FirebaseMessagingServiceProxy {
        // The service is looked up the way the push host does it, so single() fails if the
        // manifest registers none or more than one service for this action in the app's package.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val found = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo
        assertEquals(FirebaseMessagingServiceProxy::class.java.name, found.name)
        // The class is built from the name the package manager returned, so the manifest entry
        // decides which class runs.
        return Robolectric.buildService(Class.forName(found.name) as Class<FirebaseMessagingServiceProxy>, intent).create().get()
    }

    /**
     * Returns null when the key was never written, which lets a test tell "not delivered" from any
     * stored value.
     */
    private fun kept(preferences: String, key: String) =
        app.getSharedPreferences(preferences, Context.MODE_PRIVATE).getString(key, null)

    @Test
    fun tokenReachesEveryDelegate() {
        startService().onNewToken("token-1")
        assertEquals("token-1", kept(IterableFirebaseMessagingService.PREFERENCES, "token"))
        assertEquals("token-1", kept(RNPushNotificationListenerService.PREFERENCES, "token"))
    }

    @Test
    fun messagesGoToTheirHandlers() {
        val service = startService()
        // A payload with an "itbl" key is handed to the Iterable delegate only, which keeps the
        // raw value of that key.
        service.onMessageReceived(RemoteMessage(mapOf("itbl" to "{\"campaignId\":1}")))
        assertEquals("{\"campaignId\":1}", kept(IterableFirebaseMessagingService.PREFERENCES, "message"))
        assertNull(kept(RNPushNotificationListenerService.PREFERENCES, "message"))
        // A payload without "itbl" goes to the React Native delegate, stored as the data map's
        // string form, and the earlier Iterable record stays as it was.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Hello")))
        assertEquals("{title=Hello}", kept(RNPushNotificationListenerService.PREFERENCES, "message"))
        assertEquals("{\"campaignId\":1}", kept(IterableFirebaseMessagingService.PREFERENCES, "message"))
    }
}
