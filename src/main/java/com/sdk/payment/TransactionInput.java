package com.sdk.payment;

import java.util.HashMap;

/**
 * The input tags of the next transaction: amount 9F02, transaction type 9C, CVM limit DF01.
 */
public class TransactionInput {
    private static TransactionInput instance;
    private final HashMap<String, byte[]> fields = new HashMap<>();

    private TransactionInput() {
    }

    public static synchronized TransactionInput getInstance() {
        if (instance == null) {
            instance = new TransactionInput();
        }
        return instance;
    }

    public HashMap<String, byte[]> getFields() {
        return fields;
    }
}
