/*
 * Extends the TestLink client with operations for requirement specifications, requirements and
 * test cases, handing each call to one of three service objects. The constructor builds these
 * services once the superclass is set up, giving each the superclass's XML-RPC client and the same
 * developer key, so every delegated call uses one shared client configuration. Each public method
 * passes its arguments through unchanged and returns the service's result, adding no checks of its
 * own. The services are created in the constructor, so they exist before any public method can be
 * called.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi;

import br.eti.kinoshita.testlinkjavaapi.TestLinkAPI;
import br.eti.kinoshita.testlinkjavaapi.constants.ActionOnDuplicate;
import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionType;
import br.eti.kinoshita.testlinkjavaapi.constants.TestCaseStatus;
import br.eti.kinoshita.testlinkjavaapi.constants.TestImportance;
import br.eti.kinoshita.testlinkjavaapi.model.TestCase;
import br.eti.kinoshita.testlinkjavaapi.model.TestCaseStep;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.Action;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementSpecificationType;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementStatus;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementType;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.Requirement;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.RequirementSpecification;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Testlink API
 */

public class TLApi extends TestLinkAPI {

	/**
	 * Set once in the constructor and used by the three requirement specification methods below.
	 */
	private RequirementSpecificationService requirmentspecificationservice;
	/**
	 * Set once in the constructor and used by the two requirement methods below.
	 */
	private RequirmentService requirmentservice;
	/**
	 * Set once in the constructor and used only by createTestCase.
	 */
	private TestCaseService testcaseservice;

	/**
	 * super(url, devKey) has to run first because getXmlRpcClient() reads the client the
	 * superclass sets up; if it throws TestLinkAPIException, no services are built.
	 */
	public TLApi(URL url, String devKey) throws TestLinkAPIException {
		super(url, devKey);
		requirmentspecificationservice = new RequirementSpecificationService(getXmlRpcClient(), devKey);
		requirmentservice = new RequirmentService(getXmlRpcClient(), devKey);
		testcaseservice = new TestCaseService(getXmlRpcClient(), devKey);
	}

	/**
	 * checkDuplicateName and actionOnDuplicate are forwarded unchanged, so any handling of an
	 * existing name happens in the service, not here.
	 */
	public RequirementSpecification createRequirementSpecification(Integer testProjectId, Integer parentId,
			String documentId, String title, String scope, Integer countReq, String userId,
			RequirementSpecificationType type, boolean checkDuplicateName, ActionOnDuplicate actionOnDuplicate)
			throws TestLinkAPIException {
		return this.requirmentspecificationservice.createRequirementSpecification(testProjectId, parentId, documentId,
				title, scope, countReq, userId, type, checkDuplicateName, actionOnDuplicate);
	}

	/**
	 * Unlike the create call, this declares no checked exception.
	 */
	public RequirementSpecification updateRequirementSpecification(Integer Id, String title, String documentId,
			String scope, String userId, boolean createRevision, String logmessage) {

		return this.requirmentspecificationservice.updateRequirementSpecification(Id, title, documentId, scope, userId,
				createRevision, logmessage);

	}

	/**
	 * Returns the map produced by the service as is, rather than a model object.
	 */
	public Map<String, Object> updateReqSpecCustomFieldDesigneValue(Integer testProjectId, Integer reqSpecID,
			Integer reqSpecRevisionID, String customFieldName, String CustomFieldValue) throws TestLinkAPIException {

		return this.requirmentspecificationservice.updateReqSpecCustomFieldDesigneValue(testProjectId, reqSpecID,
				reqSpecRevisionID, customFieldName, CustomFieldValue);

	}

	/**
	 * Serves both creation and update: action travels with id and the other fields unchanged, so
	 * the choice of operation is made in the service.
	 */
	public Requirement createAndUpdateRequirement(Integer id, Integer reqSpecID, String reqDocID, String title,
			String scope, String userID, RequirementStatus status, RequirementType type, Integer tprojectID,
			boolean createRevision, boolean createVersion, String logMessage, Action action)
			throws TestLinkAPIException {
		return this.requirmentservice.createAndUpdateRequirement(id, reqSpecID, reqDocID, title, scope, userID, status,
				type, tprojectID, createRevision, createVersion, logMessage, action);
	}

	public Map<String, Object> updateReqCustomFieldDesigneValue(Integer testProjectId, Integer reqID,
			String customFieldName, String CustomFieldValue) throws TestLinkAPIException {

		return this.requirmentservice.updateReqCustomFieldDesigneValue(testProjectId, reqID, customFieldName,
				CustomFieldValue);

	}

	/**
	 * Declares no checked exception; checkDuplicatedName is a Boolean object forwarded as is, so a
	 * null value reaches the service unchanged.
	 */
	public TestCase createTestCase(String testCaseName, Integer testSuiteId, Integer testProjectId, String authorLogin,
			String summary, List<TestCaseStep> steps, String preconditions, TestCaseStatus status,
			TestImportance importance, ExecutionType execution, Integer order, Integer internalId,
			Boolean checkDuplicatedName, ActionOnDuplicate actionOnDuplicatedName, String keywords) {
		return this.testcaseservice.createTestCase(testCaseName, testSuiteId, testProjectId, authorLogin, summary, steps,
				preconditions, status, importance, execution, order, internalId, checkDuplicatedName,
				actionOnDuplicatedName, keywords);

	}

}
