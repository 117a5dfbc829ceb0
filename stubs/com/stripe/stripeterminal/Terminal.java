// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project). Simulated discovery finds simulated readers; a connect fetches a
// connection token through the application's provider; payments take a simulated card. Every
// callback comes on the terminal's own thread, after the call that started it has returned.
package com.stripe.stripeterminal;

import android.content.Context;

import com.stripe.stripeterminal.callable.Callback;
import com.stripe.stripeterminal.callable.Cancelable;
import com.stripe.stripeterminal.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.callable.DiscoveryListener;
import com.stripe.stripeterminal.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.callable.ReaderCallback;
import com.stripe.stripeterminal.callable.ReaderDisplayListener;
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateCallback;
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateListener;
import com.stripe.stripeterminal.callable.TerminalListener;
import com.stripe.stripeterminal.log.LogLevel;
import com.stripe.stripeterminal.model.external.Charge;
import com.stripe.stripeterminal.model.external.ConnectionStatus;
import com.stripe.stripeterminal.model.external.ConnectionTokenException;
import com.stripe.stripeterminal.model.external.DeviceType;
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.external.PaymentIntent;
import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage;
import com.stripe.stripeterminal.model.external.ReaderInputOptions;
import com.stripe.stripeterminal.model.external.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.model.external.TerminalException;
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Terminal {
  private static final String FIRST_VERSION = "1.0.0-simulated";
  private static final String NEWEST_VERSION = "1.1.0-simulated";
  private static final long CALLBACK_DELAY_MS = 20;
  private static final long CARD_TAP_DELAY_MS = 1000;
  private static Terminal instance;

  private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread worker = new Thread(runnable, "terminal");
    worker.setDaemon(true);
    return worker;
  });
  private final ConnectionTokenProvider tokenProvider;
  private final TerminalListener listener;
  private final Map<DeviceType, List<Reader>> simulatedReaders = new EnumMap<>(DeviceType.class);
  private volatile String connectionToken;
  private volatile Reader connectedReader;
  private PaymentIntent collectedIntent;

  private Terminal(ConnectionTokenProvider tokenProvider, TerminalListener listener) {
    this.tokenProvider = tokenProvider;
    this.listener = listener;
  }

  public static synchronized boolean isInitialized() {
    return instance != null;
  }

  /**
   * Context and log level are ignored here; the Stripe SDK uses the level to choose how much it
   * logs.
   */
  public static synchronized Terminal initTerminal(Context context, LogLevel logLevel,
      ConnectionTokenProvider tokenProvider, TerminalListener listener) throws TerminalException {
    instance = new Terminal(tokenProvider, listener);
    return instance;
  }

  public static synchronized Terminal getInstance() {
    if (instance == null) {
      throw new IllegalStateException("initTerminal must be called first");
    }
    return instance;
  }

  /**
   * Forgets the terminal, as a new process would (for tests).
   */
  public static synchronized void reset() {
    if (instance != null) {
      instance.thread.shutdownNow();
    }
    instance = null;
  }

  public void clearCachedCredentials() {
    connectionToken = null;
  }

  public Reader getConnectedReader() {
    return connectedReader;
  }

  public Cancelable discoverReaders(DiscoveryConfiguration config, DiscoveryListener discoveryListener, Callback callback) {
    Task task = new Task(() -> callback.onFailure(canceled("Discovery")));
    post(() -> {
      if (!task.isCompleted()) {
        // Discovery that is not simulated finds no readers here, unlike the Stripe SDK, which
        // searches for physical ones.
        discoveryListener.onUpdateDiscoveredReaders(config.isSimulated()
            ? simulatedReaders.computeIfAbsent(config.getDeviceType(), Terminal::makeSimulatedReaders)
            : List.of());
      }
    });
    // Discovery ends here only by timeout or cancel; in the Stripe SDK, connecting a reader also
    // ends it, and its callback succeeds.
    if (config.getTimeout() > 0) {
      thread.schedule(() -> {
        if (task.complete()) {
          callback.onSuccess();
        }
      }, config.getTimeout(), TimeUnit.SECONDS);
    }
    return task;
  }

  public void connectReader(Reader reader, ReaderCallback callback) {
    post(() -> {
      listener.onConnectionStatusChange(ConnectionStatus.CONNECTING);
      withConnectionToken(new Callback() {
        @Override
        public void onSuccess() {
          // A reader that is already connected is simply replaced here; the Stripe SDK fails such
          // a call with ALREADY_CONNECTED_TO_READER.
          connectedReader = reader;
          listener.onConnectionStatusChange(ConnectionStatus.CONNECTED);
          callback.onSuccess(reader);
        }

        @Override
        public void onFailure(TerminalException e) {
          listener.onConnectionStatusChange(ConnectionStatus.NOT_CONNECTED);
          callback.onFailure(e);
        }
      });
    });
  }

  public void disconnectReader(Callback callback) {
    post(() -> {
      if (connectedReader == null) {
        callback.onFailure(notConnected());
        return;
      }
      connectedReader = null;
      listener.onConnectionStatusChange(ConnectionStatus.NOT_CONNECTED);
      callback.onSuccess();
    });
  }

  public Cancelable checkForUpdate(ReaderSoftwareUpdateCallback callback) {
    Task task = new Task(() -> callback.onFailure(canceled("Update check")));
    post(() -> {
      Reader reader = connectedReader;
      if (!task.complete()) {
        return;
      }
      if (reader == null) {
        callback.onFailure(notConnected());
      } else if (NEWEST_VERSION.equals(reader.getSoftwareVersion())) {
        callback.onSuccess(null);
      } else {
        callback.onSuccess(new ReaderSoftwareUpdate(NEWEST_VERSION, ReaderSoftwareUpdate.UpdateTimeEstimate.LESS_THAN_ONE_MINUTE));
      }
    });
    return task;
  }

  public Cancelable installUpdate(ReaderSoftwareUpdate update, ReaderSoftwareUpdateListener progressListener, Callback callback) {
    Task task = new Task(() -> callback.onFailure(canceled("Update")));
    installStep(task, update, progressListener, callback, 1);
    return task;
  }

  // the update goes in four steps, each reported as progress
  private void installStep(Task task, ReaderSoftwareUpdate update, ReaderSoftwareUpdateListener progressListener,
      Callback callback, int step) {
    post(() -> {
      if (task.isCompleted()) {
        return;
      }
      progressListener.onReportReaderSoftwareUpdateProgress(step / 4f);
      if (step < 4) {
        installStep(task, update, progressListener, callback, step + 1);
        return;
      }
      task.complete();
      Reader reader = connectedReader;
      if (reader == null) {
        callback.onFailure(notConnected());
        return;
      }
      reader.setSoftwareVersion(update.getVersion());
      callback.onSuccess();
    });
  }

  public void retrievePaymentIntent(String clientSecret, PaymentIntentCallback callback) {
    post(() -> {
      if (clientSecret != null && clientSecret.matches("pi_[A-Za-z0-9]+_secret_[A-Za-z0-9]+")) {
        // Any secret of this form yields a new PaymentIntent made locally, unrelated to the
        // secret; the Stripe SDK fetches the intent that the secret belongs to from Stripe.
        callback.onSuccess(new PaymentIntent());
      } else {
        callback.onFailure(new TerminalException(TerminalErrorCode.INVALID_CLIENT_SECRET,
            "Not a PaymentIntent client secret: " + clientSecret, null));
      }
    });
  }

  public Cancelable collectPaymentMethod(PaymentIntent intent, ReaderDisplayListener displayListener,
      PaymentIntentCallback callback) {
    Task task = new Task(() -> callback.onFailure(canceled("Collect")));
    post(() -> {
      if (connectedReader == null) {
        task.complete();
        callback.onFailure(notConnected());
        return;
      }
      displayListener.onRequestReaderInput(new ReaderInputOptions(Arrays.asList("Swipe", "Insert", "Tap")));
      displayListener.onRequestReaderDisplayMessage(ReaderDisplayMessage.INSERT_OR_SWIPE_CARD);
      thread.schedule(() -> {
        if (task.complete()) {
          collectedIntent = intent;
          // The same intent object comes back, unchanged by this call; the Stripe SDK returns it
          // updated with the collected payment method.
          callback.onSuccess(intent);
        }
      }, CARD_TAP_DELAY_MS, TimeUnit.MILLISECONDS);
    });
    return task;
  }

  public void processPayment(PaymentIntent intent, PaymentIntentCallback callback) {
    post(() -> {
      if (intent == null || intent != collectedIntent) {
        callback.onFailure(new TerminalException(TerminalErrorCode.INVALID_REQUIRED_PARAMETER,
            "No payment method was collected for this PaymentIntent", null));
        return;
      }
      collectedIntent = null;
      // Each payment succeeds here with the same local charge, a visa card ending 4242; the Stripe
      // SDK confirms the intent with Stripe, which may decline it.
      intent.getCharges().add(new Charge(new Charge.PaymentMethodDetails(new Charge.CardPresentDetails("visa", "4242"))));
      callback.onSuccess(intent);
    });
  }

  private void withConnectionToken(Callback then) {
    if (connectionToken != null) {
      then.onSuccess();
      return;
    }
    tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
      @Override
      public void onSuccess(String token) {
        post(() -> {
          connectionToken = token;
          then.onSuccess();
        });
      }

      @Override
      public void onFailure(ConnectionTokenException e) {
        post(() -> then.onFailure(new TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, e.getMessage(), e)));
      }
    });
  }

  private void post(Runnable task) {
    thread.schedule(task, CALLBACK_DELAY_MS, TimeUnit.MILLISECONDS);
  }

  private static List<Reader> makeSimulatedReaders(DeviceType deviceType) {
    return List.of(new Reader(deviceType + "-SIMULATED-1", deviceType, FIRST_VERSION),
        new Reader(deviceType + "-SIMULATED-2", deviceType, FIRST_VERSION));
  }

  private static TerminalException canceled(String operation) {
    return new TerminalException(TerminalErrorCode.CANCELED, operation + " was canceled", null);
  }

  private static TerminalException notConnected() {
    return new TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected", null);
  }

  /**
   * An operation that ends once: by its own end or by cancel, which fails its callback.
   */
  private final class Task implements Cancelable {
    private final Runnable onCanceled;
    private volatile boolean completed;

    Task(Runnable onCanceled) {
      this.onCanceled = onCanceled;
    }

    boolean complete() {
      if (completed) {
        return false;
      }
      completed = true;
      return true;
    }

    @Override
    public void cancel(Callback callback) {
      post(() -> {
        if (!complete()) {
          callback.onFailure(new TerminalException(TerminalErrorCode.CANCEL_FAILED, "Nothing to cancel: already completed", null));
          return;
        }
        onCanceled.run();
        callback.onSuccess();
      });
    }

    @Override
    public boolean isCompleted() {
      return completed;
    }
  }
}
