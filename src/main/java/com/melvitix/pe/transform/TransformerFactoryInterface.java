package com.melvitix.pe.transform;

/**
 * Finds a transformer by name; null when it has none of that name.
 */
public interface TransformerFactoryInterface {
    Transformer getTransformer(String name);
}
