/*
 * Seven requirement types whose toString gives the text form, such as Use case or Non functional,
 * instead of the enum constant name.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum RequirementType {
	INFORMATIONAL("Informational"), FEATURE("Feature"), USE_CASE("Use case"), USER_INTERFACE("User Interface"),
	NON_FUNCTIONAL("Non functional"), CONSTRAINT("Constraint"), SYSTEM_FUNCTION("System Function");

	private String value;

	RequirementType(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
}
