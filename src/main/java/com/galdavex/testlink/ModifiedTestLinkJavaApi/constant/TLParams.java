/*
 * Parameter keys for the requirement calls; toString gives the lower-case key without separators,
 * such as reqspecdocid for REQ_SPEC_DOCUMENT_ID.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum TLParams {

	CREATE_REVISION("createrevision"), CREATE_VERSION("createversion"), LOG_MESSAGE("logmessage"),
	REQ_SPEC_REVISION_ID("reqspecrevisionid"), REQ_SPEC_DOCUMENT_ID("reqspecdocid"), REQ_DOCUMENT_ID("reqdocid"),
	REQ_VERSION_ID("reqversionid"), SCOPE("scope"), COUNT_REQ("countreq"), TYPE("type");

	String value;

	TLParams(String value) {

		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

}
