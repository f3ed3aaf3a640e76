package com.melvitix.pe.transform;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * The host message format, and with a line break as separator a text format: a map's fields as
 * name=value pairs, URL-encoded in the encoding, joined by the separator, in the order of their
 * names; null values are left out. A List of maps is written as one "name[]" pair a row, the row
 * in this same format, and an empty List as one empty "name[]" pair (a row of no fields is read
 * as none). format gives bytes; parse reads bytes back into a map.
 */
public class FieldTransformer implements Transformer {
    private String separator = "&";
    private String encoding = "UTF-8";

    public Object format(Object source, Object context) throws TransformException {
        Map map = (Map) source;
        StringBuffer buf = new StringBuffer();
        try {
            for (Iterator i = new TreeSet(map.keySet()).iterator(); i.hasNext();) {
                String name = (String) i.next();
                Object value = map.get(name);
                if (value instanceof List && ((List) value).isEmpty()) {
                    append(buf, name + "[]", "");
                } else if (value instanceof List) {
                    for (Iterator rows = ((List) value).iterator(); rows.hasNext();) {
                        append(buf, name + "[]", new String((byte[]) format(rows.next(), context), encoding));
                    }
                } else if (value != null) {
                    append(buf, name, value.toString());
                }
            }
            return buf.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new TransformException("pe.transform_failed", e);
        }
    }

    private void append(StringBuffer buf, String name, String value) throws UnsupportedEncodingException {
        if (buf.length() > 0) {
            buf.append(separator);
        }
        buf.append(URLEncoder.encode(name, encoding)).append('=').append(URLEncoder.encode(value, encoding));
    }

    public Object parse(Object source, Object context) throws TransformException {
        Map map = new HashMap();
        try {
            String[] pairs = new String((byte[]) source, encoding).split(Pattern.quote(separator));
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i].length() == 0) {
                    continue;
                }
                int eq = pairs[i].indexOf('=');
                String name = URLDecoder.decode(pairs[i].substring(0, eq), encoding);
                String value = URLDecoder.decode(pairs[i].substring(eq + 1), encoding);
                if (name.endsWith("[]")) {
                    name = name.substring(0, name.length() - 2);
                    if (map.get(name) == null) {
                        map.put(name, new ArrayList());
                    }
                    if (value.length() > 0) {
                        ((List) map.get(name)).add(parse(value.getBytes(encoding), context));
                    }
                } else {
                    map.put(name, value);
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new TransformException("pe.transform_failed", e);
        } catch (RuntimeException e) {
            throw new TransformException("pe.transform_failed", e);
        }
        return map;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
