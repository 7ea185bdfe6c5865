/*
 * Stand-in for the maker's framework (jraf): a handler run in the chain of an action, before or
 * after it, with the parameters configured for it and "actionName".
 */
package com.valbetor.jraf.handler;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.util.PkgUtil;

import java.io.Serializable;
import java.util.Map;

public abstract class BasicHandler implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final ThreadLocal<Boolean> FAULT = new ThreadLocal<Boolean>();

	public abstract void invoke(PkgUtil msgContext, Map parameters) throws BimisException, org.jdom.JDOMException;

	/** Stops the request: the switch runs neither the action nor the handlers after this one. */
	public void onFault(PkgUtil msgContext) {
		FAULT.set(Boolean.TRUE);
	}

	/** Whether a handler stopped the current request; clears the mark. */
	public static boolean takeFault() {
		boolean f = FAULT.get() != null;
		FAULT.remove();
		return f;
	}
}
