/*
 * Declares a handler whose invoke does nothing, so running it leaves both the message context and
 * the parameters unchanged.
 */
package com.valbetor.funcpub;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Map;

public class TestGlobalHandler extends BasicHandler {
	private static final long serialVersionUID = -4455883811583243583L;

	public void invoke(PkgUtil msgContext, Map parameters)
			throws BimisException {
	}

}
