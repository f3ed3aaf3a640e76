package com.melvitix.uibs;

import static com.melvitix.uibs.Users.load;
import static com.melvitix.uibs.Users.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The access controls the callers default to, by their bean ids.
 */
public class SimpleAcAccessControlTest {

    private AcAccessControl control(String beanId) {
        return (AcAccessControl) IbsTest.context().getBean(beanId);
    }

    private List ids(List accounts) {
        List ids = new ArrayList();
        for (Iterator i = accounts.iterator(); i.hasNext();) {
            ids.add(((Account) i.next()).getId());
        }
        return ids;
    }

    @Test
    public void payerAccountsOfAProductAndAnAccountNotAllowed() {
        IbsUser user = load("zhangsan");
        AcAccessControl payer = control("SimplePayerAcAccessControl");
        assertEquals("[6200010001]", ids(payer.getList(user, "Transfer", "PayerAcNo")).toString());
        assertNull(payer.check(user, "Transfer", "PayerAcNo", "6200010002"));
        assertEquals("6200010001", payer.check(user, "Transfer", "PayerAcNo", "6200010001").getId());
    }

    @Test
    public void fieldRuleAndPermissionWithoutAProductRule() {
        IbsUser user = user(new Integer(2), null, null);
        assertEquals("[6200010001, 6200010002]", ids(control("SimplePayerAcAccessControl").getList(user, "Transfer", "PayerAcNo")).toString());
        assertEquals(4, control("SimpleQueryAcAccessControl").getList(user, "AccountList", "AcNo").size());
        assertNull(control("SimplePayerAcAccessControl").check(user, "Transfer", "PayerAcNo", "6200010003"));
    }
}
