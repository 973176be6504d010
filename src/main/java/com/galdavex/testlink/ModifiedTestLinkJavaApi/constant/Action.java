/*
 * Create or update, with toString giving the lower-case word, not the constant name.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum Action {
	CREATE("create"), UPDATE("update");

	private String value;

	Action(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
}
