/* Stand-in for the maker's framework (jraf): an exception carrying a message code and its arguments. */
package com.valbetor.jraf.exception;

import com.valbetor.jraf.BimisException;

public class JrafException extends BimisException {
	private static final long serialVersionUID = 1L;

	public JrafException(String code) {
		super(code, code);
	}

	public JrafException(String code, String[] args) {
		super(code, code + (args == null || args.length == 0 ? "" : java.util.Arrays.toString(args)));
	}
}
