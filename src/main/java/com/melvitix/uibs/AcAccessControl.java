package com.melvitix.uibs;

import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;

import java.util.List;

/**
 * Which of the user's accounts a field of a product may take.
 */
public interface AcAccessControl {
    List getList(IbsUser user, String productId, String fieldName);

    /**
     * The account if it may be used, else null.
     */
    Account check(IbsUser user, String productId, String fieldName, String acNo);
}
