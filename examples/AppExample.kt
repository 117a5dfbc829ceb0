/*
 * Drives the card reader module and the messaging service from the host side under Robolectric.
 * The first test runs the module's promise calls in a fixed order against a local token server in
 * simulated mode. Each call goes through js, so each step can be awaited for at most ten seconds.
 * The second test finds the service declared for the messaging action, then feeds it one token and
 * two messages.
 */
import android.content.Context
import android.content.Intent
import com.dieam.reactnativepushnotification.modules.RNPushNotificationListenerService
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.messaging.RemoteMessage
import com.iterable.iterableapi.IterableFirebaseMessagingService
import com.jalvinia.JalviNiaSaaS.FirebaseMessagingServiceProxy
import com.jalvinia.JalviNiaSaaS.StripeTerminal.StripeTerminalModule
import com.jalvinia.JalviNiaSaaS.StripeTerminal.StripeTerminalPackage
import com.jalvinia.backend.ConnectionTokenServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The host's part: React Native loading the card reader module, and the push host starting the
 * messaging service. Events sent to JavaScript show as ReactNativeJS log lines.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Turns a module call into a future. The Promise handed to method prints its outcome under
     * name and completes the returned future, so a test can wait on each step.
     */
    private fun js(name: String, method: (Promise) -> Unit): CompletableFuture<Any?> {
        val done = CompletableFuture<Any?>()
        method(object : Promise {
            override fun resolve(value: Any?) {
                println("$name resolved: $value")
                done.complete(value)
            }

            // A rejection completes the future normally with the error code, so get returns
            // instead of throwing and the remaining steps still run.
            override fun reject(code: String, message: String?, throwable: Throwable?) {
                println("$name rejected: $code $message")
                done.complete(code)
            }
        })
        return done
    }

    @Test
    fun cardReaderModule() {
        ShadowLog.stream = System.out
        // The port comes from the backend.port system property and is 0 when that property is
        // unset.
        val backend = ConnectionTokenServer(Integer.getInteger("backend.port", 0))
        try {
            // The package returns a one-element list, so element 0 is the card reader module.
            val module = StripeTerminalPackage().createNativeModules(ReactApplicationContext(app))[0] as StripeTerminalModule
            println("module ${module.name}, constants ${module.constants.keys}")
            js("initialize") {
                module.initialize(backend.url, Arguments.createMap().apply { putString("location", "tml_example") },
                    Arguments.createMap().apply { putBoolean("isSimulated", true) }, it)
            }.get(10, TimeUnit.SECONDS)
            // Discovery's future is held rather than awaited. The 200 ms pause gives discovery
            // time before connectReader, and the future is awaited only after cancelDiscovery.
            val discovery = js("discoverTerminals") { module.discoverTerminals(it) }
            Thread.sleep(200)
            js("connectReader") { module.connectReader("CHIPPER_2X-SIMULATED-1", it) }.get(10, TimeUnit.SECONDS)
            js("cancelDiscovery") { module.cancelDiscovery(it) }.get(10, TimeUnit.SECONDS)
            discovery.get(10, TimeUnit.SECONDS)
            js("collectPaymentMethod") { module.collectPaymentMethod("pi_3Example_secret_Example", it) }.get(10, TimeUnit.SECONDS)
            js("processPayment") { module.processPayment(it) }.get(10, TimeUnit.SECONDS)
            js("disconnectReader") { module.disconnectReader(it) }.get(10, TimeUnit.SECONDS)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun pushMessagingService() {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // single throws unless exactly one service in the app answers the messaging action, so a
        // missing or duplicate declaration fails here.
        val declared = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        println("service for ${intent.action}: $declared")
        val service = Robolectric.buildService(FirebaseMessagingServiceProxy::class.java, intent).create().get()
        service.onNewToken("example-token")
        // The first message carries an itbl key and the second a plain title and body, so the
        // proxy receives one message of each kind.
        service.onMessageReceived(RemoteMessage(mapOf("itbl" to "{\"campaignId\":7}")))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Hello", "body" to "From the push host")))
        for (preferences in listOf(IterableFirebaseMessagingService.PREFERENCES, RNPushNotificationListenerService.PREFERENCES)) {
            println("$preferences kept: " + app.getSharedPreferences(preferences, Context.MODE_PRIVATE).all)
        }
    }
}
