/*
 * Base for workflow actions that look up services and beans through the XmlWorkflow bound to the
 * current thread. These lookups only work while that workflow's execute, submit or prepare is on
 * the stack.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.ibs.workflow.xml.XmlWorkflow;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.service.Service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractIbsAction implements Executable {
    protected Log log = LogFactory.getLog(this.getClass());
    
    public Service getService(String serviceId) {
    	// Outside a running workflow the thread-local holds null, and this call throws a
    	// NullPointerException.
    	return ((XmlWorkflow)XmlWorkflow.currentXmlWorkFlow.get()).getService(serviceId);
    }

    public Object getBean(String id) {
    	return ((XmlWorkflow)XmlWorkflow.currentXmlWorkFlow.get()).getBean(id);
    }
    
    public Object getBean(String id, Class requiredType) {
    	return ((XmlWorkflow)XmlWorkflow.currentXmlWorkFlow.get()).getBean(id, requiredType);
    }    
}
