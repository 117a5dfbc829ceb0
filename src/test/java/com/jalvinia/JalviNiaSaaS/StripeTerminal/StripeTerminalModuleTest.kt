/*
 * Runs the StripeTerminal React Native module against a simulated reader and a local
 * connection-token backend, and reads its results the way JavaScript would. Each promise becomes a
 * CompletableFuture that completes with the resolved map or with the rejection code as a string.
 * Events are read back from ShadowLog's "ReactNativeJS" tag, where sendEvent leaves lines of the
 * form "name payload". Terminal is reset before each test and the backend is stopped after it.
 * Calls must come in order: initialize, then discover, then connect to a reader, then update or
 * take a payment.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.jalvinia.backend.ConnectionTokenServer
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.model.external.ConnectionStatus
import com.stripe.stripeterminal.model.external.DeviceType
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.external.ReaderEvent
import com.zaldator.ReactExtensions.sendEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StripeTerminalModuleTest {
    /**
     * backend.url is the default URL passed to initialize. Stopping the backend makes
     * connection-token fetches fail.
     */
    private val backend = ConnectionTokenServer(0)
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    /**
     * The module is taken from the package's first native module, so registration through the
     * package is covered as well.
     */
    private val module = StripeTerminalPackage().createNativeModules(context)[0] as StripeTerminalModule
    private val serial = "CHIPPER_2X-SIMULATED-1"

    /**
     * Terminal keeps its initialized state between tests, so without this reset the second
     * initialize in initializeOnce would not be the first to hit AlreadyInitializedException.
     */
    @Before
    fun freshTerminal() = Terminal.reset()

    @After
    fun stopBackend() = backend.stop()

    // a promise as JavaScript holds it: the resolved map, or the code it was rejected with
    private fun start(method: (Promise) -> Unit): CompletableFuture<Any?> {
        // Completes once with either outcome. A resolve expects a ReadableMap and stores it as a
        // plain HashMap, so tests can compare it with mapOf.
        val done = CompletableFuture<Any?>()
        method(object : Promise {
            override fun resolve(value: Any?) {
                done.complete((value as ReadableMap).toHashMap())
            }

            override fun reject(code: String, message: String?, throwable: Throwable?) {
                done.complete(code)
            }
        })
        return done
    }

    /**
     * Waits at most 10 seconds. If the module neither resolves nor rejects in that time, get
     * throws TimeoutException and the test fails.
     */
    private fun call(method: (Promise) -> Unit): Any? = start(method).get(10, TimeUnit.SECONDS)

    /**
     * Use this only for calls expected to resolve. A rejection yields a String, and the cast to
     * Map then fails.
     */
    private fun status(method: (Promise) -> Unit): Any? = (call(method) as Map<*, *>)["status"]

    /**
     * The trailing space in the prefix stops one event name from matching another name that starts
     * with the same text.
     */
    private fun events(name: String) = ShadowLog.getLogsForTag("ReactNativeJS").map { it.msg }.filter { it.startsWith("$name ") }

    /**
     * Polls every 10 ms for up to 10 seconds. first() throws if the event still has not arrived.
     */
    private fun awaitEvent(name: String): String {
        val end = System.currentTimeMillis() + 10_000
        while (events(name).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        return events(name).first()
    }

    /**
     * isSimulated makes discovery report simulated readers such as CHIPPER_2X-SIMULATED-1 and -2.
     */
    private fun initialize(url: String = backend.url) =
        call { module.initialize(url, Arguments.createMap().apply { putString("location", "tml_1") },
            Arguments.createMap().apply { putBoolean("isSimulated", true) }, it) }

    /**
     * The discovery promise stays pending while discovery runs and settles only after
     * cancelDiscovery, so it is awaited last.
     */
    private fun connect(): Any? {
        initialize()
        val discovery = start { module.discoverTerminals(it) }
        awaitEvent("onDidReadersDiscovered")
        val reader = call { module.connectReader(serial, it) }
        call { module.cancelDiscovery(it) }
        discovery.get(10, TimeUnit.SECONDS)
        return reader
    }

    @Test
    fun registration() {
        assertEquals("StripeTerminal", module.name)
        assertEquals("onDidReadersDiscovered", module.constants["onDidReadersDiscovered"])
        // The module exposes eight constants, and each event constant maps to its own name.
        assertEquals(8, module.constants.size)
    }

    @Test
    fun initializeOnce() {
        // Discovery and clearing credentials both reject until initialize has run.
        assertEquals("InitTerminalException", call { module.discoverTerminals(it) })
        assertEquals("InitTerminalException", call { module.clearCachedCredentials(it) })
        assertEquals(mapOf("status" to "initialized"), initialize())
        assertEquals("AlreadyInitializedException", initialize())
        assertEquals("cleared", status { module.clearCachedCredentials(it) })
    }

    @Test
    fun discoveryReportsReadersUntilCancelled() {
        // Cancelling silently resolves even before initialize, when no discovery is running.
        assertEquals("cancelled", status { module.cancelDiscoverySilently(it) })
        initialize()
        val discovery = start { module.discoverTerminals(it) }
        val found = awaitEvent("onDidReadersDiscovered")
        assertTrue(found, found.contains(serial) && found.contains("CHIPPER_2X-SIMULATED-2"))
        assertEquals("cancelled", status { module.cancelDiscovery(it) })
        // Cancelling makes the pending discovery promise reject with CANCELED.
        assertEquals("CANCELED", discovery.get(10, TimeUnit.SECONDS))
        // Cancelling again with nothing running still resolves "cancelled", by both routes.
        assertEquals("cancelled", status { module.cancelDiscovery(it) })
        assertEquals("cancelled", status { module.cancelDiscoverySilently(it) })
    }

    @Test
    fun connectAndDisconnect() {
        val reader = connect() as Map<*, *>
        assertEquals(serial, reader["serialNumber"])
        assertEquals("CHIPPER_2X", reader["deviceType"])
        assertEquals("connected", status { module.isReaderConnected(it) })
        // A second connect while a reader is connected rejects instead of reconnecting.
        assertEquals("AlreadyConnectedTerminalException", call { module.connectReader(serial, it) })
        val statuses = events("onDidChangeConnectionStatus")
        // The first status event is "connecting" and the second carries status=connected.
        assertTrue(statuses.toString(), statuses[0].contains("connecting") && statuses[1].contains("status=connected"))
        // Disconnect resolves with the same reader map that connect returned.
        assertEquals(mapOf("status" to "disconnected", "reader" to reader), call { module.disconnectReader(it) })
        assertEquals("disconnected", status { module.isReaderConnected(it) })
        assertEquals("NoTerminalException", call { module.connectReader("unknown", it) })
    }

    @Test
    fun connectFailsWithTheBackendDown() {
        // With the backend stopped, connecting fails at the token fetch with
        // CONNECTION_TOKEN_PROVIDER_ERROR, and the reader stays disconnected.
        backend.stop()
        initialize()
        start { module.discoverTerminals(it) }
        awaitEvent("onDidReadersDiscovered")
        assertEquals("CONNECTION_TOKEN_PROVIDER_ERROR", call { module.connectReader(serial, it) })
        assertEquals("disconnected", status { module.isReaderConnected(it) })
    }

    @Test
    fun connectToParticularReader() {
        initialize()
        val wanted = "CHIPPER_2X-SIMULATED-2"
        // connectToParticularReader runs its own discovery and connects when the wanted serial
        // shows up.
        val connecting = start { module.connectToParticularReader(wanted, it) }
        // discovery reports the wanted reader again while its connect runs: still one connect
        val readers = listOf(Reader(wanted, DeviceType.CHIPPER_2X, "1.0.0-simulated"))
        // The same reader is reported twice to check that the second report does not start another
        // connect.
        module.onUpdateDiscoveredReaders(readers)
        module.onUpdateDiscoveredReaders(readers)
        val connected = connecting.get(10, TimeUnit.SECONDS) as Map<*, *>
        assertEquals("connected", connected["status"])
        assertEquals(wanted, (connected["reader"] as Map<*, *>)["serialNumber"])
        // Gives a duplicate connect time to emit status events. Exactly two (connecting and
        // connected) means one connect ran, and a targeted search emits no onDidReadersDiscovered
        // events.
        Thread.sleep(300)
        assertEquals(2, events("onDidChangeConnectionStatus").size)
        assertEquals(listOf<String>(), events("onDidReadersDiscovered"))
        // a targeted search that never sees its reader rejects when discovery times out
        call { module.disconnectReader(it) }
        // Waits 20 seconds because this rejection comes only when the targeted discovery times out
        // without seeing the serial.
        assertEquals("NoTerminalException", start { module.connectToParticularReader("unknown", it) }.get(20, TimeUnit.SECONDS))
        // Once the targeted search has ended, a plain discovery still emits events and finds the
        // reader.
        start { module.discoverTerminals(it) }
        assertTrue(awaitEvent("onDidReadersDiscovered").contains(wanted))
    }

    @Test
    fun softwareUpdate() {
        initialize()
        // Update calls reject until a reader is connected.
        assertEquals("NoConnectedTerminalException", call { module.checkForUpdate(it) })
        assertEquals("NoConnectedTerminalException", call { module.cancelInstallUpdate(it) })
        connect()
        val update = call { module.checkForUpdate(it) } as Map<*, *>
        assertEquals("updateAvailable", update["status"])
        // The simulated reader always offers an update with this estimate.
        assertEquals("Less than 1 minute", update["estimatedUpdateTime"])
        val updated = call { module.updateReader(it) } as Map<*, *>
        // The version after updating equals the one checkForUpdate offered.
        assertEquals(mapOf("status" to "updated", "softwareVersion" to update["softwareVersion"]), updated)
        val progress = events("onDidReportReaderSoftwareUpdateProgress")
        // Four progress events are sent, and the last one reaches progress=100.
        assertEquals(4, progress.size)
        assertTrue(progress.last(), progress.last().contains("progress=100"))
        // After updating, both checking and updating report noUpdate, and both cancels resolve
        // even with nothing running.
        assertEquals("noUpdate", status { module.checkForUpdate(it) })
        assertEquals("noUpdate", status { module.updateReader(it) })
        assertEquals("cancelled", status { module.cancelCheckUpdate(it) })
        assertEquals("cancelled", status { module.cancelInstallUpdate(it) })
    }

    @Test
    fun collectAndProcessPayment() {
        connect()
        // Processing rejects until a payment method has been collected.
        assertEquals("INVALID_REQUIRED_PARAMETER", call { module.processPayment(it) })
        assertEquals("cardCollected", status { module.collectPaymentMethod("pi_123_secret_abc", it) })
        // While collecting, the simulated reader asks for input mentioning Tap and shows
        // INSERT_OR_SWIPE_CARD.
        assertTrue(awaitEvent("onDidRequestReaderInput").contains("Tap"))
        assertTrue(awaitEvent("onDidRequestReaderDisplayMessage").contains("INSERT_OR_SWIPE_CARD"))
        val processed = call { module.processPayment(it) } as Map<*, *>
        assertEquals("paymentProcessed", processed["status"])
        assertEquals(mapOf("brand" to "visa", "last4" to "4242"), processed["creditCardDetails"])
        // A second process call rejects, so each collected method can be processed only once.
        assertEquals("INVALID_REQUIRED_PARAMETER", call { module.processPayment(it) })
    }

    @Test
    fun collectErrorPaths() {
        connect()
        // Cancelling rejects with NoCollectException when no collect is running.
        assertEquals("NoCollectException", call { module.cancelCollectPayment(it) })
        // "pi_123" lacks the secret part that the accepted "pi_123_secret_abc" has, so it is
        // rejected as an invalid client secret.
        assertEquals("INVALID_CLIENT_SECRET", call { module.collectPaymentMethod("pi_123", it) })
        val collect = start { module.collectPaymentMethod("pi_123_secret_abc", it) }
        awaitEvent("onDidRequestReaderInput")
        // Cancelling a running collect resolves, and the collect promise then rejects with
        // CANCELED.
        assertEquals("cardCollectCancelled", status { module.cancelCollectPayment(it) })
        assertEquals("CANCELED", collect.get(10, TimeUnit.SECONDS))
    }

    @Test
    fun terminalEventsReachJavaScript() {
        initialize()
        // The listener callbacks are called directly, and each one should emit its event with the
        // payload shown below.
        module.onReportReaderEvent(ReaderEvent.CARD_INSERTED)
        module.onReportLowBatteryWarning()
        module.onUnexpectedReaderDisconnect(Reader(serial, DeviceType.CHIPPER_2X, "1"))
        module.onConnectionStatusChange(ConnectionStatus.NOT_CONNECTED)
        assertEquals(listOf("onDidReportReaderEvent {status=CARD_INSERTED}"), events("onDidReportReaderEvent"))
        // The low-battery event has no payload, so it is logged as "null".
        assertEquals(listOf("onDidReportLowBatteryWarning null"), events("onDidReportLowBatteryWarning"))
        assertEquals(listOf("onDidReportUnexpectedReaderDisconnect {status=disconnected}"),
            events("onDidReportUnexpectedReaderDisconnect"))
        assertTrue(events("onDidChangeConnectionStatus").single().contains("status=disconnected"))
    }

    @Test
    fun sendEventEmitsTheBuiltMap() {
        // The builder lambda fills the map that is emitted. A null builder sends a null payload.
        context.sendEvent("built") { it.putString("key", "value") }
        context.sendEvent("empty", null)
        assertEquals(listOf("built {key=value}"), events("built"))
        assertEquals(listOf("empty null"), events("empty"))
    }
}
