/*
 * Builds an AdvTestCase from a TestLink response map, trying fallback keys for the id, name and
 * external id and deriving platform, status, execution type and execution status from raw values.
 * It returns null when the map is null or empty or holds no positive id. Otherwise it fills each
 * field it can find, leaving the rest as the library's Util getters return them. Step entries are
 * converted one map at a time with Util.getTestCaseStep and appended, and the execution status
 * letter is resolved through TestCaseExecutionStatus.getExecutionStatus.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.Util;

import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionType;
import br.eti.kinoshita.testlinkjavaapi.constants.TestCaseStatus;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkResponseParams;
import br.eti.kinoshita.testlinkjavaapi.model.Platform;
import br.eti.kinoshita.testlinkjavaapi.model.TestCaseStep;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TestCaseExecutionStatus;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.AdvTestCase;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class NewUtil
{

    /**
     * Builds an AdvTestCase from a TestLink response map.
     *
     * @param map the response map
     * @return the test case, or null if the map holds no positive id
     */
    public static AdvTestCase getAdvTestCase(final Map<String, Object> map)
    {

        // Stays null unless a positive id is found, which gives the null return that the Javadoc
        // describes.
        AdvTestCase advTestCase = null;

        if (map != null && map.size() > 0)
        {
            Object objectId = map.get(TestLinkResponseParams.TEST_CASE_ID.toString());

            // TEST_CASE_ID takes precedence, and the generic ID key is read only when it is
            // absent, so a map holding both uses TEST_CASE_ID.
            if (objectId == null)
            {

                objectId = map.get(TestLinkResponseParams.ID.toString());
            }

            if (objectId != null)
            {
                // Parsing through toString accepts both Integer and numeric String values, and a
                // non-numeric value throws NumberFormatException rather than yielding null.
                Integer id = Integer.parseInt(objectId.toString());

                // A zero or negative id gives null, the same result as a missing id.
                if (id > 0)
                {
                    advTestCase = new AdvTestCase();

                    advTestCase.setId(id);

                    advTestCase.setVersionId(Util.getInteger(map, TestLinkResponseParams.TEST_CASE_VERSION_ID.toString()));

                    advTestCase.setVersion(Util.getInteger(map, TestLinkResponseParams.VERSION.toString()));

                    advTestCase.setPreconditions(Util.getString(map, TestLinkResponseParams.PRECONDITIONS.toString()));

                    advTestCase.setSummary(Util.getString(map, TestLinkResponseParams.SUMMARY.toString()));

                    advTestCase.setParentId(Util.getInteger(map, TestLinkResponseParams.PARENT_ID.toString()));

                    advTestCase.setOrder(Util.getInteger(map, TestLinkResponseParams.ORDER.toString()));

                    advTestCase.setExecutionOrder(Util.getInteger(map, TestLinkResponseParams.EXECUTION_ORDER.toString()));

                    // The name prefers TCASE_NAME and falls back to NAME only when the first is
                    // null.
                    String name = Util.getString(map, TestLinkResponseParams.TCASE_NAME.toString());

                    if (name == null)
                    {
                        name = Util.getString(map, TestLinkResponseParams.NAME.toString());
                    }

                    advTestCase.setName(name);

                    Platform platform = null;

                    String platformName = Util.getString(map, TestLinkResponseParams.PLATFORM_NAME.toString());

                    Integer platformId = Util.getInteger(map, TestLinkResponseParams.PLATFORM_ID.toString());

                    // A Platform is built when either its name or its id is present, so one of the
                    // two may still be null, and with neither the case's platform is set to null.
                    if (platformName != null || platformId != null)
                    {
                        platform = new Platform();

                        platform.setId(platformId);

                        platform.setName(platformName);
                    }

                    advTestCase.setPlatform(platform);

                    advTestCase.setFeatureId(Util.getInteger(map, TestLinkResponseParams.FEATURE_ID.toString()));

                    // Three keys are tried in order, FULL_TEST_CASE_EXTERNAL_ID, then
                    // FULL_TEST_CASE_EXTERNAL_ID2, then EXTERNAL_ID, and the first non-null value
                    // is kept.
                    String fullExternalId = Util.getString(map, TestLinkResponseParams.FULL_TEST_CASE_EXTERNAL_ID.toString());

                    if (fullExternalId == null)
                    {
                        fullExternalId = Util.getString(map, TestLinkResponseParams.FULL_TEST_CASE_EXTERNAL_ID2.toString());

                        if (fullExternalId == null)
                        {
                            fullExternalId = Util.getString(map, TestLinkResponseParams.EXTERNAL_ID.toString());
                        }
                    }

                    advTestCase.setFullExternalId(fullExternalId);

                    TestCaseStatus status = TestCaseStatus.DRAFT;
                    Integer testCaseStatusId = Util.getInteger(map, TestLinkResponseParams.STATUS.toString());

                    if (testCaseStatusId != null)
                    {
                        // The numeric status counts back from the end of the enum's declared
                        // order, so 1 selects the last constant and 2 the one before it. A value
                        // of zero or one larger than the constant count throws
                        // ArrayIndexOutOfBoundsException. When STATUS is absent, setTestCaseStatus
                        // is not called.
                        status = TestCaseStatus.values()[TestCaseStatus.values().length - testCaseStatusId];

                        advTestCase.setTestCaseStatus(status);
                    }

                    Integer executionTypeValue = Util.getInteger(map, TestLinkResponseParams.EXECUTION_TYPE.toString());

                    ExecutionType execution = ExecutionType.getExecutionType(executionTypeValue);

                    advTestCase.setExecutionType(execution);

                    /* Test Case Execution Start */
                    TestCaseExecutionStatus executionStatus = TestCaseExecutionStatus.NOT_RUN;
                    // NOT_RUN stays as the result when the status text is null, empty or only
                    // whitespace.
                    String executionStatusText = Util.getString(map, TestLinkResponseParams.EXEC_STATUS.toString());

                    if (StringUtils.isNotBlank(executionStatusText))
                    {
                        // Only the first character is read, in either case, so "passed" and "P"
                        // both give PASSED. Any other leading letter gives null, which is stored
                        // as is.
                        executionStatus = TestCaseExecutionStatus.getExecutionStatus(executionStatusText.charAt(0));
                    }

                    advTestCase.setTestCaseExecutionStatus(executionStatus);
                    /* Test Case Execution End */
                    advTestCase.setTestProjectId(Util.getInteger(map, TestLinkParams.TEST_PROJECT_ID.toString()));

                    // These two ids are read with request parameter keys from TestLinkParams, not
                    // with response keys.
                    advTestCase.setTestSuiteId(Util.getInteger(map, TestLinkParams.TEST_SUITE_ID2.toString()));

                    Object[] stepsArray = Util.getArray(map, TestLinkResponseParams.STEPS.toString());

                    // Each step entry must be a Map, or the cast throws ClassCastException, and a
                    // null or empty steps array adds no steps.
                    if (stepsArray != null && stepsArray.length > 0)
                    {
                        for (Object stepObject : stepsArray)
                        {
                            Map<String, Object> stepMap = (Map<String, Object>) stepObject;

                            TestCaseStep step = Util.getTestCaseStep(stepMap);

                            advTestCase.getSteps().add(step);
                        }
                    }
                }
            }
        }

        return advTestCase;
    }
}
