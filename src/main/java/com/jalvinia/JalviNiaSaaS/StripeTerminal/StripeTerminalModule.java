/*
 * Bridges the Stripe Terminal Android SDK to React Native. Each exposed method calls an SDK
 * operation and settles its JS promise from the SDK callback, resolving small maps that carry a
 * status string and rejecting through ErrorService. Most methods first reject with
 * InitTerminalException when the SDK is not initialized; initialize instead rejects when it
 * already is. The module is also registered as the SDK's TerminalListener and, for each discovery,
 * its DiscoveryListener, so reader events, connection changes and discovered-reader lists come
 * back as callbacks and are pushed to JS through EventService. Fields shared between calls hold
 * the pending Cancelable handles, the last discovered readers, the targeted-connect state and the
 * payment intent passed from collectPaymentMethod to processPayment, so initialize must run first
 * and collectPaymentMethod must come before processPayment.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.error.AlreadyConnectedTerminalException;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.error.AlreadyInitializedException;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.error.ErrorService;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.error.InitTerminalException;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.error.NoCollectException;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.error.NoConnectedTerminalException;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.error.NoTerminalException;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.event.EventService;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.DiscoveryStatus;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.Event;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.InitializeStatus;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.PaymentStatus;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.ReaderObject;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.ReaderStatus;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.model.UpdateStatus;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.network.TokenProvider;
import com.jalvinia.JalviNiaSaaS.StripeTerminal.utils.Constants;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.callable.Callback;
import com.stripe.stripeterminal.callable.Cancelable;
import com.stripe.stripeterminal.callable.DiscoveryListener;
import com.stripe.stripeterminal.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.callable.ReaderCallback;
import com.stripe.stripeterminal.callable.ReaderDisplayListener;
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateCallback;
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateListener;
import com.stripe.stripeterminal.callable.TerminalListener;
import com.stripe.stripeterminal.log.LogLevel;
import com.stripe.stripeterminal.model.external.ConnectionStatus;
import com.stripe.stripeterminal.model.external.DeviceType;
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.external.PaymentIntent;
import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage;
import com.stripe.stripeterminal.model.external.ReaderEvent;
import com.stripe.stripeterminal.model.external.ReaderInputOptions;
import com.stripe.stripeterminal.model.external.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.model.external.TerminalException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

public class StripeTerminalModule extends ReactContextBaseJavaModule implements TerminalListener, DiscoveryListener {
  /**
   * Keys of the maps resolved to promises or sent as events; JS reads the fields by these names,
   * so renaming one changes what the JS side receives.
   */
  private static final String PROGRESS_KEY = "progress";
  private static final String STATUS_KEY = "status";
  private static final String VERSION_KEY = "softwareVersion";
  private static final String ESTIMATED_UPDATE_TIME = "estimatedUpdateTime";
  private static final String CREDIT_CARD_DETAILS_KEY = "creditCardDetails";
  private static final String BRAND_KEY = "brand";
  private static final String LAST4_KEY = "last4";
  private static final String READERS_KEY = "readers";
  private static final String READER_KEY = "reader";
  private static final String INPUT_OPTIONS_MESSAGE_KEY = "inputOptionsMessage";
  private static final String DISPLAY_MESSAGE_KEY = "displayMessage";
  private static final String IS_SIMULATED_KEY = "isSimulated";

  /**
   * Static and set by the constructor, so the most recently built module's context is the one used
   * by initTerminal and by every EventService.sendEvent call.
   */
  private static ReactApplicationContext reactContext = null;

  /**
   * Set only by initialize, and only when the options contain the key; it is passed as the last
   * argument of every DiscoveryConfiguration built here.
   */
  private boolean isSimulated = false;

  @Override
  public String getName() {
    return "StripeTerminal";
  }

  @Override
  public Map<String, Object> getConstants() {
    return Constants.getConstants();
  }

  /**
   * Each handle is stored when its SDK operation starts and nulled by that operation's own success
   * or failure callback, not by the cancel methods; a null handle is how the cancel methods tell
   * that nothing is pending.
   */
  private Cancelable collectPaymentMethodCancelable;
  private Cancelable discoverCancelable;

  /**
   * Handle of the discovery started by connectToParticularReader, kept apart from
   * discoverCancelable so cancelDiscovery leaves it alone while cancelDiscoverySilently and
   * onUpdateDiscoveredReaders can stop it.
   */
  private final AtomicReference<Cancelable> findAndConnectReaderCancelable = new AtomicReference<Cancelable>(null);
  private Cancelable checkUpdateCancelable;
  private Cancelable installUpdateCancelable;
  /**
   * Replaced by every onUpdateDiscoveredReaders call and null before the first one; connectReader
   * searches it, so a discovery has to report readers before connecting by serial can succeed.
   */
  private List<? extends Reader> readers;
  /**
   * While non-null, discovery updates try to connect to the reader with this serial instead of
   * sending onDidReadersDiscovered to JS.
   */
  private String instantConnectTo;
  /**
   * Filled by a successful collect and cleared at the start of each collect and after each
   * processPayment outcome.
   */
  private PaymentIntent tempPaymentIntent;
  private Promise findAndConnectParticularReaderPromise;

  /**
   * Stores the context statically as well as passing it to the base class, because initTerminal
   * and the event callbacks read it from the static field.
   */
  StripeTerminalModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @ReactMethod
  public void initialize(String secretKeyUrl, ReadableMap data, ReadableMap options, Promise promise) {
    // Rejecting here means a second call leaves the running SDK, its token provider and its
    // listener unchanged.
    if (Terminal.isInitialized()) {
      ErrorService.doReject(promise, new AlreadyInitializedException());
      return;
    }
    // When the option is absent, the flag keeps its earlier value, which is false on a first call;
    // it is set before initTerminal, so it remains changed even if initialization throws.
    if (options.hasKey(IS_SIMULATED_KEY)) {
      isSimulated = options.getBoolean(IS_SIMULATED_KEY);
    }
    // The given URL gets a trailing "/" before TokenProvider receives it, so a base of "X" reaches
    // it as "X/".
    String url = secretKeyUrl + "/";

    try {
      // Passing this registers the module as the TerminalListener whose onReport and
      // onConnectionStatusChange methods forward SDK events to JS.
      Terminal.initTerminal(reactContext, LogLevel.VERBOSE, new TokenProvider(url, data), this);
      WritableMap params = Arguments.createMap();
      params.putString(STATUS_KEY, InitializeStatus.initialized.name());
      promise.resolve(params);
    } catch (TerminalException e) {
      ErrorService.doReject(promise, e);
    }
  }

  @ReactMethod
  public void clearCachedCredentials(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    // The promise resolves as soon as this SDK call returns; no callback is involved.
    Terminal.getInstance().clearCachedCredentials();
    WritableMap params = Arguments.createMap();
    params.putString(STATUS_KEY, InitializeStatus.cleared.name());
    promise.resolve(params);
  }

  @ReactMethod
  public void discoverTerminals(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    // Unlike the targeted connect, which passes 15 as the first argument, this discovery passes 0;
    // passing this makes onUpdateDiscoveredReaders receive the reader lists.
    DiscoveryConfiguration config = new DiscoveryConfiguration(
      0,
      DeviceType.CHIPPER_2X,
      isSimulated
    );
    // The promise settles only when the discovery as a whole finishes or fails; readers found
    // along the way reach JS as onDidReadersDiscovered events. A second call overwrites the stored
    // handle.
    discoverCancelable = Terminal.getInstance().discoverReaders(config, this, new Callback() {
      @Override
      public void onSuccess() {
        WritableMap params = Arguments.createMap();
        params.putString(STATUS_KEY, DiscoveryStatus.finished.name());
        promise.resolve(params);
        discoverCancelable = null;
      }

      @Override
      public void onFailure(@Nonnull TerminalException e) {
        ErrorService.doReject(promise, e);
        discoverCancelable = null;
      }
    });
  }

  @ReactMethod
  public void cancelDiscovery(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    // The handle is not nulled here; the discovery's own callback does that once it ends.
    if (discoverCancelable != null && !discoverCancelable.isCompleted()) {
      discoverCancelable.cancel(new Callback() {
        @Override
        public void onSuccess() {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, DiscoveryStatus.cancelled.name());
          promise.resolve(params);
        }

        @Override
        public void onFailure(TerminalException e) {
          ErrorService.doReject(promise, e);
        }
      });
    } else {
      WritableMap params = Arguments.createMap();
      params.putString(STATUS_KEY, DiscoveryStatus.cancelled.name());
      promise.resolve(params);
    }
  }

  @ReactMethod
  public void connectReader(String serialNumber, Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    if (Terminal.getInstance().getConnectedReader() != null) {
      ErrorService.doReject(promise, new AlreadyConnectedTerminalException());
      return;
    }
    // Takes the first reader whose serial equals the argument exactly; for example, serial "B"
    // with cached readers [A, C] leaves the Optional empty and NoTerminalException is returned.
    Optional<? extends Reader> reader = Stream.of(readers).filter(_reader -> _reader.getSerialNumber().equals(serialNumber)).findFirst();
    if (reader.isEmpty()) {
      ErrorService.doReject(promise, new NoTerminalException());
      return;
    }
    Terminal.getInstance().connectReader(reader.get(), new ReaderCallback() {
      @Override
      public void onSuccess(@Nonnull Reader reader) {
        promise.resolve(ReaderObject.getJSObject(reader));
      }

      @Override
      public void onFailure(@Nonnull TerminalException e) {
        ErrorService.doReject(promise, e);
      }
    });
  }

  @ReactMethod
  public void connectToParticularReader(String serialNumber, Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    // These are set before discoverReaders runs because onUpdateDiscoveredReaders reads them to
    // choose between connecting and reporting the list. They are set and cleared together with
    // findAndConnectReaderCancelable, except that the promise is handed to the connect once it starts.
    instantConnectTo = serialNumber;
    findAndConnectParticularReaderPromise = promise;
    DiscoveryConfiguration config = new DiscoveryConfiguration(
      15,
      DeviceType.CHIPPER_2X,
      isSimulated
    );
    // The actual connection happens in onUpdateDiscoveredReaders once the reader shows up.
    Callback findReaderCallback = new Callback() {
      // Discovery ended with an error: the promise is rejected with it, and clearing
      // instantConnectTo sends later discovery updates back to the reader-list event path.
      @Override
      public void onFailure(@Nonnull TerminalException e) {
        ErrorService.doReject(promise, e);
        findAndConnectReaderCancelable.set(null);
        findAndConnectParticularReaderPromise = null;
        instantConnectTo = null;
      }

      // Discovery finished without the wanted reader: unless a connect to it holds the promise,
      // it is rejected and the targeted-connect state is cleared.
      @Override
      public void onSuccess() {
        if (findAndConnectParticularReaderPromise == promise) {
          ErrorService.doReject(promise, new NoTerminalException());
          findAndConnectReaderCancelable.set(null);
          findAndConnectParticularReaderPromise = null;
          instantConnectTo = null;
        }
      }
    };
    // The returned handle is stored after discoverReaders returns, and this is registered again as
    // the DiscoveryListener.
    findAndConnectReaderCancelable.set(Terminal.getInstance().discoverReaders(config, this, findReaderCallback));
  }

  @ReactMethod
  public void isReaderConnected(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    Reader currentReader = Terminal.getInstance().getConnectedReader();
    if (currentReader == null) {
      WritableMap params = Arguments.createMap();
      params.putString(STATUS_KEY, ReaderStatus.disconnected.name());
      promise.resolve(params);
    } else {
      WritableMap params = Arguments.createMap();
      params.putString(STATUS_KEY, ReaderStatus.connected.name());
      params.putMap(READER_KEY, ReaderObject.getJSObject(currentReader));
      promise.resolve(params);
    }
  }

  @ReactMethod
  public void disconnectReader(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    Reader reader = Terminal.getInstance().getConnectedReader();
    if (reader == null) {
      WritableMap params = Arguments.createMap();
      params.putString(STATUS_KEY, ReaderStatus.disconnected.name());
      promise.resolve(params);
      return;
    }
    Terminal.getInstance().disconnectReader(new Callback() {
      @Override
      public void onSuccess() {
        WritableMap params = Arguments.createMap();
        params.putString(STATUS_KEY, ReaderStatus.disconnected.name());
        params.putMap(READER_KEY, ReaderObject.getJSObject(reader));
        promise.resolve(params);
      }

      @Override
      public void onFailure(@Nonnull TerminalException e) {
        ErrorService.doReject(promise, e);
      }
    });
  }

  @ReactMethod
  public void checkForUpdate(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    if (Terminal.getInstance().getConnectedReader() == null) {
      ErrorService.doReject(promise, new NoConnectedTerminalException());
      return;
    }
    checkUpdateCancelable = Terminal.getInstance().checkForUpdate(new ReaderSoftwareUpdateCallback() {
      @Override
      public void onSuccess(ReaderSoftwareUpdate update) {
        if (update == null) {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, UpdateStatus.noUpdate.name());
          promise.resolve(params);
        } else {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, UpdateStatus.updateAvailable.name());
          params.putString(VERSION_KEY, update.getVersion());
          params.putString(ESTIMATED_UPDATE_TIME, update.getTimeEstimate().getDescription());
          promise.resolve(params);
        }
        checkUpdateCancelable = null;
      }

      @Override
      public void onFailure(TerminalException e) {
        ErrorService.doReject(promise, e);
        checkUpdateCancelable = null;
      }
    });
  }

  @ReactMethod
  public void updateReader(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    if (Terminal.getInstance().getConnectedReader() == null) {
      ErrorService.doReject(promise, new NoConnectedTerminalException());
      return;
    }
    checkUpdateCancelable = Terminal.getInstance().checkForUpdate(new ReaderSoftwareUpdateCallback() {
      @Override
      public void onSuccess(ReaderSoftwareUpdate update) {
        checkUpdateCancelable = null;
        // A null update means the reader's software is already current: nothing to install.
        if (update == null) {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, UpdateStatus.noUpdate.name());
          promise.resolve(params);
          return;
        }
        installUpdateCancelable = Terminal.getInstance().installUpdate(update, new ReaderSoftwareUpdateListener() {
          @Override
          public void onReportReaderSoftwareUpdateProgress(float progress) {
            WritableMap params = Arguments.createMap();
            params.putString(STATUS_KEY, UpdateStatus.updating.name());
            // Scales the SDK's fraction to a rounded whole number; for example, 0.426 becomes 42.6
            // and is sent as 43.
            params.putInt(PROGRESS_KEY, Math.round(progress * 100));
            // The version comes from the update captured by the check stage, so every progress
            // event names the version being installed.
            params.putString(VERSION_KEY, update.getVersion());
            EventService.sendEvent(reactContext, Event.onDidReportReaderSoftwareUpdateProgress, params);
          }
        }, new Callback() {
          @Override
          public void onSuccess() {
            WritableMap params = Arguments.createMap();
            params.putString(STATUS_KEY, UpdateStatus.updated.name());
            params.putString(VERSION_KEY, update.getVersion());
            promise.resolve(params);
            installUpdateCancelable = null;
          }

          @Override
          public void onFailure(TerminalException e) {
            ErrorService.doReject(promise, e);
            installUpdateCancelable = null;
          }
        });
      }

      @Override
      public void onFailure(TerminalException e) {
        ErrorService.doReject(promise, e);
        checkUpdateCancelable = null;
      }
    });
  }

  @ReactMethod
  public void cancelCheckUpdate(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    if (Terminal.getInstance().getConnectedReader() == null) {
      ErrorService.doReject(promise, new NoConnectedTerminalException());
      return;
    }
    if (checkUpdateCancelable != null) {
      checkUpdateCancelable.cancel(new Callback() {
        @Override
        public void onSuccess() {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, UpdateStatus.cancelled.name());
          promise.resolve(params);
        }

        @Override
        public void onFailure(TerminalException e) {
          ErrorService.doReject(promise, e);
        }
      });
    } else {
      WritableMap params = Arguments.createMap();
      params.putString(STATUS_KEY, UpdateStatus.cancelled.name());
      promise.resolve(params);
    }
  }

  @ReactMethod
  public void cancelInstallUpdate(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    if (Terminal.getInstance().getConnectedReader() == null) {
      ErrorService.doReject(promise, new NoConnectedTerminalException());
      return;
    }
    if (installUpdateCancelable != null) {
      installUpdateCancelable.cancel(new Callback() {
        @Override
        public void onSuccess() {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, UpdateStatus.cancelled.name());
          promise.resolve(params);
        }

        @Override
        public void onFailure(TerminalException e) {
          ErrorService.doReject(promise, e);
        }
      });
    } else {
      WritableMap params = Arguments.createMap();
      params.putString(STATUS_KEY, UpdateStatus.cancelled.name());
      promise.resolve(params);
    }
  }

  @ReactMethod
  public void collectPaymentMethod(String paymentIntentId, Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    // Cleared first so that if retrieval or collection fails, processPayment cannot pick up an
    // intent from an earlier collect.
    tempPaymentIntent = null;
    Terminal.getInstance().retrievePaymentIntent(paymentIntentId, new PaymentIntentCallback() {
      @Override
      public void onSuccess(PaymentIntent intent) {
        // The handle exists only once retrieval has succeeded, so cancelCollectPayment called
        // during retrieval finds null and rejects with NoCollectException.
        collectPaymentMethodCancelable = Terminal.getInstance().collectPaymentMethod(intent, new ReaderDisplayListener() {
          @Override
          public void onRequestReaderInput(ReaderInputOptions options) {
            WritableMap params = Arguments.createMap();
            // The message is the SDK value's toString text, passed on unchanged.
            params.putString(INPUT_OPTIONS_MESSAGE_KEY, options.toString());
            EventService.sendEvent(reactContext, Event.onDidRequestReaderInput, params);
          }

          @Override
          public void onRequestReaderDisplayMessage(ReaderDisplayMessage message) {
            WritableMap params = Arguments.createMap();
            params.putString(DISPLAY_MESSAGE_KEY, message.toString());
            EventService.sendEvent(reactContext, Event.onDidRequestReaderDisplayMessage, params);
          }
        }, new PaymentIntentCallback() {
          @Override
          public void onSuccess(PaymentIntent _intent) {
            // Kept for processPayment, which takes no intent id of its own, before JS may call it.
            tempPaymentIntent = _intent;
            WritableMap params = Arguments.createMap();
            params.putString(STATUS_KEY, PaymentStatus.cardCollected.name());
            promise.resolve(params);
            collectPaymentMethodCancelable = null;
          }

          @Override
          public void onFailure(TerminalException e) {
            ErrorService.doReject(promise, e);
            collectPaymentMethodCancelable = null;
          }
        });
      }

      @Override
      public void onFailure(TerminalException e) {
        ErrorService.doReject(promise, e);
      }
    });
  }

  @ReactMethod
  public void cancelCollectPayment(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    if (collectPaymentMethodCancelable != null) {
      collectPaymentMethodCancelable.cancel(new Callback() {
        @Override
        public void onSuccess() {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, PaymentStatus.cardCollectCancelled.name());
          promise.resolve(params);
        }

        @Override
        public void onFailure(TerminalException e) {
          ErrorService.doReject(promise, e);
        }
      });
    } else {
      ErrorService.doReject(promise, new NoCollectException());
    }
  }

  @ReactMethod
  public void processPayment(Promise promise) {
    if (!Terminal.isInitialized()) {
      ErrorService.doReject(promise, new InitTerminalException());
      return;
    }
    Terminal.getInstance().processPayment(tempPaymentIntent, new PaymentIntentCallback() {
      @Override
      public void onSuccess(PaymentIntent intent) {
        // Brand and last4 are both read from the first charge's card-present details.
        String brand = intent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getBrand();
        String last4 = intent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getLast4();
        WritableMap params = Arguments.createMap();
        WritableMap creditCardDetails = Arguments.createMap();
        creditCardDetails.putString(BRAND_KEY, brand);
        creditCardDetails.putString(LAST4_KEY, last4);
        params.putString(STATUS_KEY, PaymentStatus.paymentProcessed.name());
        params.putMap(CREDIT_CARD_DETAILS_KEY, creditCardDetails);
        promise.resolve(params);
        tempPaymentIntent = null;
      }

      @Override
      public void onFailure(TerminalException e) {
        ErrorService.doReject(promise, e);
        tempPaymentIntent = null;
      }
    });
  }

  @ReactMethod
  public void cancelDiscoverySilently(Promise promise) {
    // Built once and shared by every resolve path below.
    WritableMap params = Arguments.createMap();
    params.putString(STATUS_KEY, DiscoveryStatus.cancelled.name());
    if (discoverCancelable == null && findAndConnectReaderCancelable.get() == null) {
      promise.resolve(params);
      return;
    }
    if (discoverCancelable != null && !discoverCancelable.isCompleted()) {
      discoverCancelable.cancel(new Callback() {
        @Override
        public void onSuccess() {
          promise.resolve(params);
        }

        @Override
        public void onFailure(TerminalException e) {
          promise.resolve(params);
        }
      });
    } else {
      Cancelable _cancelable = findAndConnectReaderCancelable.get();
      if (_cancelable != null && !_cancelable.isCompleted()) {
        _cancelable.cancel(new Callback() {
          @Override
          public void onSuccess() {
            promise.resolve(params);
          }

          @Override
          public void onFailure(TerminalException e) {
            promise.resolve(params);
          }
        });
      } else {
        promise.resolve(params);
      }
    }
  }

  @Override
  public void onReportReaderEvent(@Nonnull ReaderEvent event) {
    WritableMap map = Arguments.createMap();
    map.putString(STATUS_KEY, event.name());
    EventService.sendEvent(reactContext, Event.onDidReportReaderEvent, map);
  }

  @Override
  public void onReportLowBatteryWarning() {
    Reader terminal = Terminal.getInstance().getConnectedReader();
    EventService.sendEvent(reactContext, Event.onDidReportLowBatteryWarning, terminal == null ? null : ReaderObject.getJSObject(terminal));
  }

  @Override
  public void onUnexpectedReaderDisconnect(@Nonnull Reader reader) {
    WritableMap params = Arguments.createMap();
    params.putString(STATUS_KEY, ReaderStatus.disconnected.name());
    EventService.sendEvent(reactContext, Event.onDidReportUnexpectedReaderDisconnect, params);
  }

  @Override
  public void onConnectionStatusChange(@Nonnull ConnectionStatus status) {
    Reader terminal = Terminal.getInstance().getConnectedReader();
    WritableMap params = Arguments.createMap();
    params.putMap(READER_KEY, terminal == null ? null : ReaderObject.getJSObject(terminal));
    switch (status) {
      case CONNECTED:
        params.putString(STATUS_KEY, ReaderStatus.connected.name());
        break;
      case CONNECTING:
        params.putString(STATUS_KEY, ReaderStatus.connecting.name());
        break;
      case NOT_CONNECTED:
        params.putString(STATUS_KEY, ReaderStatus.disconnected.name());
        break;
      default:
        params.putString(STATUS_KEY, ReaderStatus.undetermined.name());
        break;
    }
    EventService.sendEvent(reactContext, Event.onDidChangeConnectionStatus, params);
  }

  @Override
  public void onPaymentStatusChange(@Nonnull com.stripe.stripeterminal.model.external.PaymentStatus status) {
    // no need
  }

  @Override
  public void onUpdateDiscoveredReaders(List<? extends Reader> readers) {
    this.readers = readers;
    if (instantConnectTo != null) {
      Optional<? extends Reader> reader = Stream.of(readers).filter(_reader -> _reader.getSerialNumber().equals(instantConnectTo)).findFirst();
      // Copied into locals so the connect callbacks settle this promise and stop this discovery
      // even if the fields are changed or cleared before they run.
      Promise promise = findAndConnectParticularReaderPromise;
      Cancelable findAndConnectCancelable = findAndConnectReaderCancelable.get();
      // The wanted reader is not in this update yet, or its connect already runs, so nothing
      // happens; discovery keeps running and calls back with a fresh list.
      if (reader.isEmpty() || promise == null) {
        return;
      }
      // The connect holds the promise from here, so a later update starts no second connect.
      findAndConnectParticularReaderPromise = null;
      Terminal.getInstance().connectReader(reader.get(), new ReaderCallback() {
        @Override
        public void onSuccess(@Nonnull Reader reader) {
          WritableMap params = Arguments.createMap();
          params.putString(STATUS_KEY, ReaderStatus.connected.name());
          params.putMap(READER_KEY, ReaderObject.getJSObject(reader));
          promise.resolve(params);
          // Once connected, the targeted discovery is stopped; the outcome of the cancel is
          // ignored.
          findAndConnectCancelable.cancel(new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(@Nonnull TerminalException e) {
            }
          });
          // Clearing the targeted state lets later discovery updates go back to sending
          // onDidReadersDiscovered.
          findAndConnectReaderCancelable.set(null);
          findAndConnectParticularReaderPromise = null;
          instantConnectTo = null;
        }

        @Override
        public void onFailure(@Nonnull TerminalException e) {
          // On a failed connect, the discovery is also stopped before the promise is rejected with
          // the SDK error.
          findAndConnectCancelable.cancel(new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(@Nonnull TerminalException e) {
            }
          });
          ErrorService.doReject(promise, e);
          findAndConnectReaderCancelable.set(null);
          findAndConnectParticularReaderPromise = null;
          instantConnectTo = null;
        }
      });
    } else {
      // Each update is converted in full with ReaderObject and sent as one event, so JS receives
      // the whole list from that update each time.
      WritableArray readersList = Arguments.createArray();
      for (Reader reader : readers) {
        readersList.pushMap(ReaderObject.getJSObject(reader));
      }
      WritableMap params = Arguments.createMap();
      params.putArray(READERS_KEY, readersList);
      EventService.sendEvent(reactContext, Event.onDidReadersDiscovered, params);
    }
  }
}
