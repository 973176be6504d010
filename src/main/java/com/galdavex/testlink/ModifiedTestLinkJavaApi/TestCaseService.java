/*
 * Creates a TestLink test case over XML-RPC and also sends a keywords string with it.
 * createTestCase builds a TestCase model and turns it into the request map with the library's
 * Util. It then adds the keywords and sends the call through BaseService.executeXmlRpcCall, which
 * adds the dev key and throws when the reply holds an error code. The new id and version are then
 * read from the reply.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi;

import br.eti.kinoshita.testlinkjavaapi.constants.ActionOnDuplicate;
import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionType;
import br.eti.kinoshita.testlinkjavaapi.constants.TestCaseStatus;
import br.eti.kinoshita.testlinkjavaapi.constants.TestImportance;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkMethods;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkResponseParams;
import br.eti.kinoshita.testlinkjavaapi.model.TestCase;
import br.eti.kinoshita.testlinkjavaapi.model.TestCaseStep;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;

/**
 * Test Case RPC that also sends the keywords
 */
class TestCaseService extends BaseService {
	public TestCaseService(XmlRpcClient xmlRpcClient, String devKey) {
		super(xmlRpcClient, devKey);
	}

	/**
	 * Create test case with keywords
	 * @return Created Test Case with its Id and Version set; Id is -1 where TestLink blocked a duplicate name
	 * @throws TestLinkAPIException
	 */
	protected TestCase createTestCase(String testCaseName, Integer testSuiteId, Integer testProjectId,
			String authorLogin, String summary, List<TestCaseStep> steps, String preconditions, TestCaseStatus status,
			TestImportance importance, ExecutionType execution, Integer order, Integer internalId,
			Boolean checkDuplicatedName, ActionOnDuplicate actionOnDuplicatedName, String keywords)
			throws TestLinkAPIException {

		// The id, the first argument, stays null until the server reply sets it below.
		TestCase testCase = new TestCase(null, testCaseName, testSuiteId, testProjectId, authorLogin, summary, steps,
				preconditions, status, importance, execution, null, order, internalId, null, null, checkDuplicatedName,
				actionOnDuplicatedName, null, null, null, null, null, null, null);

		try {
			Map<String, Object> executionData = Util.getTestCaseMap(testCase);
			// This is added after getTestCaseMap builds the map, so it goes out with the standard
			// test case parameters.
			executionData.put(TestLinkParams.KEYWORDS.toString(), keywords);
			Object response = executeXmlRpcCall(TestLinkMethods.CREATE_TEST_CASE.toString(), executionData);

			// A reply that got past executeXmlRpcCall has no error code, so its first struct
			// carries the id and, under additionalInfo, version_number.
			Map<String, Object> responseMap = Util.castToMap(Util.castToArray(response)[0]);
			testCase.setId(Util.getInteger(responseMap, TestLinkResponseParams.ID.toString()));
			testCase.setVersion(Util.getInteger(Util.castToMap(responseMap.get("additionalInfo")), "version_number"));
			return testCase;
		} catch (XmlRpcException xmlrpcex) {
			// Transport faults become TestLinkAPIException too, so callers catch a single
			// exception type.
			throw new TestLinkAPIException("Error creating test case: " + xmlrpcex.getMessage(), xmlrpcex);
		}
	}
}
