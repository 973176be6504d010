/*
 * Response parameter key whose toString yields its wire name, e.g. REVISION_ID gives
 * "revision_id".
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum TLResponseParam {

	REVISION_ID("revision_id");

	String value;

	TLResponseParam(String value) {

		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

}
