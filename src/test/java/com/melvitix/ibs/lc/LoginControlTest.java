/*
 * Tests the cluster-aware login-control lists, which keep their entries in step across instances
 * through events. The online user registries in one test share a single SimpleEventDispatcher, so
 * the events reach the other instances directly. The delay-control failure lists built by
 * instance() each get their own dispatcher and exchange events over local sockets: EventTransport
 * sends through BroadcastTransport, and an EventChannelListener receives. The file also covers
 * expiry and the delay threshold of the Spring-configured failure list, and the upsert and counter
 * rules of the LCDBHelper table.
 */
package com.melvitix.ibs.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.ibs.EventTransport;
import com.melvitix.pe.accesscontrol.DelayControlItem;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItem;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItemImpl;
import com.melvitix.pe.service.comm.BroadcastTransport;
import com.melvitix.pe.service.event.support.EventChannelListener;
import com.melvitix.pe.service.event.support.SimpleEventDispatcher;
import com.melvitix.pe.transform.TransformerFactory;
import com.melvitix.pe.transform.stream.extern.ExternTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LoginControlTest {
    private final List listeners = new ArrayList();

    @After
    public void stopListeners() throws Exception {
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((EventChannelListener) i.next()).destroy();
        }
    }

    /**
     * A failure list of an instance of its own: its events go out through EventTransport over the
     * BroadcastTransport to the peer's port and come in through its listener on its port.
     */
    private ClusterDelayControlResourceList instance(String instanceId, String port, String peerPort) throws Exception {
        // The dispatcher is private to this instance: outgoing events leave through the transport,
        // and incoming ones arrive through the listener created below.
        SimpleEventDispatcher dispatcher = new SimpleEventDispatcher();
        BroadcastTransport peers = new BroadcastTransport();
        peers.setPeers(new String[]{"127.0.0.1:" + peerPort});
        TransformerFactory formats = new TransformerFactory();
        // Both the sender's "relayFormat" and the listener use ExternTransformer, so the two ends
        // encode and decode events the same way.
        formats.setTransformers(Collections.singletonMap("relayFormat", new ExternTransformer()));
        EventTransport transport = new EventTransport();
        transport.setTransport(peers);
        transport.setTransformerFactory(formats);
        transport.setFormat("relayFormat");
        dispatcher.setTransport(transport);
        EventChannelListener listener = new EventChannelListener();
        listener.setAddress("127.0.0.1");
        listener.setPort(Integer.parseInt(port));
        listener.setTransformer(new ExternTransformer());
        listener.setEventDispatcher(dispatcher);
        // afterPropertiesSet is called by hand because no Spring container manages these objects;
        // the listener is set up before the list that relies on it.
        listener.afterPropertiesSet();
        listeners.add(listener);
        ClusterDelayControlResourceList failures = new ClusterDelayControlResourceList();
        failures.setInstanceId(instanceId);
        failures.setEventDispatcher(dispatcher);
        failures.afterPropertiesSet();
        return failures;
    }

    private ClusterOnlineUserRegistry registry(SimpleEventDispatcher dispatcher, String instanceId) throws Exception {
        ClusterOnlineUserRegistry registry = new ClusterOnlineUserRegistry();
        registry.setInstanceId(instanceId);
        registry.setEventDispatcher(dispatcher);
        registry.afterPropertiesSet();
        return registry;
    }

    /**
     * Each item represents one event with counter 1; its access date is what the expiry test
     * backdates.
     */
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
        // Adding on A reaches B through the shared dispatcher; B's copy is marked as not local and
        // records A as its owner.
        a.add("u1", item(System.currentTimeMillis()));
        UserRegistryItem copy = (UserRegistryItem) b.get("u1");
        assertFalse(copy.isLocalUser());
        assertEquals("A", copy.getInstanceId());
        assertTrue(((UserRegistryItem) a.get("u1")).isLocalUser());
        ClusterOnlineUserRegistry c = registry(dispatcher, "C");
        // C is created after the add, so it only learns of u1 through refresh.
        c.refresh();
        assertEquals("A", ((UserRegistryItem) c.get("u1")).getInstanceId());
        assertEquals(1, c.find(null).size());
        // A removal on the owning instance clears the entry on every other instance.
        a.remove("u1");
        assertNull(b.get("u1"));
        assertNull(c.get("u1"));
    }

    @Test
    public void instancesTakeTheListsOverAtStartAndCountFailuresTogether() throws Exception {
        // Each instance listens on its own free port and sends to the other's, so the events
        // actually travel over sockets.
        String portA = IbsTest.freePort();
        String portB = IbsTest.freePort();
        ClusterDelayControlResourceList a = instance("A", portA, portB);
        a.add("u5", item(System.currentTimeMillis()));
        ClusterDelayControlResourceList b = instance("B", portB, portA);
        // B starts after A's failure and takes over the current list by refresh, so it sees
        // counter 1.
        b.refresh();
        assertEquals(1, ((DelayControlItem) b.get("u5")).getCounter());
        b.add("u5", item(System.currentTimeMillis()));
        // The counts from both instances add up: two failures are still below the limit, and the
        // third, made on A, delays u5 on both A and B.
        assertFalse(a.isDelayed("u5"));
        a.add("u5", item(System.currentTimeMillis()));
        assertTrue(a.isDelayed("u5"));
        assertTrue(b.isDelayed("u5"));
    }

    @Test
    public void itemsExpireAndAFailureListDelaysAtItsMaximum() {
        ClusterDelayControlResourceList failures = (ClusterDelayControlResourceList) IbsTest.context().getBean("failureResourceList");
        // An item backdated by an hour has already expired, so the list does not keep it.
        failures.add("old", item(System.currentTimeMillis() - 3600000));
        assertNull(failures.get("old"));
        failures.add("u2", item(System.currentTimeMillis()));
        failures.add("u2", item(System.currentTimeMillis()));
        // The configured list delays only at its third failure, and remove clears the delay.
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
        // A success record and a failure record are stored separately, so adding one does not
        // create the other.
        helper.addSuccessResourceItem(record);
        assertNotNull(helper.getSuccessResourceItem("u3"));
        assertNull(helper.getFailureResourceItem("u3"));
        helper.addFailureResourceItem(record);
        helper.addFailureResourceItem(record);
        // A repeated failure add raises the counter instead of adding a row; after removal by id
        // and server, the next add starts again at 1.
        assertEquals(2, helper.getFailureResourceItem("u3").getCounter());
        helper.removeFailureResourceItem("u3", "A");
        assertNull(helper.getFailureResourceItem("u3"));
        helper.addFailureResourceItem(record);
        assertEquals(1, helper.getFailureResourceItem("u3").getCounter());
    }
}
