// Stand-in for the payment kernel's byte and tag helpers (a vendor library that is not part of this
// project).
package com.visa.vac.tc.emvconverter;

public final class Utils {
    private Utils() {
    }

    // four upper-case hex digits: (short) 0x9F02 gives "9F02"
    public static String shortToString(short value) {
        return String.format("%04X", value & 0xFFFF);
    }

    public static String getHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // tag, one length byte, value
    public static byte[] toTlv(String tag, byte[] value) {
        byte[] tagBytes = hexToBytes(tag);
        byte[] tlv = new byte[tagBytes.length + 1 + value.length];
        System.arraycopy(tagBytes, 0, tlv, 0, tagBytes.length);
        tlv[tagBytes.length] = (byte) value.length;
        System.arraycopy(value, 0, tlv, tagBytes.length + 1, value.length);
        return tlv;
    }

    // drops leading zero bytes: "009C" gives "9C"
    public static String trimLeadingZero(String hex) {
        while (hex.length() > 2 && hex.startsWith("00")) {
            hex = hex.substring(2);
        }
        return hex;
    }

    public static void arrayCopy(byte[] src, short srcOffset, byte[] dest, short destOffset, short length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }
}
