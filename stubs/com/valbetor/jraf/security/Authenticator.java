/* Stand-in for the maker's framework (jraf): who the current request runs as (one per thread). */
package com.valbetor.jraf.security;

public abstract class Authenticator {
	private static final ThreadLocal<Authenticator> CURRENT = new ThreadLocal<Authenticator>();

	public static Authenticator getAuthenticator() {
		return CURRENT.get();
	}

	public static void setAuthenticator(Authenticator authenticator) {
		if (authenticator == null) CURRENT.remove(); else CURRENT.set(authenticator);
	}
}
