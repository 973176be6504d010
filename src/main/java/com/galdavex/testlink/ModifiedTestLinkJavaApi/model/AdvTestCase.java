/*
 * Extends the library's TestCase with an execution status held as TestCaseExecutionStatus;
 * generateReport uses the status's ordinal to choose the count column for the case.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.model;

import br.eti.kinoshita.testlinkjavaapi.model.TestCase;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TestCaseExecutionStatus;

/**
 * A test case that carries its execution status as TestCaseExecutionStatus.
 */
public class AdvTestCase extends TestCase {

	private static final long serialVersionUID = 1L;

	private TestCaseExecutionStatus testCaseExecutionStatus;

	public TestCaseExecutionStatus getTestCaseExecutionStatus() {
		return testCaseExecutionStatus;
	}

	public void setTestCaseExecutionStatus(TestCaseExecutionStatus testCaseExecutionStatus) {
		this.testCaseExecutionStatus = testCaseExecutionStatus;
	}
}
