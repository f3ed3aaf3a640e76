/*
 * Selects one branch among its children: When children are kept in the order added, and execute
 * runs the first whose test is true; if none matches, the single non-When child, if one was added,
 * runs instead.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.util.config.AbstractElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <P>
 * Description: 将所有的When构成一个列表，根据When的行为，执行某一个When对应的名字，如果没有，则执行Otherwise对应的动作
 * </P>
 */
public class Choose extends AbstractElement implements Executable {

	// --------------------------------------------------------
	/**
	 * 将所有的When构成一个列表，根据When的行为，执行某一个When对应的名字，如果没有，则执行Otherwise对应的动作
	 */
	public void execute(Context ctx) throws PeException {
		boolean done = false;
		//执行第一个条件成立的when构件
		for (Iterator iter = whens.iterator(); iter.hasNext();) {
			// When.execute returns true as soon as its test holds, even if it has no action, so a
			// matching empty When still stops the search and skips otherwise.
			if (((When) iter.next()).execute(ctx)) {
				done = true;
				break;
			}
		}
		if (done) {
			return;
		}
		//执行otherwise构件
		if (otherwise != null) {
			otherwise.execute(ctx);
		}
	}

	public void addChild(Object object) {
		if (object instanceof When) {
			whens.add(object);
		} else {
			// Any child that is not a When is taken as the otherwise branch; a second such child
			// is rejected.
			if (otherwise != null) {
				throw new PeRuntimeException(
						"ibs.workflow.choose.too_much_otherwise");
			} else {
				otherwise = (Executable) object;
			}
		}
	}
	
	public Object getChild(int index) {
	    return null;
	}
	
	public Object getChild(String key) {
	    return null;
	}
	
	public Object[] getChildren() {
	    return null;
	}

    public void addChild(int index, Object child) {}
    public void removeChild(int index) {}
    public void removechild(Object child) {}
	
	/**
	 * whens:<br>
	 * 一个when列表，按顺序只执行第一个条件成立的when
	 */
	private List whens = new ArrayList();

	/**
	 * otherwise:<br>
	 * 必须只能有一个，可以不存在
	 */
	private Executable otherwise;
}
