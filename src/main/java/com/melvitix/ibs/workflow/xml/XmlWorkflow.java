/*
 * Turns an XML workflow definition into an executable tree of actions and runs it. The definition
 * comes from an inline script or from a classpath resource. Parsing happens once, in
 * afterPropertiesSet, which must run before execute, submit or prepare. While a flow runs, the
 * workflow stores itself in a thread-local. The actions inside the flow read it from there to
 * reach the application context's beans and services. The previous value is restored afterwards,
 * so a workflow started from inside another one hands control back cleanly.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.template.AbstractApplicationObjectTemplate;
import com.melvitix.pe.template.Template;
import com.melvitix.pe.transform.Parser;
import com.melvitix.pe.transform.stream.xml.XmlStreamParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.springframework.beans.factory.InitializingBean;

public class XmlWorkflow extends AbstractApplicationObjectTemplate implements
        InitializingBean, Submitable, Preparable {
    /**
     * Starts as the shared static parser; this works because static fields are initialized before
     * any instance exists. setParser must be called before afterPropertiesSet, since all parsing
     * happens there.
     */
    private Parser parser = streamParser;

    /**
     * One parser is shared by every instance and configured once, when the class loads, from the
     * two mapping resources.
     */
    private static XmlStreamParser streamParser = new XmlStreamParser();
    static {
        streamParser.setTagClassMapping("/workflow/xmltagmapping.properties");
        streamParser.setTagAliasMapping("/workflow/xmlaliasmapping.properties");
    }

    /**
     * Classpath resource path, read only when no inline flowScript is set.
     */
    private String flowName;

    /**
     * Inline XML for the main flow; it takes precedence over flowName.
     */
    private String flowScript;

    /**
     * Null until afterPropertiesSet has parsed the main flow.
     */
    private Executable submitExecutable;

    private String prepareFlowName;

    private String prepareScript;

    /**
     * Stays null when no prepare source is configured, which makes prepare a no-op.
     */
    private Executable prepareExecutable;

    // workflow currently running on this thread, used by the actions it contains
    public static ThreadLocal currentXmlWorkFlow = new ThreadLocal();

    /**
     * The outer value is saved and restored in finally, so nested workflows and thrown exceptions
     * leave the thread-local as it was before the call.
     */
    public void execute(Context context) throws PeException {
        Object outer = currentXmlWorkFlow.get();
        try {
            currentXmlWorkFlow.set(this);
            submitExecutable.execute(context);
        } finally {
            currentXmlWorkFlow.set(outer);
        }
    }

    public void setParser(Parser parser) {
        this.parser = parser;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public void setPrepareFlowName(String prepareFlowName) {
        this.prepareFlowName = prepareFlowName;
    }

    /**
     * The prepare flow is optional and the main flow is required. For each, an inline script wins
     * over a resource name. Example: with both flowScript and flowName set, only the script is
     * parsed; with neither set, this throws "pls_define_flow_name".
     */
    public void afterPropertiesSet() throws Exception {
        if (prepareScript != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(prepareScript
                    .getBytes("UTF-8"));
            prepareExecutable = (Executable) parser.parse(bais, null);
        } else if (prepareFlowName != null) {
            // A name without a leading slash is resolved relative to this class's package, per
            // Class.getResourceAsStream.
            InputStream is = getClass().getResourceAsStream(prepareFlowName);
            if (is == null) {
                throw new PeRuntimeException("invalid_flow_name_"
                        + prepareFlowName);
            }
            prepareExecutable = (Executable) parser.parse(is, null);
        }
        if (flowScript != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(flowScript
                    .getBytes("UTF-8"));
            // The parsed root must implement Executable, or the cast fails here at startup.
            submitExecutable = (Executable) parser.parse(bais, null);
        } else if (flowName == null) {
            throw new PeRuntimeException("pls_define_flow_name");
        } else {
            InputStream is = getClass().getResourceAsStream(flowName);
            if (is == null) {
                throw new PeRuntimeException("invalid_flow_name_" + flowName);
            }
            submitExecutable = (Executable) parser.parse(is, null);
        }
    }

    public Parser getParser() {
        return parser;
    }

    public Template getTemplate(String name) {
        // Fails with a ClassCastException if the named bean is not a Template.
        return (Template) getApplicationContext().getBean(name);
    }

    public Object getBean(String name) {
        return getApplicationContext().getBean(name);
    }

    public Object getBean(String name, Class requiredType) {
        return getApplicationContext().getBean(name, requiredType);
    }

    public void setFlowScript(String flowScript) {
        this.flowScript = flowScript;
    }

    public void submit(Context context) throws PeException {
        Object outer = currentXmlWorkFlow.get();
        try {
            currentXmlWorkFlow.set(this);
            submitExecutable.execute(context);
        } finally {
            currentXmlWorkFlow.set(outer);
        }
    }

    /**
     * Uses the same save-and-restore pattern as execute, but only when a prepare flow was parsed.
     */
    public void prepare(Context context) throws PeException {
        if (prepareExecutable != null) {
            Object outer = currentXmlWorkFlow.get();
            try {
                currentXmlWorkFlow.set(this);
                prepareExecutable.execute(context);
            } finally {
                currentXmlWorkFlow.set(outer);
            }
        }
    }
}
