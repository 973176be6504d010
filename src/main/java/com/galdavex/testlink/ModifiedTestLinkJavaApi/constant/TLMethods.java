/*
 * Names of XML-RPC methods for requirement specifications, requirements and their custom field
 * values; toString gives the tl.-prefixed method name, the form a server call takes.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum TLMethods {

	CREATE_REQUIREMENT_SPECIFICATION("tl.createRequirementSpecification"),
	UPDATE_REQUIREMENT_SPECIFICATION("tl.updateRequirementSpecification"),
	UPDATE_REQ_SPEC_CUSTOM_FIELD_VALUE("tl.updateReqSpecCustomFieldDesignValue"),
	CREATE_AND_UPDATE_REQUIREMENT("tl.createAndUpdateRequirement"),
	UPDATE_REQ_CUSTOM_FIELD_VALUE("tl.updateRequirementCustomFieldDesignValue");

	String value;

	TLMethods(String value) {

		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

}
