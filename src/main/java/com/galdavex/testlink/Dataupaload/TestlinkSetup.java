/*
 * Connects a TLApi client to a TestLink server, lists its projects and test plans, uploads chosen
 * sheets of a workbook and writes a status report. The upload handles the sheets in a fixed order:
 * Business Function, then Business Requirement, then Scenarios, then Test Cases. Each step gets
 * the map of IDs returned by its parent sheet, so children can be linked to parents created
 * earlier in the same run. Progress lives in static counters that the upload classes read and
 * change, and publishing moves the bar on the Swing event thread. connection must succeed before
 * any other call, as every server call goes through the tlapi it sets.
 */
package com.galdavex.testlink.Dataupaload;

import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkMethods;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkResponseParams;
import br.eti.kinoshita.testlinkjavaapi.model.Requirement;
import br.eti.kinoshita.testlinkjavaapi.model.TestPlan;
import br.eti.kinoshita.testlinkjavaapi.model.TestProject;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import com.galdavex.testlink.MethodForUpload.UploadReqSpec;
import com.galdavex.testlink.MethodForUpload.UploadScenario;
import com.galdavex.testlink.MethodForUpload.UploadTestCases;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.TLApi;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.Util.NewUtil;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TestCaseExecutionStatus;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.AdvTestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row.MissingCellPolicy;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Connects to TestLink, uploads the Excel file and generates the report.
 */
public class TestlinkSetup {
	/**
	 * Headers of the columns the upload writes back into the data file. readConfigExcelFile maps
	 * each one to itself as a plain field. A data header with no config entry ends the upload with
	 * an error (see UploadTest), and a file uploaded before already carries these headers.
	 */
	private static final String[] UPLOAD_COLUMNS = { "Business Function ID", "Business Function ParentID",
			"Business Function Upload Status", "Business Requirement ID", "Business Requirement ParentID",
			"Business Requirement Upload Status", "Sce ID", "Scenario Upload Status", "TC ID", "TC Parent ID",
			"TC Upload Status" };

	// progress of the upload, read and set by the Upload classes
	private static int count, pgbrInc, totalRecord, progressBarCount, remaingRecord;

	/**
	 * Null until connection is first called; getAllTestProjects, getAllTestPlans, upload and
	 * generateReport all dereference it.
	 */
	private TLApi tlapi;
	private String userName;
	private JProgressBar progressBar;

	/**
	 * tlapi and userName are replaced before the user check, so a false result on a reachable
	 * server still leaves the new client in place. A bad dev key, an unknown user or an
	 * unreachable host all give false (see ConnectionTest), as does a URL that does not parse.
	 */
	public boolean connection(String url, String devKey, String userName) {
		try {
			tlapi = new TLApi(new URL(url), devKey);
			this.userName = userName;
			return tlapi.doesUserExist(userName);
		} catch (MalformedURLException | TestLinkAPIException e) {
			return false;
		}
	}

	public TestProject[] getAllTestProjects() {
		return tlapi.getProjects();
	}

	public TestPlan[] getAllTestPlans(Integer projectId) {
		return tlapi.getProjectTestPlans(projectId);
	}

