/* Stand-in for the maker's framework (jraf): the authenticator of a logged-in user. */
package com.valbetor.jraf.security;

import com.valbetor.jraf.services.BimisUser;

public class UserAuthenticator extends Authenticator {
	private final BimisUser user;

	public UserAuthenticator(BimisUser user) {
		this.user = user;
	}

	public UserAuthenticator(BimisUser user, String password) {
		this(user);
	}

	public UserAuthenticator(UserAuthenticator other) {
		this(other.user);
	}

	public static UserAuthenticator currentAuthenticator() {
		Authenticator a = getAuthenticator();
		return a instanceof UserAuthenticator ? (UserAuthenticator) a : null;
	}

	public BimisUser getUser() {
		return user;
	}

	public String getUserCode() {
		return user.getUserCode();
	}

	public String getCorpcode() {
		return user.getCorpcode();
	}

	public int getUserID() {
		return user.getUserID();
	}
}
