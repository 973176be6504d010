/*
 * Flattens requirement and requirement-specification model objects into string-keyed parameter
 * maps, taking key names from the library's TestLinkParams and the local TLParams constants. Each
 * method builds a fresh HashMap per call and only reads getters, so the input object is left
 * unchanged. A null field still produces an entry whose value is null, because HashMap accepts
 * null values, so callers receive every key whether or not it was set.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.map;

import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TLParams;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.Requirement;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.RequirementSpecification;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps all business object parameters into a map.
 */
public final class Mapping {

	/**
	 * Shared zero-length array, available to callers that need an empty argument list.
	 */
	public static Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Builds the parameter map for a requirement specification; a null argument fails with a
	 * NullPointerException on the first getter call.
	 */
	public static Map<String, Object> getRequirementSpecificationMap(
			RequirementSpecification requirementSpecification) {
		Map<String, Object> executiondata = new HashMap<String, Object>();

		executiondata.put(TestLinkParams.REQUIREMENT_SPECIFICATION_ID.toString(), requirementSpecification.getId());
		executiondata.put(TestLinkParams.TEST_PROJECT_ID.toString(), requirementSpecification.gettestProjectId());
		executiondata.put(TestLinkParams.PARENT_ID.toString(), requirementSpecification.getparentId());
		executiondata.put(TLParams.REQ_SPEC_DOCUMENT_ID.toString(), requirementSpecification.getDocumentId());
		executiondata.put(TestLinkParams.TITLE.toString(), requirementSpecification.getTitle());
		executiondata.put(TLParams.SCOPE.toString(), requirementSpecification.getScope());
		executiondata.put(TLParams.COUNT_REQ.toString(), requirementSpecification.getcountReq());
		// The author login entry is filled from the specification's user id value.
		executiondata.put(TestLinkParams.AUTHOR_LOGIN.toString(), requirementSpecification.getuserId());
		executiondata.put(TLParams.TYPE.toString(), Util.getStringValueOrNull(requirementSpecification.getType()));
		executiondata.put(TestLinkParams.CHECK_DUPLICATED_NAME.toString(),
				requirementSpecification.isCheckDuplicateName());
		// The duplicate-action value is sent as its toString text, with an explicit null check so
		// an unset action yields a null entry instead of a NullPointerException.
		executiondata.put(TestLinkParams.ACTION_ON_DUPLICATED_NAME.toString(),
				requirementSpecification.getActionOnDuplicate() != null
						? requirementSpecification.getActionOnDuplicate().toString()
						: null);
		return executiondata;
	}

	/**
	 * Builds the parameter map for a requirement; the version id entry is null unless setVersionID
	 * was called, since the Requirement constructor never sets it.
	 */
	public static Map<String, Object> getRequirementMap(Requirement requirement) {
		Map<String, Object> executiondata = new HashMap<String, Object>();

		executiondata.put(TestLinkParams.REQUIREMENT_ID.toString(), requirement.getId());
		executiondata.put(TLParams.REQ_VERSION_ID.toString(), requirement.getVersionID());
		executiondata.put(TestLinkParams.REQUIREMENT_SPECIFICATION_ID.toString(), requirement.getReqSpecID());
		executiondata.put(TLParams.REQ_DOCUMENT_ID.toString(), requirement.getReqDocID());
		executiondata.put(TestLinkParams.TITLE.toString(), requirement.getTitle());
		executiondata.put(TLParams.SCOPE.toString(), requirement.getScope());
		executiondata.put(TestLinkParams.AUTHOR_LOGIN.toString(), requirement.getUserID());
		executiondata.put(TestLinkParams.STATUS.toString(), Util.getStringValueOrNull(requirement.getStatus()));
		executiondata.put(TLParams.TYPE.toString(), Util.getStringValueOrNull(requirement.getType()));
		executiondata.put(TestLinkParams.TEST_PROJECT_ID.toString(), requirement.getTprojectID());

		return executiondata;
	}

}
