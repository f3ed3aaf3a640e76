/*
 * Single-method contract taking a Context and a raw, untyped input Map and returning an untyped
 * Object.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

public interface IssueHostTrs {
    Object issueHostTrs(Context cxt, Map input) throws PeException;
}
