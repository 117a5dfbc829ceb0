// Stand-in for the payment kernel (a vendor library that is not part of this project). It runs a
// transaction synchronously through the transaction's reader: SELECT PPSE, then the outcome from
// the status word and the CVM from the amount against the CVM limit DF01.
package com.visa.vac.tc;

import android.content.Context;
import android.util.ArrayMap;

import com.visa.vac.tc.emvconverter.Transaction;
import com.visa.vac.tc.emvconverter.Utils;

public final class VACThinClient {
    private static final byte[] SELECT_PPSE = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0E,
            '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1', 0x00};
    private static VACThinClient instance;

    public interface TransactionCallback {
        void onCVM(int code, Transaction transaction);

        void onFailure(int code, Transaction transaction);

        void onProgress(int code, Transaction transaction);

        void onComplete(int code, Transaction transaction);
    }

    private VACThinClient() {
    }

    public static synchronized VACThinClient getInstance() {
        if (instance == null) {
            instance = new VACThinClient();
        }
        return instance;
    }

    // the stand-in needs no set-up and keeps nothing between transactions
    public void init(Context context, String serverUrl, String apiKey, Object config) {
    }

    public void clearInternalData() {
    }

    public void startTransaction(Context context, Transaction transaction, TransactionCallback callback,
                                 ArrayMap<Object, Object> input) {
        transaction.resultTlv.put("9F02", Utils.hexToBytes(transaction.amount));
        transaction.resultTlv.put("9C", new byte[]{(byte) ("Refund".equals(transaction.transactionType) ? 0x20 : 0x00)});
        callback.onProgress(0, transaction);
        transaction.emvReader.start();
        try {
            if (!transaction.emvReader.isCardPresent()) {
                transaction.finalStatus = "TERMINATED";
                callback.onFailure(1, transaction);
                return;
            }
            byte[] response = transaction.emvReader.sendAndReceive(SELECT_PPSE);
            int sw = response.length < 2 ? 0
                    : (response[response.length - 2] & 0xFF) << 8 | response[response.length - 1] & 0xFF;
            if (sw != 0x9000) {
                transaction.finalStatus = sw == 0x6A82 ? "TRYNEXT" : "DECLINED";
                callback.onFailure(sw, transaction);
                return;
            }
            byte[] dfName = findTag(response, 0, response.length - 2, 0x84);
            if (dfName != null) {
                transaction.resultTlv.put("84", dfName);
            }
            byte[] limit = (byte[]) input.get("DF01");
            boolean overLimit = limit != null
                    && Long.parseLong(transaction.amount) > Long.parseLong(Utils.getHexString(limit));
            transaction.cvm = overLimit ? "CVMOnlinePIN" : "CVMNotRequired";
            callback.onCVM(0, transaction);
            transaction.finalStatus = "COMPLETED";
            callback.onComplete(0, transaction);
        } finally {
            transaction.emvReader.stop();
        }
    }

    // BER-TLV search with one- or two-byte tags, descending into constructed objects
    private static byte[] findTag(byte[] data, int from, int to, int wanted) {
        int i = from;
        while (i < to) {
            int tag = data[i] & 0xFF;
            boolean constructed = (tag & 0x20) != 0;
            if ((tag & 0x1F) == 0x1F) {
                tag = tag << 8 | data[++i] & 0xFF;
            }
            int length = data[++i] & 0xFF;
            if (length == 0x81) {
                length = data[++i] & 0xFF;
            }
            int start = i + 1;
            int end = Math.min(start + length, to);
            if (tag == wanted) {
                byte[] value = new byte[end - start];
                System.arraycopy(data, start, value, 0, value.length);
                return value;
            }
            if (constructed) {
                byte[] inner = findTag(data, start, end, wanted);
                if (inner != null) {
                    return inner;
                }
            }
            i = end;
        }
        return null;
    }
}
