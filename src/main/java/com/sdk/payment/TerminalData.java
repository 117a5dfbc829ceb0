package com.sdk.payment;

import com.visa.vac.tc.emvconverter.Utils;

import java.io.ByteArrayOutputStream;

/**
 * The reader's fixed terminal data as TLV: terminal type 9F35 (attended, online with offline
 * capability), terminal capabilities 9F33 and country code 9F1A.
 */
final class TerminalData {
    private TerminalData() {
    }

    static byte[] get() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(Utils.toTlv("9F35", new byte[]{0x22}));
        out.writeBytes(Utils.toTlv("9F33", new byte[]{(byte) 0xE0, (byte) 0x48, (byte) 0xC8}));
        out.writeBytes(Utils.toTlv("9F1A", new byte[]{0x08, 0x40}));
        return out.toByteArray();
    }
}
