/*
 * Three specification types; toString gives the display text with spaces and capitals, such as
 * System Requirement Specification, not the constant name.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum RequirementSpecificationType {
	SECTION("Section"), USER_REQUIREMENT_SPECIFICATION("User Requirement Specification"),
	SYSTEM_REQUIREMENT_SPECIFICATION("System Requirement Specification");

	private String value;

	RequirementSpecificationType(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
}
