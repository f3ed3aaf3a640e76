package com.melvitix.pe.transform;

/**
 * A format that is written and read.
 */
public interface Transformer extends Formatter, Parser {
}