	/**
	 * Uploads the selected sheets of the data file into the project, and writes the IDs and upload status back
	 * into the data file.
	 */
	public void upload(File dataFile, File configFile, TestProject project, List<String> sheets,
			JProgressBar progressBar) throws IOException {
		// Kept so that publishing, called back during the upload, can reach the bar.
		this.progressBar = progressBar;
		// The config is read before the data file is opened, so an unreadable config leaves the
		// data file as it was.
		Map<String, Field> configExcelFile = readConfigExcelFile(configFile);
		// Strips only the last extension: "Shop Upload.xlsx" gives "Shop Upload", and "a.b.xlsx"
		// gives "a.b". The create paths receive this name, and UploadTest finds the top
		// specification and the test suite titled with it.
		String name = dataFile.getName().replaceFirst("\\.[^.]*$", "");
		// Opened outside the try, so the finally block only writes back a workbook that was
		// actually read. Every selected sheet must exist in it, or getSheet returns null.
		XSSFWorkbook workbook = open(dataFile);
		try {
			totalRecord = 0;
			for (String sheet : sheets) {
				XSSFSheet xssfSheet = workbook.getSheet(sheet);
				// a row left out of the file is handed on as an empty row, as a missing cell is
				for (int i = 1; i <= xssfSheet.getLastRowNum(); i++) {
					if (xssfSheet.getRow(i) == null) {
						xssfSheet.createRow(i);
					}
				}
				// After the gaps are filled, every row from 1 to the last one counts as a record,
				// blank ones included. Example: a header, SC1, a missing row, SC2 and SC3 give a
				// last row number of 4, five physical rows and four records.
				totalRecord += xssfSheet.getPhysicalNumberOfRows() - 1;
			}
			remaingRecord = totalRecord;
			count = 0;
			progressBarCount = 0;
			// Integer division: 12 records give 0 and 250 give 2. At 100 records or more the bar's
			// maximum is 100.
			pgbrInc = totalRecord / 100;
			// A static counter of UploadReqSpec, reset so a second upload in the same JVM starts
			// from zero.
			UploadReqSpec.setNumOfObj(0);
			// invokeLater because upload runs on a worker thread, not on the Swing event thread.
			SwingUtilities.invokeLater(() -> progressBar.setMaximum(Math.min(totalRecord, 100)));

			// Any of these stays null when its sheet is not selected, and a null is passed on as
			// the parent map.
			Map<String, Integer> businessFunction = null, businessRequirement = null;
			Map<String, Requirement> scenarios = null;
			if (sheets.contains("Business Function")) {
				businessFunction = uploadReqSpec(workbook, "Business Function", configExcelFile, project, null, name);
			}
			if (sheets.contains("Business Requirement")) {
				businessRequirement = uploadReqSpec(workbook, "Business Requirement", configExcelFile, project,
						businessFunction, name);
			}
			if (sheets.contains("Scenarios")) {
				// Scenarios hang under Business Requirements when that sheet was uploaded in this
				// run, and otherwise under Business Functions. If neither sheet was selected, the
				// parent map is null.
				String parentSheet = businessRequirement != null ? "Business Requirement" : "Business Function";
				Map<String, Integer> parentMap = businessRequirement != null ? businessRequirement : businessFunction;
				UploadScenario uploadScenario = new UploadScenario(workbook.getSheet("Scenarios"), configExcelFile,
						tlapi, project.getId(), parentSheet, this, userName);
				uploadScenario.setFieldCellNumber();
				// A status cell number of 0 selects the create path for every row. Any other
				// number selects the update path, which also creates the rows marked "create" (see
				// UploadTest). The resulting scenario map is what the test cases are linked
				// through.
				scenarios = uploadScenario.getUploadStatusCellNo() == 0
						? uploadScenario.createRequirementsWithCustomFields(parentMap)
						: uploadScenario.updateRequirementsWithCustomFields(parentMap);
			}
			if (sheets.contains("Test Cases")) {
				UploadTestCases uploadTestCases = new UploadTestCases(workbook.getSheet("Test Cases"),
						configExcelFile, project.getId(), tlapi, this, userName);
				uploadTestCases.setFieldCellNumber();
				if (uploadTestCases.getUploadStatusCellNo() == 0) {
					uploadTestCases.createTestCasesWithCustomField(name, scenarios);
				} else {
					uploadTestCases.UpdateTestCaseWithCustomFields(scenarios);
				}
			}
		} finally {
			// Runs even when a step throws, so the IDs and statuses of rows finished before the
			// error are saved. UploadTest relies on this for BF1.
			try (FileOutputStream out = new FileOutputStream(dataFile)) {
				workbook.write(out);
			}
			workbook.close();
		}
	}

