/*
 * Pairs a user with that user's ranking count, kept as text, so every ranking type fills the same
 * adapter row. Both fields stay null until they are set.
 */
package com.ralrorix.module.ranklist;

import com.ralrorix.module.fans.User;

/**
 * One ranking row: a user and the count the ranking is ordered by.
 */
public class CountUser {

	private String count;
	private User user;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
