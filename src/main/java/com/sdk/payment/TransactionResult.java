/*
 * Holds the outcome of a transaction as one shared instance. runTransaction clears it, and the
 * card adapter records each command and the status word of each response. The final TLV fields are
 * then split into two maps by key: keys listed in taggedKeys go to taggedFields, and all others go
 * to otherFields. Status starts as ABORTED and clear leaves it as it is, so it keeps the last
 * value set.
 */
package com.sdk.payment;

import com.visa.vac.tc.emvconverter.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransactionResult {
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static TransactionResult instance;
    private static int counter = 1;
    private static int step;
    /**
     * Two bytes copied from the end of the latest response; null after clear.
     */
    private byte[] statusWord;
    /**
     * Copy of the latest command sent to the card; each setRequest replaces it and clear drops it.
     */
    private byte[] request;
    private TransactionStatus status = TransactionStatus.ABORTED;
    private HashMap<String, byte[]> otherFields = null;
    private HashMap<String, byte[]> taggedFields = null;
    private String description = null;
    // Keys that putFields stores in taggedFields instead of otherFields
    ArrayList<String> taggedKeys = new ArrayList<String>() {
        {
            // putFields matches keys with contains, which is exact and case-sensitive, so a key
            // written 9f26 would go to otherFields.
            add("91");
            add("9F26");
            add("9F27");
            add("9F10");
            add("9F37");
            add("9F36");
            add("95");
            add("9A");
            add("9C");
            add("9F02");
            add("5F2A");
            add("82");
            add("9F1A");
            add("9F03");
            add("9F33");
            add("9F34");
            add("9F35");
            add("9F1E");
            add("84");
            add("9F09");
            add("9F41");
            add("9F63");
            add("5F20");
            add("DFC101");
            add("9F19");
            add("9F6E");
            add("9F7C");
            add("9F75");
            add("5F24");
            add("9F6A");
            add("DFC105");
            add("DFC20D");
            add("DFC306");
            add("DFC203");
            add("DFC307");
            add("FF8000");
            add("DFC202");
            add("FF8001");
            add("DFC806");
            add("DF01");
            add("DF02");
            add("UNSOL_CARD_PRESENT_STATE");
            add("UNSOL_ALL_CARDS_REMOVED");
            add("UNSOL_CANCEL_CLICKED");
            add("START_TRANSACTION_CONTACT");
            add("START_TRANSACTION_EMV");
            add("START_TRANSACTION_CONTACTLESS");
        }
    };

    static {
        int i = 1 + 113;
        step = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Both maps start empty, so putFields and clear can be called at once.
     */
    TransactionResult() {
        otherFields = new HashMap<>();
        taggedFields = new HashMap<>();
    }

    /**
     * Builds the shared result on the first call; later calls return the same object, so every
     * caller sees one set of fields.
     */
    public static TransactionResult getInstance() {
        int i = step + 89;
        counter = i % 128;
        if (i % 2 == 0) {
            TransactionResult current = instance;
            int trap = 6 / 0;
            if (current != null) {
                return instance;
            }
        } else if (instance != null) {
            return instance;
        }
        instance = new TransactionResult();
        step = (counter + 109) % 128;
        return instance;
    }

    public TransactionStatus getStatus() {
        int i = step;
        TransactionStatus current = status;
        counter = (i + 95) % 128;
        return current;
    }

    public void setStatus(TransactionStatus status) {
        int i = counter = (step + 3) % 128;
        this.status = status;
        int next = i + 25;
        step = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Returns the stored map itself, so callers see later puts and clears, and their changes alter
     * the result.
     */
    public HashMap<String, byte[]> getOtherFields() {
        int i = counter + 79;
        step = i % 128;
        HashMap<String, byte[]> map;
        if (i % 2 != 0) {
            map = otherFields;
            int trap = 36 / 0;
        } else {
            map = otherFields;
        }
        return map;
    }

    /**
     * Each entry goes to taggedFields if its key is in taggedKeys, otherwise to otherFields. A
     * repeated key overwrites the earlier value, and a null value is stored as is.
     */
    public void putFields(HashMap<String, byte[]> map) {
        Iterator<Map.Entry<String, byte[]>> iterator = map.entrySet().iterator();
        counter = (step + 77) % 128;
        while (iterator.hasNext()) {
            counter = (step + 87) % 128;
            Map.Entry<String, byte[]> entry = iterator.next();
            if (taggedKeys.contains(entry.getKey())) {
                taggedFields.put(entry.getKey(), entry.getValue());
                continue;
            }
            otherFields.put(entry.getKey(), entry.getValue());
        }
        int i = step + 121;
        counter = i % 128;
        if (i % 2 == 0) {
            int trap = 2 / 0;
        }
    }

    /**
     * Returns the stored map itself rather than a copy.
     */
    public HashMap<String, byte[]> getTaggedFields() {
        int i = counter;
        int next = i + 43;
        step = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        HashMap<String, byte[]> map = taggedFields;
        i += 13;
        step = i % 128;
        return map;
    }

    /**
     * Empties both maps and drops request and status word; status is not reset here.
     */
    public void clear() {
        step = (counter + 23) % 128;
        otherFields.clear();
        taggedFields.clear();
        request = null;
        statusWord = null;
        step = (counter + 63) % 128;
    }

    /**
     * Allocates a new array of data's length and copies data into it, so request never shares
     * data's array.
     */
    public void setRequest(byte[] data) {
        int i = step + 51;
        counter = i % 128;
        if (i % 2 == 0) {
            Utils.arrayCopy(data, (short) 0, request = new byte[data.length], (short) 0, (short) data.length);
        } else {
            Utils.arrayCopy(data, (short) 0, request = new byte[data.length], (short) 0, (short) data.length);
        }
    }

    // Keeps the last two bytes of the response
    public void setStatusWord(byte[] response) {
        int offset;
        if (response.length > 2) {
            int i = counter;
            int next = i + 103;
            step = next % 128;
            offset = next % 2 != 0 ? response.length + 4 : response.length - 2;
            i += 35;
            step = i % 128;
        } else {
            // A response of two bytes or fewer is read from offset 0, so a two-byte response is
            // kept whole.
            offset = 0;
        }
        // statusWord is replaced by a new two-byte array on every call.
        Utils.arrayCopy(response, (short) offset, statusWord = new byte[2], (short) 0, (short) 2);
    }
}
