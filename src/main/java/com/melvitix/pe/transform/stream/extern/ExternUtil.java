package com.melvitix.pe.transform.stream.extern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Externalises transaction data to bytes (Java serialisation of a copy of the map, without
 * _JnlData and values that cannot be serialised) and back.
 */
public final class ExternUtil {

    private ExternUtil() {
    }

    public static byte[] extern(Object data) throws IOException {
        Map copy = new HashMap((Map) data);
        copy.remove("_JnlData");
        for (Iterator i = copy.values().iterator(); i.hasNext();) {
            Object value = i.next();
            if (value != null && !(value instanceof Serializable)) {
                i.remove();
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(copy);
        out.close();
        return bytes.toByteArray();
    }

    public static Object deExtern(byte[] data) throws IOException, ClassNotFoundException {
        if (data == null || data.length == 0) {
            return new HashMap();
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            protected Class resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
            }
        };
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
