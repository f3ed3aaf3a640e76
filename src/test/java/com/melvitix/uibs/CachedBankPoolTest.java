package com.melvitix.uibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;

import org.junit.Test;

public class CachedBankPoolTest {

    @Test
    public void banksAndAccountTypesByTheirIdsAndNullForOthers() {
        CachedBankPool banks = (CachedBankPool) IbsTest.context().getBean("cachedBankPool");
        assertEquals(new Integer(2), banks.getResource("002").getBankSeq());
        assertNull(banks.getResource("009"));
        CachedBankAcTypeAttribute acTypes = (CachedBankAcTypeAttribute) IbsTest.context().getBean("cachedBankAcTypeAttribute");
        assertEquals("CHK", acTypes.getResource("02").get("AcType"));
        assertNull(acTypes.getResource("XXX"));
    }
}
