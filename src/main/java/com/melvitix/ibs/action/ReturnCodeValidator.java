/*
 * Contract for checking the return code carried by an object; failure is reported only through
 * ValidationException.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.validation.ValidationException;

/**
 * 返回码校验
 */
public interface ReturnCodeValidator {
    void check(Object object) throws ValidationException;
}
