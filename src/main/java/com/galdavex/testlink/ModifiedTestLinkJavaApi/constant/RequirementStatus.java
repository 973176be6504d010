/*
 * Fixed set of requirement statuses, each carrying the display text that toString returns instead
 * of the constant name, e.g. NOT_TESTABLE gives "Not testable".
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum RequirementStatus {
	DRAFT("Draft"), REVIEW("Review"), REWORK("Rework"), FINISH("Finish"), IMPLEMENTED("Implemented"), VALID("Valid"),
	NOT_TESTABLE("Not testable"), OBSOLETE("Obsolete");

	private String value;

	RequirementStatus(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
}
