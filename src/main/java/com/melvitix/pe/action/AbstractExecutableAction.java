package com.melvitix.pe.action;

/**
 * The base of plain single-phase actions.
 */
public abstract class AbstractExecutableAction implements Action, Executable {
}
