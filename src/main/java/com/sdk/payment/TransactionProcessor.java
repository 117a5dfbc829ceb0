/*
 * Runs one card payment at a time through VACThinClient, behind a single shared processor.
 * getInstance builds that processor once, which initializes the thin client and stores terminal
 * data. runTransaction resets the shared TransactionResult and builds a Transaction from the input
 * fields. It starts that Transaction with an EmvCardReader and a ThinClientCallback. The
 * EmvCardReader forwards card calls to the processor's CardReader and records each command and
 * status word in the shared result. After startTransaction returns, the CVM and final status
 * strings are mapped to enums and the result fields are filled. Any Exception on that path marks
 * the result ABORTED.
 */
package com.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.sdk.cipher.CipherState;
import com.sdk.loader.ReflectionCache;
import com.visa.vac.tc.VACThinClient;
import com.visa.vac.tc.emvconverter.EmvReader;
import com.visa.vac.tc.emvconverter.Transaction;
import com.visa.vac.tc.emvconverter.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransactionProcessor {
    /**
     * Filled once by the constructor with TerminalData.get() under a single tag.
     */
    private static HashMap<String, byte[]> terminalData;
    /**
     * Set by initSeed from the static initializer, then passed to the reflective call that decode
     * makes for each character.
     */
    private static int seed;
    private static int counter;
    private static int step;
    private static final String TAG;
    /**
     * Context from the call that created the instance; runTransaction passes it to
     * startTransaction.
     */
    private static Context appContext;
    /**
     * The one processor made by getInstance; later calls return it and ignore their context
     * argument.
     */
    private static TransactionProcessor instance;
    /**
     * Shared result, reset at the start of each runTransaction and written by EmvCardReader
     * through currentResult while the card is read.
     */
    private static TransactionResult result;
    /**
     * Maps finalStatus strings to TransactionStatus; TERMINATED becomes ABORTED and TRYAGAIN
     * becomes SELECTAGAIN, while any unlisted string yields a null status.
     */
    private static HashMap<String, TransactionStatus> statusMap;
    /**
     * Maps transaction.cvm strings to CvmType, which supplies the byte stored under the CVM tag.
     */
    private static HashMap<String, CvmType> cvmMap;
    /**
     * Reader for the current transaction, set by runTransaction and read at call time by
     * EmvCardReader through readerOf.
     */
    private CardReader cardReader;

    static {
        initSeed();
        counter = 0;
        step = 1;
        TAG = TransactionProcessor.class.getSimpleName();
        appContext = null;
        instance = null;
        result = null;
        statusMap = new HashMap<String, TransactionStatus>() {
            {
                put("COMPLETED", TransactionStatus.COMPLETED);
                put("TERMINATED", TransactionStatus.ABORTED);
                put("DECLINED", TransactionStatus.DECLINED);
                put("TRYAGAIN", TransactionStatus.SELECTAGAIN);
                put("TRYNEXT", TransactionStatus.TRYNEXT);
            }
        };
        cvmMap = new HashMap<String, CvmType>() {
            {
                put("CVMNotRequired", CvmType.CVM_NOT_REQUIRED);
                put("CVMSignature", CvmType.SIGNATURE);
                put("CVMOnlinePIN", CvmType.ONLINE_PIN);
                put("CVMDeclined", CvmType.CVM_DECLINED);
            }
        };
        int i = step + 37;
        counter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Lets EmvCardReader reach the shared result, so each command and response lands in whatever
     * result runTransaction set last.
     */
    static TransactionResult currentResult() {
        int i = step;
        TransactionResult current = result;
        counter = (i + 101) % 128;
        return current;
    }

    /**
     * Gives EmvCardReader the processor's current cardReader, so presence checks and commands go
     * to the reader passed to the latest runTransaction.
     */
    static CardReader readerOf(TransactionProcessor processor) {
        int i = step;
        int next = i + 41;
        counter = next % 128;
        int parity = next % 2;
        CardReader reader = processor.cardReader;
        if (parity != 0) {
            throw null;
        }
        i += 69;
        counter = i % 128;
        return reader;
    }

    /**
     * Stores the context, initializes the thin client with empty strings and a null last argument,
     * then creates terminalData. If either step throws an Exception, a method name is decoded and
     * that no-argument Throwable method is called on the exception, after which the constructor
     * returns normally.
     */
    private TransactionProcessor(Context context) {
        try {
            appContext = context;
            try {
                VACThinClient.getInstance().init(context, "", "", null);
                (terminalData = new HashMap<>()).put(Utils.shortToString((short) -8446), TerminalData.get());
                return;
            } catch (Exception e) {
                try {
                    int shift = 266 - TextUtils.getCapsMode("", 0, 0);
                    int length = (ViewConfiguration.getJumpTapTimeout() >> 16) + 15;
                    int rotation = 3 - TextUtils.indexOf("", "", 0, 0);
                    Object[] decoded = new Object[1];
                    decode(true, "", shift, length, rotation,
                            decoded);
                    // Calls the decoded no-argument method on the caught exception
                    Throwable.class.getMethod((String) decoded[0], null).invoke(e, null);
                    return;
                } catch (Throwable t) {
                    // InvocationTargetException wraps what the invoked method threw, so its cause
                    // is rethrown to surface the original throwable rather than the wrapper.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables leave a constructor that declares none.
            throw sneakyThrow(thrown);
        }
    }

    public static TransactionProcessor getInstance(Context context) {
        int i = counter + 15;
        step = i % 128;
        // The block is left early when an instance already exists, so construction happens only on
        // the first call.
        created: {
            if (i % 2 == 0) {
                TransactionProcessor current = instance;
                int trap = 50 / 0;
                if (current != null) {
                    break created;
                }
            } else if (instance != null) {
                break created;
            }
            instance = new TransactionProcessor(context);
        }
        TransactionProcessor current = instance;
        int next = step + 35;
        counter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return current;
    }

    // Decodes the given characters into out[0] using a shift, a rotation and an optional reversal
    private static void decode(boolean reverse, String encoded, int shift, int length, int rotation, Object[] out) {
        try {
            // A null encoded string leaves input null, so the first read of input[index] throws
            // and the outer catch rethrows it.
            char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            // state carries the loop index and the current character. This method never increments
            // state.index itself, so each loop moves on only when the method cached under
            // 450743241 advances it.
            CipherState state = new CipherState();
            char[] output = new char[length];
            state.index = 0;
            Throwable error;
            decoding: while (true) {
                int index = state.index;
                if (index >= length) {
                    // Rotates output left by rotation places: with length 5 and rotation 2, abcde
                    // becomes cdeab. A rotation larger than length makes arraycopy throw.
                    if (rotation > 0) {
                        state.rotation = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(output, 0, copy, 0, length);
                        int tail = state.rotation;
                        System.arraycopy(copy, 0, output, length - tail, tail);
                        int head = state.rotation;
                        System.arraycopy(copy, head, output, 0, length - head);
                    }
                    // Reverses the rotated text, so cdeab becomes baedc; state.index is reset
                    // first because the reversal loop reuses it.
                    if (reverse) {
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= length) {
                                output = reversed;
                                break;
                            }
                            reversed[position] = output[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.methodCache;
                                // Methods are resolved once and kept in
                                // ReflectionCache.methodCache under fixed integer keys, so later
                                // characters and later calls reuse them.
                                Object method = cache.get(450743241);
                                if (method == null) {
                                    int classId = (android.os.Process.myTid() >> 22) + 31150;
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    method = ((Class) ReflectionCache.loadClass(classId,
                                            (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                            - 1), (KeyEvent.getMaxKeyCode() >> 16) + 26))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(450743241, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decoding;
                            }
                        }
                    }
                    // The decoded text goes back through out[0], the only output of this method.
                    out[0] = new String(output);
                    return;
                }
                // Each input character is first offset by shift. A reflective call on that sum and
                // seed then replaces it below.
                char shifted = output[index] = (char) (shift + (state.value = input[index]));
                int seedValue = seed;
                Map cache;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = seedValue;
                    args[0] = (int) shifted;
                    cache = ReflectionCache.methodCache;
                    Object method = cache.get(1278664714);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class owner = (Class) ReflectionCache.loadClass(21277
                                - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                (char) (ImageFormat.getBitsPerPixel(0) + 1), 25 - TextUtils.lastIndexOf("", '0'));
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = owner.getMethod("", parameterTypes);
                        cache.put(1278664714, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                output[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(450743241);
                    if (method == null) {
                        int classId = 31150 - KeyEvent.getDeadChar(0, 0);
                        char marker = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        method = ((Class) ReflectionCache.loadClass(classId, marker,
                                (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 26))
                                .getMethod("", Object.class, Object.class);
                        cache.put(450743241, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable t) {
                    error = t;
                }
                break;
            }
            // Reaching here means a reflective step threw; its cause, if any, is rethrown in place
            // of the reflection wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs one transaction on reader and returns the shared result, which the next call clears
     * again. Thin-client internal data is cleared before and after. The fields are taken from
     * TransactionInput.getInstance().
     */
    public TransactionResult runTransaction(CardReader reader, TransactionInput input) {
        try {
            VACThinClient.getInstance().clearInternalData();
            cardReader = reader;
            HashMap<String, byte[]> map = TransactionInput.getInstance().getFields();
            (result = TransactionResult.getInstance()).clear();
            // Labelled blocks route control: done is the success exit and failed leads to the
            // ABORTED handling. noCvm and cvmResolved choose whether a CVM TLV is built.
            done: {
                Exception error;
                failed: {
                    Transaction transaction;
                    String cvmTag;
                    byte[] cvmTlv;
                    cvmResolved: {
                        noCvm: {
                            try {
                                transaction = new Transaction();
                                // The amount is the hex form of the input field stored under one
                                // fixed tag.
                                transaction.amount = Utils.getHexString(map.get(Utils.shortToString((short) -24830)));
                                transaction.transactionType = resolveTransactionType(map);
                                transaction.emvReader = new EmvCardReader();
                                // When the field under this tag is absent, a fixed six-byte
                                // default is stored in the input map before it is copied for the
                                // thin client.
                                if (map.get(Utils.shortToString((short) -8447)) == null) {
                                    map.put(Utils.shortToString((short) -8447),
                                            new byte[]{-103, -103, -103, -103, -103, -103});
                                }
                                // transaction.cvm, resultTlv and finalStatus are read right after
                                // this returns, so they must be set by the time startTransaction
                                // comes back.
                                VACThinClient.getInstance()
                                        .startTransaction(appContext, transaction, new ThinClientCallback(), toArrayMap(map));
                                cvmTag = Utils.shortToString((short) -8445);
                                String cvm = transaction.cvm;
                                // With no CVM string, a null value is stored under the CVM tag
                                // instead of a TLV.
                                if (cvm == null) {
                                    break noCvm;
                                }
                                // A CVM string missing from cvmMap makes get return null, so
                                // getCode throws and the transaction ends as ABORTED.
                                cvmTlv = Utils.toTlv(cvmTag, new byte[]{cvmMap.get(cvm).getCode()});
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                            step = (counter + 117) % 128;
                            break cvmResolved;
                        }
                        step = (counter + 87) % 128;
                        cvmTlv = null;
                    }
                    try {
                        // The CVM entry and the input field under the same tag used for the
                        // default are added to resultTlv before resultTlv is split into the result
                        // maps.
                        transaction.resultTlv.put(cvmTag, cvmTlv);
                        String fieldTag = Utils.shortToString((short) -8447);
                        transaction.resultTlv.put(fieldTag, TransactionInput.getInstance().getFields().get(fieldTag));
                        result.putFields(transaction.resultTlv);
                        // A finalStatus string absent from statusMap sets a null status.
                        result.setStatus(statusMap.get(transaction.finalStatus));
                        break done;
                    } catch (Exception e) {
                        error = e;
                    }
                }
                (result = TransactionResult.getInstance()).setStatus(TransactionStatus.ABORTED);
                try {
                    int shift = TextUtils.indexOf("", '0', 0, 0) + 267;
                    int length = 15 - Color.red(0);
                    int rotation = 3 - (android.os.Process.myPid() >> 22);
                    Object[] decoded = new Object[1];
                    decode(true, "", shift, length, rotation,
                            decoded);
                    // Calls the decoded no-argument method on the caught exception
                    Throwable.class.getMethod((String) decoded[0], null).invoke(error, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // Reached on both the success and ABORTED paths.
            VACThinClient.getInstance().clearInternalData();
            return result;
        } catch (Throwable thrown) {
            // sneakyThrow passes checked throwables out of a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns Payment for a first byte of 0 and Refund for 32. Any other first byte, and a missing
     * or empty field, give null. For example, bytes {32, 0} give Refund. The field is looked up
     * under tag 156 first, then under a second key from trimLeadingZero.
     */
    private String resolveTransactionType(HashMap<String, byte[]> map) {
        counter = (step + 1) % 128;
        int tag = 156;
        byte[] typeBytes = map.get(Utils.shortToString((short) tag));
        if (typeBytes == null) {
            int next = step + 73;
            counter = next % 128;
            typeBytes = map.get(Utils.trimLeadingZero(Utils.shortToString(next % 2 != 0 ? (short) 21017 : (short) tag)));
        }
        String type = null;
        if (typeBytes != null && typeBytes.length > 0) {
            byte b = typeBytes[0];
            if (b != 0) {
                if (b == 32) {
                    type = "Refund";
                }
            } else {
                type = "Payment";
            }
            return type;
        }
        counter = (step + 49) % 128;
        return null;
    }

    /**
     * Copies each entry into a new ArrayMap with the same keys and the same array references, so a
     * later change inside a value array shows in both maps.
     */
    private ArrayMap<Object, Object> toArrayMap(HashMap<String, byte[]> map) {
        ArrayMap<Object, Object> arrayMap = new ArrayMap<>();
        Iterator<Map.Entry<String, byte[]>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            counter = (step + 47) % 128;
            Map.Entry<String, byte[]> entry = iterator.next();
            arrayMap.put(entry.getKey(), entry.getValue());
        }
        int i = counter + 93;
        step = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return arrayMap;
    }

    /**
     * Runs from the static initializer, before decode first reads seed.
     */
    static void initSeed() {
        seed = 749053655;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter T lets the compiler treat the throw as unchecked. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), though the
        // method never returns.
        throw (T) thrown;
    }

    /**
     * Card adapter given to the thin client as transaction.emvReader. It reports fixed interface
     * values and returns true from start. It forwards presence checks and commands to the outer
     * processor's cardReader.
     */
    final class EmvCardReader extends EmvReader {
        private static int counter = 1;
        private static int step;
        /**
         * The enclosing processor, kept so its cardReader is read at each call rather than
         * captured once.
         */
        private TransactionProcessor processor;

        private EmvCardReader() {
            processor = TransactionProcessor.this;
        }

        @Override
        public final int getActiveInterface() {
            step = ((counter = (step + 13) % 128) + 53) % 128;
            return 1;
        }

        @Override
        public final int getInterfaceType() {
            int i = step + 59;
            counter = i % 128;
            if (i % 2 == 0) {
                int trap = 32 / 0;
            }
            return 1;
        }

        @Override
        public final boolean isCardPresent() {
            int i = step + 7;
            counter = i % 128;
            if (i % 2 == 0) {
                TransactionProcessor.readerOf(processor).isCardPresent();
                throw null;
            }
            boolean cardPresent = TransactionProcessor.readerOf(processor).isCardPresent();
            step = (counter + 97) % 128;
            return cardPresent;
        }

        @Override
        public final boolean start() {
            int i = step + 69;
            counter = i % 128;
            if (i % 2 == 0) {
                throw null;
            }
            return true;
        }

        /**
         * Records the command in the shared result and sends it through cardReader.transceive. It
         * then stores the last two response bytes as the status word and returns the response
         * unchanged.
         */
        @Override
        public final byte[] sendAndReceive(byte[] command) {
            int i = step + 73;
            counter = i % 128;
            if (i % 2 == 0) {
                TransactionProcessor.currentResult().setRequest(command);
                byte[] response = TransactionProcessor.readerOf(processor).transceive(command);
                TransactionProcessor.currentResult().setStatusWord(response);
                throw null;
            }
            TransactionProcessor.currentResult().setRequest(command);
            byte[] response = TransactionProcessor.readerOf(processor).transceive(command);
            TransactionProcessor.currentResult().setStatusWord(response);
            int next = counter + 91;
            step = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return response;
        }

        @Override
        public final void updateActivity(Activity activity) {
            int i = counter + 39;
            step = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
        }

        @Override
        public final void sendCancel() {
            int i = counter + 17;
            step = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
        }

        @Override
        public final void stop() {
            counter = (step + 97) % 128;
        }
    }

    /**
     * Passed to startTransaction. Its callbacks update only this class's own counters and ignore
     * code and transaction, so the processor reads the outcome from the Transaction object.
     */
    final class ThinClientCallback implements VACThinClient.TransactionCallback {
        private static int counter;
        private static int step = 1;

        ThinClientCallback() {}

        @Override
        public final void onCVM(int code, Transaction transaction) {
            counter = (step + 33) % 128;
        }

        @Override
        public final void onFailure(int code, Transaction transaction) {
            counter = (step + 39) % 128;
        }

        @Override
        public final void onProgress(int code, Transaction transaction) {
            int i = counter + 25;
            step = i % 128;
            if (i % 2 == 0) {
                throw null;
            }
        }

        @Override
        public final void onComplete(int code, Transaction transaction) {
            int i = step + 53;
            counter = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
        }
    }
}
