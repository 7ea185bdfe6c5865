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

	public abstract void invoke(PkgUtil msgContext, Map parameters) throws BimisException, org.jdom.JDOMException;
}
