/*
 * Checks that SequenceTrsTemplate runs the pre action, then the configured actions in map order,
 * then the after action, and stops at the first action that fails. Each Step appends its name to
 * the Trace entry, so the trace string records the order of calls.
 */
package com.melvitix.ibs.workflow;

import static org.junit.Assert.assertEquals;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.IbsTest;
import com.melvitix.pe.core.PeException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SequenceTrsTemplateTest {

    /** Appends its name to "Trace"; fails when its name is "fail". */
    private static class Step implements Action, Executable {
        private final String name;

        Step(String name) {
            this.name = name;
        }

        public void execute(Context context) throws PeException {
            Object trace = context.getData("Trace");
            // Trace is absent for the first step, so it starts from an empty string rather than
            // from "null".
            context.setData("Trace", (trace == null ? "" : trace) + name);
            if (name.equals("fail")) {
                throw new PeException("test.failed");
            }
        }
    }

    private Context run(String... names) {
        SequenceTrsTemplate template = new SequenceTrsTemplate();
        template.setPreAction(new Step("<"));
        template.setAftAction(new Step(">"));
        // A LinkedHashMap keeps insertion order, which is the order the test expects the template
        // to follow.
        Map actions = new LinkedHashMap();
        for (int i = 0; i < names.length; i++) {
            actions.put(names[i], new Step(names[i]));
        }
        return IbsTest.execute(template, actions, new HashMap());
    }

    @Test
    public void actionsRunInTheirOrder() {
        // Keys c, a, b yield "<cab>" with status "0".
        Context ctx = run("c", "a", "b");
        assertEquals("<cab>", ctx.getData("Trace"));
        assertEquals("0", ctx.getData("_JnlStatus"));
    }

    @Test
    public void aFailureStopsTheSequence() {
        // "fail" appends its name and then throws, so "b" and the after step ">" never run, and
        // the status is "3".
        Context ctx = run("a", "fail", "b");
        assertEquals("<afail>", ctx.getData("Trace"));
        assertEquals("test.failed", ctx.getData("_RejCode"));
        assertEquals("3", ctx.getData("_JnlStatus"));
    }
}
