// Stand-in for the DMC client SDK: the credentials a DMC user token is asked with.
package com.drarenor.dmc.sdk.identity;

public class UserIdentity {

	private final String userName;
	private final String password;

	// the third argument (always false in the callers) plays no part in this stand-in
	public UserIdentity(String userName, String password, boolean encrypted) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