	/**
	 * Shared by the two specification sheets. parentMap is null for Business Function, and name is
	 * used only on the create path.
	 */
	private Map<String, Integer> uploadReqSpec(XSSFWorkbook workbook, String sheetName,
			Map<String, Field> configExcelFile, TestProject project, Map<String, Integer> parentMap, String name) {
		UploadReqSpec uploadReqSpec = new UploadReqSpec(workbook.getSheet(sheetName), configExcelFile, tlapi,
				project.getId(), sheetName, this, userName);
		uploadReqSpec.setFieldCellNumber();
		return uploadReqSpec.getUploadStatusCellNo() == 0
				? uploadReqSpec.createReqSpecWithCustomFields(parentMap, name)
				: uploadReqSpec.updateReqSpecWithCustomFields(parentMap);
	}

	/**
	 * Reads the config Excel file: a header row, then a row a column of the data file with its header, the
	 * TestLink field it fills, and TRUE where that is a custom field.
	 */
	private Map<String, Field> readConfigExcelFile(File configFile) throws IOException {
		// Keyed by the header text in cell 0. A later row with the same header replaces an earlier
		// one.
		Map<String, Field> configExcelFile = new HashMap<String, Field>();
		try (XSSFWorkbook workbook = open(configFile)) {
			XSSFSheet sheet = workbook.getSheetAt(0);
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				XSSFRow row = sheet.getRow(i);
				// Rows missing from the sheet are skipped. Cells missing inside a row read as
				// blank through the policy set in open, so a short row gives an empty field name
				// and false.
				if (row != null) {
					// Boolean.parseBoolean accepts only "true", in any case. A text "TRUE" or a
					// boolean cell, whose toString is "TRUE", marks a custom field, and anything
					// else does not.
					configExcelFile.put(row.getCell(0).toString(), new Field(row.getCell(1).toString(),
							Boolean.parseBoolean(row.getCell(2).toString())));
				}
			}
		}
		// Added after the config rows, so these entries replace any config row with the same
		// header.
		for (String column : UPLOAD_COLUMNS) {
			configExcelFile.put(column, new Field(column, false));
		}
		return configExcelFile;
	}

	/**
	 * The stream is closed once the file is parsed, and the workbook stays in memory. The caller
	 * must close or write it.
	 */
	private XSSFWorkbook open(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			XSSFWorkbook workbook = new XSSFWorkbook(in);
			workbook.setMissingCellPolicy(MissingCellPolicy.CREATE_NULL_AS_BLANK);
			return workbook;
		}
	}

	/**
	 * Writes "Testlink Report.xlsx": a sheet for each project and test plan, with the count of its test cases
	 * for each execution status, by test suite or by keyword.
	 */
	public void generateReport(Map<TestProject, TestPlan> testProjectAndTestPlanMap, String groupBy)
			throws TestLinkAPIException {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			TestCaseExecutionStatus[] statuses = TestCaseExecutionStatus.values();
			for (Map.Entry<TestProject, TestPlan> entry : testProjectAndTestPlanMap.entrySet()) {
				// A TreeMap, so the rows come out sorted by case-sensitive string order: "No
				// Keyword" sorts before "payment", and any capitalised name sorts before any
				// lowercase one.
				Map<String, int[]> counts = new TreeMap<String, int[]>();
				// A cache per plan, so each test suite's name is fetched from the server only
				// once.
				Map<Integer, String> testSuiteNames = new HashMap<Integer, String>();
				for (AdvTestCase testCase : getTestCasesForTestPlan(entry.getValue().getId())) {
					List<String> groups;
					// Any value other than "Keyword" groups the cases by test suite.
					if (groupBy.equals("Keyword")) {
						groups = tlapi.getTestCaseKeywords(entry.getKey().getId(), testCase.getId());
						if (groups.isEmpty()) {
							groups = List.of("No Keyword");
						}
					} else {
						groups = List.of(testSuiteNames.computeIfAbsent(testCase.getTestSuiteId(),
								id -> tlapi.getTestSuiteByID(List.of(id))[0].getName()));
					}
					for (String group : groups) {
						// The status ordinal picks the slot, and column i + 1 of the sheet shows
						// slot i. A case with two keywords is counted in both rows, so keyword
						// totals can exceed the number of cases: in ReportTest, Online Shop has 5
						// cases but keyword totals of 6.
						counts.computeIfAbsent(group, g -> new int[statuses.length])[testCase
								.getTestCaseExecutionStatus().ordinal()]++;
					}
				}
				// createSafeSheetName replaces characters a sheet name cannot hold and cuts the
				// name to 31 characters. If two entries end up with the same name, createSheet
				// throws.
				XSSFSheet sheet = workbook.createSheet(WorkbookUtil
						.createSafeSheetName(entry.getKey().getName() + " - " + entry.getValue().getName()));
				XSSFRow row = sheet.createRow(0);
				row.createCell(0).setCellValue(groupBy);
				for (TestCaseExecutionStatus status : statuses) {
					row.createCell(status.ordinal() + 1).setCellValue(status.name());
				}
				row.createCell(statuses.length + 1).setCellValue("Total");
				for (Map.Entry<String, int[]> count : counts.entrySet()) {
					// Rows are appended under the header in the TreeMap's sorted order.
					row = sheet.createRow(sheet.getLastRowNum() + 1);
					row.createCell(0).setCellValue(count.getKey());
					int total = 0;
					for (int i = 0; i < statuses.length; i++) {
						row.createCell(i + 1).setCellValue(count.getValue()[i]);
						total += count.getValue()[i];
					}
					row.createCell(statuses.length + 1).setCellValue(total);
				}
			}
			// A fixed name in the working directory, overwritten on each call and written only
			// after every sheet is built. An IOException is rethrown as TestLinkAPIException, so
			// callers catch a single type.
			try (FileOutputStream out = new FileOutputStream("Testlink Report.xlsx")) {
				workbook.write(out);
			}
		} catch (IOException e) {
			throw new TestLinkAPIException("Report not written: " + e.getMessage(), e);
		}
	}

	private List<AdvTestCase> getTestCasesForTestPlan(Integer testPlanId) {
		Map<String, Object> executionData = new HashMap<String, Object>();
		executionData.put(TestLinkParams.TEST_PLAN_ID.toString(), testPlanId);
		List<AdvTestCase> testCases = new ArrayList<AdvTestCase>();
		try {
			// Calls the server method directly through tlapi, as the library's own call returns
			// plain TestCase objects, not AdvTestCase.
			Object response = tlapi.executeXmlRpcCall(TestLinkMethods.GET_TEST_CASES_FOR_TEST_PLAN.toString(),
					executionData);
			// one entry a test case, holding one map a platform
			for (Map.Entry<String, Object> entry : Util.castToMap(response).entrySet()) {
				for (Object platform : Util.castToArray(entry.getValue())) {
					Map<String, Object> testCaseMap = Util.castToMap(platform);
					// The test case ID is only the outer map key, so it is copied into each
					// per-platform map before conversion. A case in two platforms therefore yields
					// two entries and is counted twice in the report.
					testCaseMap.put(TestLinkResponseParams.ID.toString(), entry.getKey());
					testCases.add(NewUtil.getAdvTestCase(testCaseMap));
				}
			}
		} catch (XmlRpcException xmlrpcex) {
			throw new TestLinkAPIException("Error retrieving test cases for test plan: " + xmlrpcex.getMessage(),
					xmlrpcex);
		}
		return testCases;
	}

	public void publishing(int value) {
		// Called from the upload thread, so the change is queued onto the event thread. It needs
		// the bar stored by upload.
		SwingUtilities.invokeLater(() -> progressBar.setValue(value));
	}

	/**
	 * The progress counters are static, so every TestlinkSetup instance shares one set.
	 */
	public static int getCount() {
		return count;
	}

	public static void setCount(int count) {
		TestlinkSetup.count = count;
	}

	public static int getPgbrInc() {
		return pgbrInc;
	}

	public static void setPgbrInc(int pgbrInc) {
		TestlinkSetup.pgbrInc = pgbrInc;
	}

	public static int gettotalRecord() {
		return totalRecord;
	}

	public static int getProgressBarCount() {
		return progressBarCount;
	}

	public static void setProgressBarCount(int progressBarCount) {
		TestlinkSetup.progressBarCount = progressBarCount;
	}

	public static int getRemaingRecord() {
		return remaingRecord;
	}

	public static void setRemaingRecord(int remaingRecord) {
		TestlinkSetup.remaingRecord = remaingRecord;
	}
}
