/*
 * Wraps the TestLink XML-RPC calls that create or update a requirement and set one of its custom
 * fields. createAndUpdateRequirement handles both operations with one remote method, and its
 * Action argument decides how the reply is read. On "create" the returned model gets the
 * server-assigned id and the version id; for any other action it gets only the version id. Both
 * methods send their parameters through the inherited executeXmlRpcCall and turn an
 * XmlRpcException into a TestLinkAPIException.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi;

import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkResponseParams;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.Action;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementStatus;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementType;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TLMethods;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TLParams;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.map.Mapping;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.Requirement;

import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;

class RequirmentService extends BaseService {
	public RequirmentService(XmlRpcClient xmlRpcClient, String devKey) {
		super(xmlRpcClient, devKey);
	}

	protected Requirement createAndUpdateRequirement(Integer id, Integer reqSpecID, String reqDocID, String title,
			String scope, String userID, RequirementStatus status, RequirementType type, Integer tprojectID,
			boolean createRevision, boolean createVersion, String logMessage, Action action) {

		// The model carries the caller's id unchanged. That id is replaced only in the create
		// branch, with the id from the reply.
		Requirement requirement = new Requirement(id, reqSpecID, reqDocID, title, scope, userID, status, type,
				tprojectID);
		Integer Id = null;
		Integer versionID = null;

		try {
			Map<String, Object> executionData = Mapping.getRequirementMap(requirement);
			// The revision and version flags and the log message are not model fields, so they are
			// added after Mapping builds the map.
			executionData.put(TLParams.CREATE_REVISION.toString(), createRevision);
			executionData.put(TLParams.CREATE_VERSION.toString(), createVersion);
			executionData.put(TLParams.LOG_MESSAGE.toString(), logMessage);
			executionData.put(TestLinkParams.ACTION.toString(), Util.getStringValueOrNull(action));
			Object response = executeXmlRpcCall(TLMethods.CREATE_AND_UPDATE_REQUIREMENT.toString(), executionData);

			Object[] responseArray = Util.castToArray(response);
			Map<String, Object> responseMap = (Map<String, Object>) responseArray[0];
			// The action's string form is compared with "create". For example, a create reply
			// supplies both the new id and additionalInfo.version_id, while any other action keeps
			// the given id and takes only the version id.
			if (action.toString().equals("create")) {
				// version_id sits in the nested additionalInfo map of the first reply element and
				// is cast directly to Integer.
				versionID = (Integer) ((HashMap) responseMap.get("additionalInfo")).get("version_id");
				Id = Util.getInteger(responseMap, TestLinkResponseParams.ID.toString());
				requirement.setId(Id);
				requirement.setVersionID(versionID);
			} else {
				versionID = (Integer) ((HashMap) responseMap.get("additionalInfo")).get("version_id");
				requirement.setVersionID(versionID);
			}
			return requirement;
		} catch (XmlRpcException xmlrpcex) {
			throw new TestLinkAPIException("Error creating Requirement: " + xmlrpcex.getMessage(), xmlrpcex);
		}

	}

	protected Map<String, Object> updateReqCustomFieldDesigneValue(Integer testProjectId, Integer reqID,
			String customFieldName, String CustomFieldValue) throws TestLinkAPIException {

		Map<String, Object> responseMap = null;

		try {

			Map<String, Object> executionData = new HashMap<String, Object>();
			// Only one custom field is sent per call, as a single name-to-value entry.
			Map<String, String> cfMap = new HashMap<String, String>();
			cfMap.put(customFieldName, CustomFieldValue);

			executionData.put(TestLinkParams.TEST_PROJECT_ID.toString(), testProjectId);
			// Unlike the specification variant, no revision id is sent. The requirement is
			// identified only by project id and requirement id.
			executionData.put(TestLinkParams.REQUIREMENT_ID.toString(), reqID);
			executionData.put(TestLinkParams.CUSTOM_FIELDS.toString(), cfMap);

			Object response = executeXmlRpcCall(TLMethods.UPDATE_REQ_CUSTOM_FIELD_VALUE.toString(), executionData);

			// A map reply or the first element of an array reply is returned. A string reply
			// leaves the result null.
			if (response instanceof Map<?, ?>) {
				responseMap = Util.castToMap(response);
			} else if (!(response instanceof String)) {
				responseMap = Util.castToMap(((Object[]) response)[0]);
			}

			return responseMap;
		} catch (XmlRpcException xmlrpcex) {
			throw new TestLinkAPIException("Error Update requirement: " + xmlrpcex.getMessage(), xmlrpcex);
		}

	}

}
