package com.melvitix.pe.action;

/**
 * Stands in a template's slot that each transaction must fill; templates refuse to run it.
 */
public class PlaceholderAction implements Action {
}
