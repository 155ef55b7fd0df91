/*
 * Helpers used by the push code: a msgpack template for a flat string-keyed map, little-endian int
 * and byte conversions, hex formatting, a single static wake lock and RemoteException
 * construction. Payload decoding passes each map entry through convertValue, which turns msgpack
 * values into plain Java objects; entries it cannot convert are logged and dropped. The wake lock
 * is one shared field, so acquire and release pair up process-wide rather than per caller.
 */
package com.ss.android.message;

import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;

import com.ss.android.common.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.MessageTypeException;
import org.msgpack.packer.Packer;
import org.msgpack.template.AbstractTemplate;
import org.msgpack.template.Templates;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Converter;
import org.msgpack.unpacker.Unpacker;

public class PushUtils {
    /**
     * Held lock, or null when none. acquireWakeLock does nothing while it is set, so two acquires
     * followed by one release leave nothing held.
     */
    private static PowerManager.WakeLock wakeLock = null;

    public static class Payload {
        public Map<String, Object> values = new HashMap();
    }

    public static class PayloadTemplate extends AbstractTemplate {
        public Payload readPayload(Unpacker unpacker, Payload to, boolean required) throws IOException {
            // An optional nil stands for a missing payload and yields null.
            if (!required && unpacker.trySkipNil()) {
                return null;
            }
            if (to == null) {
                to = new Payload();
            }
            int size = unpacker.readMapBegin();
            // The map is always replaced, so any entries already in a reused target are discarded.
            to.values = new HashMap();
            for (int i = 0; i < size; i++) {
                try {
                    String key = (String) unpacker.read(Templates.TString);
                    // readValue consumes the whole value before conversion. So when convertValue
                    // throws for a nested map, the entry is skipped and the next key is still read
                    // in step.
                    Object value = PushUtils.convertValue(unpacker.readValue());
                    to.values.put(key, value);
                } catch (UnsupportedOperationException e) {
                    PushUtils.logException(e);
                } catch (MessageTypeException e2) {
                    PushUtils.logException(e2);
                }
            }
            unpacker.readMapEnd();
            return to;
        }

        public void writePayload(Packer packer, Payload from, boolean required) throws IOException {
            if (from == null) {
                if (required) {
                    throw new NullPointerException();
                }
                packer.writeNil();
                return;
            }
            packer.writeMapBegin(from.values.size());
            for (Map.Entry<String, Object> e : from.values.entrySet()) {
                packer.write((String) e.getKey());
                packer.write(e.getValue());
            }
            packer.writeMapEnd();
        }

        @Override
        public Object read(Unpacker unpacker, Object to, boolean required) throws IOException {
            return readPayload(unpacker, (Payload) to, required);
        }

        @Override
        public void write(Packer packer, Object from, boolean required) throws IOException {
            writePayload(packer, (Payload) from, required);
        }
    }

    // Little-endian decoding of up to four bytes.
    public static int bytesToInt(byte[] b) {
        // Null or more than four bytes returns Integer.MIN_VALUE, and an empty array returns 0.
        // For example {0x01, 0x02} becomes 0x0201, which is 513.
        if (b == null || b.length > 4) {
            return Integer.MIN_VALUE;
        }
        int value = 0;
        for (int i = 0; i < b.length; i++) {
            if (i == 0) {
                value = b[0] & 255;
            } else if (i == 1) {
                // Masking after the shift drops the byte's sign extension, so 0xFF in position 1
                // contributes 0xFF00, not a negative value.
                value |= (b[1] << 8) & 65280;
            } else if (i == 2) {
                value |= (b[2] << 16) & 16711680;
            } else if (i == 3) {
                value |= (b[3] << 24) & -16777216;
            }
        }
        return value;
    }

    public static RemoteException createRemoteException(String message) {
        RemoteException remoteException = new RemoteException();
        remoteException.initCause(new Throwable(message));
        return remoteException;
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public static void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            // Flag 1 is PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen may turn
            // off.
            wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(1, "PostPushService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    public static void logException(Exception e) {
        if (Logger.debug()) {
            e.printStackTrace();
        }
    }

    // Little-endian encoding into 1 to 4 bytes.
    public static byte[] intToBytes(int n, int size) {
        // Sizes outside 1 to 4 return null. intToBytes(513, 2) gives {0x01, 0x02}, and any higher
        // bytes of n beyond size are dropped.
        if (size <= 0 || size > 4) {
            return null;
        }
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                b[0] = (byte) (n & 255);
            } else if (i == 1) {
                b[1] = (byte) ((65280 & n) >> 8);
            } else if (i == 2) {
                b[2] = (byte) ((16711680 & n) >> 16);
            } else {
                b[3] = (byte) ((-16777216 & n) >> 24);
            }
        }
        return b;
    }

    /**
     * There are no bounds checks here; a negative count or a range outside the source makes the
     * allocation or System.arraycopy throw.
     */
    public static byte[] copyBytes(byte[] b, int start, int count) {
        byte[] result = new byte[count];
        System.arraycopy(b, start, result, 0, count);
        return result;
    }

    /**
     * Recursive for arrays, so an array holding a map also throws and loses its whole entry in
     * readPayload. Raw values come back as byte arrays.
     */
    private static Object convertValue(Value v) throws IOException {
        Converter converter = new Converter(v);
        try {
            if (v.isNilValue()) {
                return null;
            }
            if (v.isRawValue()) {
                return converter.readByteArray();
            }
            if (v.isBooleanValue()) {
                return converter.read(Templates.TBoolean);
            }
            Object convertValue;
            if (v.isIntegerValue()) {
                try {
                    // Integer is tried first. A value outside the int range makes the template
                    // throw, and the Long template is used instead, so 3000000000 comes back as a
                    // Long.
                    convertValue = converter.read(Templates.TInteger);
                } catch (MessageTypeException e) {
                    return converter.read(Templates.TLong);
                }
                return convertValue;
            } else if (v.isFloatValue()) {
                convertValue = converter.read(Templates.TDouble);
                return convertValue;
            } else if (v.isArrayValue()) {
                ArrayValue rawList = v.asArrayValue();
                List<Object> list = new ArrayList(rawList.size());
                for (Value rawValue : rawList) {
                    list.add(convertValue(rawValue));
                }
                return list;
            } else if (v.isMapValue()) {
                throw new UnsupportedOperationException();
            } else {
                throw new RuntimeException("fatal error");
            }
        } finally {
            converter.close();
        }
    }

    /**
     * Each byte becomes two upper-case hex digits separated by spaces, so {0x0A, 0xFF} gives "0A
     * FF". The trailing space is trimmed, and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] tmp) {
        String s = "";
        StringBuilder sb = new StringBuilder(s);
        for (byte aTmp : tmp) {
            String str = Integer.toHexString(aTmp & 255);
            if (str.length() == 1) {
                str = "0" + str;
            }
            sb.append(str);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }
}
