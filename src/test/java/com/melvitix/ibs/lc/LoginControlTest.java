package com.melvitix.ibs.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItem;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItemImpl;
import com.melvitix.pe.service.event.support.SimpleEventDispatcher;

import org.junit.Test;

public class LoginControlTest {

    private ClusterOnlineUserRegistry registry(SimpleEventDispatcher dispatcher, String instanceId) throws Exception {
        ClusterOnlineUserRegistry registry = new ClusterOnlineUserRegistry();
        registry.setInstanceId(instanceId);
        registry.setEventDispatcher(dispatcher);
        registry.afterPropertiesSet();
        return registry;
    }

    private UserRegistryItem item(long accessDate) {
        UserRegistryItem item = new UserRegistryItemImpl();
        item.setCounter(1);
        item.setAccessDate(accessDate);
        return item;
    }

    @Test
    public void registriesStayInStepThroughTheirEvents() throws Exception {
        SimpleEventDispatcher dispatcher = new SimpleEventDispatcher();
        ClusterOnlineUserRegistry a = registry(dispatcher, "A");
        ClusterOnlineUserRegistry b = registry(dispatcher, "B");
        a.add("u1", item(System.currentTimeMillis()));
        UserRegistryItem copy = (UserRegistryItem) b.get("u1");
        assertFalse(copy.isLocalUser());
        assertEquals("A", copy.getInstanceId());
        assertTrue(((UserRegistryItem) a.get("u1")).isLocalUser());
        ClusterOnlineUserRegistry c = registry(dispatcher, "C");
        c.refresh();
        assertEquals("A", ((UserRegistryItem) c.get("u1")).getInstanceId());
        assertEquals(1, c.find(null).size());
        a.remove("u1");
        assertNull(b.get("u1"));
        assertNull(c.get("u1"));
    }

    @Test
    public void itemsExpireAndAFailureListDelaysAtItsMaximum() {
        ClusterDelayControlResourceList failures = (ClusterDelayControlResourceList) IbsTest.context().getBean("failureResourceList");
        failures.add("old", item(System.currentTimeMillis() - 3600000));
        assertNull(failures.get("old"));
        failures.add("u2", item(System.currentTimeMillis()));
        failures.add("u2", item(System.currentTimeMillis()));
        assertFalse(failures.isDelayed("u2"));
        failures.add("u2", item(System.currentTimeMillis()));
        assertTrue(failures.isDelayed("u2"));
        failures.remove("u2");
        assertFalse(failures.isDelayed("u2"));
    }

    @Test
    public void lcTableUpsertsAndCountsFailures() {
        LCDBHelper helper = (LCDBHelper) IbsTest.context().getBean("lcdbHelper");
        LCRecord record = new LCRecord();
        record.setUniqueId("u3");
        record.setServerId("A");
        helper.addSuccessResourceItem(record);
        assertNotNull(helper.getSuccessResourceItem("u3"));
        assertNull(helper.getFailureResourceItem("u3"));
        helper.addFailureResourceItem(record);
        helper.addFailureResourceItem(record);
        assertEquals(2, helper.getFailureResourceItem("u3").getCounter());
        helper.removeFailureResourceItem("u3", "A");
        assertNull(helper.getFailureResourceItem("u3"));
        helper.addFailureResourceItem(record);
        assertEquals(1, helper.getFailureResourceItem("u3").getCounter());
    }
}
