package com.melvitix.pe.chain;

/**
 * Commands run in order.
 */
public interface Chain extends Command {
}
