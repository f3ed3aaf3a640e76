/*
 * Combines Preparable and Submitable: the action prepares first, then submits.
 */
package com.melvitix.pe.action;

public interface TwoPhase extends Preparable, Submitable {
}
