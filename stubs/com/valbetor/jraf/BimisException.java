/* Stand-in for the maker's framework (jraf): the framework's exception, with an error code and message. */
package com.valbetor.jraf;

public class BimisException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String errcode;
	private final String errmsg;
	private final StringBuilder path = new StringBuilder();

	public BimisException(String errcode, String errmsg) {
		this(errcode, errmsg, null);
	}

	public BimisException(String errcode, Throwable cause) {
		this(errcode, cause == null ? null : cause.getMessage(), cause);
	}

	public BimisException(String errcode, String errmsg, Throwable cause) {
		super(errmsg == null ? errcode : errmsg, cause);
		this.errcode = errcode;
		this.errmsg = errmsg == null ? errcode : errmsg;
	}

	public String getErrno() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void addPath(String where) {
		path.append(path.length() == 0 ? "" : " <- ").append(where);
	}
}
