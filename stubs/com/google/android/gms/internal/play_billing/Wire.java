// Part of the Play Billing stand-ins (com.google.android.gms.internal.play_billing): reads the
// top-level fields of a protocol-buffer message (varints and length-delimited values; 32/64-bit
// values are skipped over but kept as raw bytes).
package com.google.android.gms.internal.play_billing;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the whole byte array once in the constructor into a map from field number to value:
 * varints become Long and all other accepted wire types become raw byte arrays, a field number
 * seen twice keeps its last value, and groups (wire types 3 and 4) are rejected.
 */
final class Wire {
    private final Map<Integer, Object> fields = new HashMap<>();

    Wire(byte[] data) {
        int[] pos = {0};
        while (pos[0] < data.length) {
            long key = varint(data, pos);
            int field = (int) (key >>> 3);
            switch ((int) (key & 7)) {
                case 0:
                    fields.put(field, varint(data, pos));
                    break;
                case 1:
                    fields.put(field, bytes(data, pos, 8));
                    break;
                case 2:
                    fields.put(field, bytes(data, pos, (int) varint(data, pos)));
                    break;
                case 5:
                    fields.put(field, bytes(data, pos, 4));
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported wire type in field " + field);
            }
        }
    }

    String string(int field) {
        Object value = fields.get(field);
        if (value == null) return "";
        if (!(value instanceof byte[])) throw new IllegalArgumentException("Field " + field + " is not a string");
        return new String((byte[]) value, StandardCharsets.UTF_8);
    }

    long number(int field) {
        Object value = fields.get(field);
        if (value == null) return 0;
        if (!(value instanceof Long)) throw new IllegalArgumentException("Field " + field + " is not a varint");
        return (Long) value;
    }

    private static long varint(byte[] data, int[] pos) {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= data.length) throw new IllegalArgumentException("Truncated varint");
            byte b = data[pos[0]++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalArgumentException("Malformed varint");
    }

    private static byte[] bytes(byte[] data, int[] pos, int length) {
        if (length < 0 || pos[0] + length > data.length) throw new IllegalArgumentException("Truncated field");
        byte[] out = new byte[length];
        System.arraycopy(data, pos[0], out, 0, length);
        pos[0] += length;
        return out;
    }
}
