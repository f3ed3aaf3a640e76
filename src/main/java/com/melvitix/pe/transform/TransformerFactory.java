/*
 * Looks up transformers by name in the map given through the setter.
 */
package com.melvitix.pe.transform;

import java.util.Map;

/**
 * The transformers set by name.
 */
public class TransformerFactory implements TransformerFactoryInterface {
    private Map transformers;

    /**
     * An unknown name gives null, and TransformTransport then falls back to the transformer named
     * by its format.
     */
    public Transformer getTransformer(String name) {
        return (Transformer) transformers.get(name);
    }

    public void setTransformers(Map transformers) {
        this.transformers = transformers;
    }
}
