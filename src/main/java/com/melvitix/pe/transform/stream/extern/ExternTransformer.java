package com.melvitix.pe.transform.stream.extern;

import com.melvitix.pe.transform.TransformException;
import com.melvitix.pe.transform.Transformer;

/**
 * A map as Java objects in bytes, for the relay between nodes: format is ExternUtil.extern (values
 * that cannot be serialised and _JnlData stay out), parse is ExternUtil.deExtern.
 */
public class ExternTransformer implements Transformer {

    public Object format(Object source, Object context) throws TransformException {
        try {
            return ExternUtil.extern(source);
        } catch (Exception e) {
            throw new TransformException("pe.transform_failed", e);
        }
    }

    public Object parse(Object source, Object context) throws TransformException {
        try {
            return ExternUtil.deExtern((byte[]) source);
        } catch (Exception e) {
            throw new TransformException("pe.transform_failed", e);
        }
    }
}
