package com.melvitix.uibs;

import com.melvitix.ibs.Account;

/**
 * An account with the bank's own type of it.
 */
public interface IbsAccount extends Account {
    String getBankAcType();
}
