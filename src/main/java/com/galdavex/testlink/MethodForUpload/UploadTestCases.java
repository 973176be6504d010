/*
 * Reads test cases from an Excel sheet, creates or updates them in TestLink over XML-RPC, and
 * writes each row's outcome back into the sheet. setFieldCellNumber must run first: it maps header
 * captions, through the config map, to column indexes and found-flags that both upload methods
 * read. createTestCasesWithCustomField makes a new test suite, appends TC ID, TC Parent ID and TC
 * Upload Status columns, and creates one test case per titled row. UpdateTestCaseWithCustomFields
 * rereads those columns to update or create rows marked "update" or "create". For each uploaded
 * row both methods then set custom fields, link the listed requirements and advance progress
 * counters held in static TestlinkSetup fields.
 */
package com.galdavex.testlink.MethodForUpload;

import br.eti.kinoshita.testlinkjavaapi.constants.ActionOnDuplicate;
import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionType;
import br.eti.kinoshita.testlinkjavaapi.constants.TestCaseStatus;
import br.eti.kinoshita.testlinkjavaapi.constants.TestImportance;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkMethods;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkResponseParams;
import br.eti.kinoshita.testlinkjavaapi.model.Requirement;
import br.eti.kinoshita.testlinkjavaapi.model.TestCase;
import br.eti.kinoshita.testlinkjavaapi.model.TestSuite;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import com.galdavex.testlink.Dataupaload.Field;
import com.galdavex.testlink.Dataupaload.TestlinkSetup;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.TLApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Per-instance state is the sheet's column layout found by setFieldCellNumber, plus field values
 * that the upload methods overwrite row by row.
 */
public class UploadTestCases {
	/**
	 * Every test case created by either upload method, in creation order; wherever it is read, the
	 * last element is the case just created for the current row.
	 */
	private List<TestCase> TC = new ArrayList<TestCase>();
	/**
	 * Column indexes in header row 0; each stays 0 until setFieldCellNumber finds its caption.
	 */
	private int TitleCellNo, ScenarioRefIdCellNo, KeywordsCellNo, SummaryCellNo, PreconditionCellNo, StatusCellNo,
			ImportanceCellNo,IDCellNo,UploadStatusCellNo,TSIdCellNo;
	/**
	 * Set by setFieldCellNumber; the upload methods read an optional field's cell only when its
	 * flag is true.
	 */
	private boolean titleColumnFound, scenarioLinkColumnFound,keywordsColumnFound,summaryColumnFound,preconditionsColumnFound,statusColumnFound,importanceColumnFound;
	/**
	 * Current row's text for the optional fields; each is assigned only when its column was found,
	 * so status or importance stays null when its column is absent, and that null picks the
	 * createTestCase branch.
	 */
	private String keywords,summary,preconditions,status,importance;
	private XSSFSheet xssfsheet;
	/**
	 * Keyed by header caption; each value says whether the column is a custom field and which
	 * TestLink field it maps to.
	 */
	private Map<String, Field> configExcelFile;
	/**
	 * Test project id passed to every TestLink call made here.
	 */
	private Integer TPId;
	private DropDownList dl;
	private TLApi tlapi ;
	/**
	 * Receives each published progress step; the counters themselves are static on TestlinkSetup,
	 * so every instance shares them.
	 */
	private TestlinkSetup tlstup;
	private String userName;
	/**
	 * Only stores its arguments; the sheet is not read until setFieldCellNumber is called.
	 */
	public UploadTestCases(XSSFSheet xssfsheet,Map<String, Field> configExcelFile,Integer TPId,TLApi tlapi,TestlinkSetup tlstup,String userName) {
		this.xssfsheet = xssfsheet;
		this.configExcelFile = configExcelFile;
		this.TPId = TPId;
		this.tlapi = tlapi;
		this.tlstup = tlstup;
		this.userName = userName;
	}

	/**
	 * Scans header row 0 left to right and records, for each non-custom column, which known
	 * TestLink field it carries; custom columns are skipped here and handled row by row by the
	 * upload methods. If two captions map to the same field, the later index wins. It throws if a
	 * header has no config entry, or if the title or scenario-link column is missing.
	 */
	public void setFieldCellNumber() {
		String value = null;
		for (int i = 0; i < xssfsheet.getRow(0).getPhysicalNumberOfCells(); i++) {
			value = xssfsheet.getRow(0).getCell(i).toString();
			try {
				// A caption absent from the config makes get return null, so this call throws
				// NullPointerException and the catch below turns it into a message naming the
				// caption.
				if (!configExcelFile.get(value).isCustomColumn()) {
					if (configExcelFile.get(value).getTestlinkFieldName().equals("Test Case Title")) {
						TitleCellNo = i;
						titleColumnFound = true;
					} else if (configExcelFile.get(value).getTestlinkFieldName().equals("Scenario Link")) {
						ScenarioRefIdCellNo = i;
						scenarioLinkColumnFound = true;
					} else if (configExcelFile.get(value).getTestlinkFieldName().equals("Keywords")) {
						KeywordsCellNo = i;
						keywordsColumnFound = true;
					}else if (configExcelFile.get(value).getTestlinkFieldName().equals("Summary")) {
						SummaryCellNo = i;
						summaryColumnFound = true;
					}else if (configExcelFile.get(value).getTestlinkFieldName().equals("Preconditions")) {
						PreconditionCellNo = i;
						preconditionsColumnFound = true;
					}else if (configExcelFile.get(value).getTestlinkFieldName().equals("Status")) {
						StatusCellNo = i;
						statusColumnFound = true;
					}else if (configExcelFile.get(value).getTestlinkFieldName().equals("Importance")) {
						ImportanceCellNo = i;
						importanceColumnFound = true;
					}
					else if (value.equals("TC ID")) {
						IDCellNo = i;
					}
					else if (value.equals("TC Upload Status")) {
						UploadStatusCellNo = i;
					}
					else if (value.equals("TC Parent ID")) {
						TSIdCellNo = i;
					}
				}
			}catch(NullPointerException e) {
				// Any NullPointerException inside the try ends up here, so the message always
				// names the current caption as the cause.
				throw new TestLinkAPIException("\""+value+"\" not found in ConfigExcelFile. \n NOTE:- PLEASE MAKE SURE THAT ALL COLUMNS OF EXCEL FILES "
						+ "SHOULD BE PRESENT IN CONFIG EXCEL FILE.");
			}
		}
		// Both upload methods read the title and scenario cells on every row without checking a
		// flag, so these two columns are mandatory.
		if (titleColumnFound != true) {
			throw new TestLinkAPIException(
					"Title should be linked with \"Test Case Title\" in Testlink and Custom Field Marked as FALSE");
		}
		if (scenarioLinkColumnFound != true) {
			throw new TestLinkAPIException(
					"Scenario Ref ID should be linked with \\\"Scenario Link\\\" in Testlink and Custom Field Marked as FALSE");
		}
	}

	/**
	 * Creates a suite named TSuiteName in project TPId, then one test case per row with a
	 * non-empty title. It writes the case id, the suite id and a status into three columns
	 * appended to the sheet. Rows are handled in order, so a duplicate title, an unknown custom
	 * field or a status or importance text that does not parse throws partway through. Rows before
	 * that point are already uploaded and marked.
	 */
	public void createTestCasesWithCustomField(String TSuiteName,Map<String, Requirement> reqMap) throws TestLinkAPIException {
		TestSuite TS = tlapi.createTestSuite(TPId, TSuiteName, "Details of " + TSuiteName, null, null, true,
				ActionOnDuplicate.BLOCK);
		// Each createCell appends at the current cell count, which the previous append has just
		// raised, so the three captions land in consecutive columns; for example, with 5
		// contiguous header cells they go to 5, 6 and 7.
		xssfsheet.getRow(0).createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()).setCellValue("TC ID");
		xssfsheet.getRow(0).createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()).setCellValue("TC Parent ID");
		xssfsheet.getRow(0).createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()).setCellValue("TC Upload Status");
		// flag is the number of appended columns: header count minus 3 is the TC ID column, plus 1
		// is the parent-id column and plus 2 is the upload-status column. With 8 header cells
		// these are 5, 6 and 7.
		int flag=3;
		dl = new DropDownList(xssfsheet);
		List<Requirement> assignRequirement = new ArrayList<Requirement>();
		Map<String, Object> response = null;
		StringTokenizer tokensOfAssignRequirementId = null;
		String assignRequirementId = null;
//================================================Create DropDown and entering TS ID for all test cases==========================================//
		for(int j=1;j<xssfsheet.getPhysicalNumberOfRows();j++) {
			xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+1).setCellValue(TS.getId());
			xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+2).setCellValue("create");
			
		}
		// The second pass performs the uploads; rows with an empty title are only marked.
		for (int j = 1; j < xssfsheet.getPhysicalNumberOfRows(); j++) {
			// A row with no title cell at all throws NullPointerException here, while a blank
			// title cell takes the else branch below.
			if(!xssfsheet.getRow(j).getCell(TitleCellNo).toString().isEmpty()) {
			// Each found column overwrites the shared field for this row; a field whose column is
			// absent stays null and reaches createTestCase as null.
			if (keywordsColumnFound == true) {
				keywords = xssfsheet.getRow(j).getCell(KeywordsCellNo).toString();
			}
			if (summaryColumnFound == true) {
				summary = xssfsheet.getRow(j).getCell(SummaryCellNo).toString();
			}
			if (preconditionsColumnFound == true) {
				preconditions = xssfsheet.getRow(j).getCell(PreconditionCellNo).toString();
			}
			if (statusColumnFound == true) {
				status = xssfsheet.getRow(j).getCell(StatusCellNo).toString();
			}
			if (importanceColumnFound == true) {
				importance = xssfsheet.getRow(j).getCell(ImportanceCellNo).toString();
			}
			// The branches differ only in how status and importance are passed. Non-empty text is
			// upper-cased and converted with valueOf, so it must match an enum constant name,
			// ignoring case, or IllegalArgumentException is thrown. Empty text or a missing column
			// passes null. Every call uses manual execution type and ActionOnDuplicate.BLOCK.
			if((status!=null) && (importance!=null)) {
				if(!((status).isEmpty())&&!((importance).isEmpty())) {
				TC.add(tlapi.createTestCase(
						xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
						TS.getId(), 
						TPId, 
						userName,
							summary, 
							null, 
							preconditions, 
							TestCaseStatus.valueOf(status.toUpperCase()),
							TestImportance.valueOf(importance.toUpperCase()), 
							ExecutionType.MANUAL, 
							null,
							null, 
							true, 
							ActionOnDuplicate.BLOCK, 
							keywords
						));
			}
			else if((status).isEmpty()&&!((importance).isEmpty())) {
				TC.add(tlapi.createTestCase(
						xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
						TS.getId(), 
						TPId, 
						userName,
							summary, 
							null, 
							preconditions, 
							null,
							TestImportance.valueOf(importance.toUpperCase()), 
							ExecutionType.MANUAL, 
							null,
							null, 
							true, 
							ActionOnDuplicate.BLOCK, 
							keywords
						));
			}
			else if(!((status).isEmpty())&&(importance).isEmpty()) {
				TC.add(tlapi.createTestCase(
						xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
						TS.getId(), 
						TPId, 
						userName,
							summary, 
							null, 
							preconditions, 
							TestCaseStatus.valueOf(status.toUpperCase()),
							null, 
							ExecutionType.MANUAL, 
							null,
							null, 
							true, 
							ActionOnDuplicate.BLOCK, 
							keywords
						));
			}
			else {
				TC.add(tlapi.createTestCase(
						xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
						TS.getId(), 
						TPId, 
						userName,
							summary, 
							null, 
							preconditions, 
							null,
							null, 
							ExecutionType.MANUAL, 
							null,
							null, 
							true, 
							ActionOnDuplicate.BLOCK, 
							keywords
						));
			}
			}
			else if((status==null) && (importance!=null)) {
				// There is no Status column, so only the importance text decides the call.
				if((!(importance).isEmpty())) {
					TC.add(tlapi.createTestCase(
							xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
							TS.getId(), 
							TPId, 
							userName,
								summary, 
								null, 
								preconditions, 
								null,
								TestImportance.valueOf(importance.toUpperCase()), 
								ExecutionType.MANUAL, 
								null,
								null, 
								true, 
								ActionOnDuplicate.BLOCK, 
								keywords
							));
				}else {
					TC.add(tlapi.createTestCase(
							xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
							TS.getId(), 
							TPId, 
							userName,
								summary, 
								null, 
								preconditions, 
								null,
								null, 
								ExecutionType.MANUAL, 
								null,
								null, 
								true, 
								ActionOnDuplicate.BLOCK, 
								keywords
							));
				}
			}
			else if((status!=null) && (importance==null)) {
				// There is no Importance column, so only the status text decides the call.
				if((!(status).isEmpty())) {
					TC.add(tlapi.createTestCase(
							xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
							TS.getId(), 
							TPId, 
							userName,
								summary, 
								null, 
								preconditions, 
								TestCaseStatus.valueOf(status.toUpperCase()),
								null, 
								ExecutionType.MANUAL, 
								null,
								null, 
								true, 
								ActionOnDuplicate.BLOCK, 
								keywords
							));
				}else {
					TC.add(tlapi.createTestCase(
							xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
							TS.getId(), 
							TPId, 
							userName,
								summary, 
								null, 
								preconditions, 
								null,
								null, 
								ExecutionType.MANUAL, 
								null,
								null, 
								true, 
								ActionOnDuplicate.BLOCK, 
								keywords
							));
				}
			}
			else {
				// Neither column was found, so both values go as null.
				TC.add(tlapi.createTestCase(
						xssfsheet.getRow(j).getCell(TitleCellNo).toString(), 
						TS.getId(), 
						TPId, 
						userName,
							summary, 
							null, 
							preconditions, 
							null,
							null, 
							ExecutionType.MANUAL, 
							null,
							null, 
							true, 
							ActionOnDuplicate.BLOCK, 
							keywords
						));
			}
//================================================Checking duplicate TCTitle & Update TC ID to excel Sheet =================================//
			if (TC.get(TC.size() - 1).getId() == -1) {
				// createTestCase returning id -1 is treated as a rejected duplicate title and
				// aborts the rest of the sheet.
				throw new TestLinkAPIException(
						"Duplicated TC Title " + "\"" + TC.get(TC.size() - 1).getName() + "\" not allowed");
			}
			// Writes the new id under the appended TC ID caption, at header count minus flag.
			xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)).setCellValue(TC.get(TC.size() - 1).getId());
			// The bound is this row's cell count minus the three appended cells, so only the
			// original columns are visited, and each of their captions needs a config entry. Empty
			// custom cells are sent as "NA" rather than skipped. The created case's id and version
			// select which version receives the value.
			for (int j2 = 0; j2 < (xssfsheet.getRow(j).getPhysicalNumberOfCells()-flag); j2++) {
				if (configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).isCustomColumn()) {
					if(!xssfsheet.getRow(j).getCell(j2).toString().isEmpty()) {
						response = tlapi.updateTestCaseCustomFieldDesignValue(TC.get(TC.size() - 1).getId(),
								TC.get(TC.size() - 1).getVersion(), TPId,
								configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(),
								xssfsheet.getRow(j).getCell(j2).toString());
					}
					else {
						response = tlapi.updateTestCaseCustomFieldDesignValue(TC.get(TC.size() - 1).getId(),
								TC.get(TC.size() - 1).getVersion(), TPId,
								configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(),
								"NA");

					}
					// A reply whose "status" entry equals "failed" is reported as a custom field
					// that TestLink does not know, and stops the upload.
					if (response.get("status").equals("failed")) {
						throw new TestLinkAPIException("Custom Field \""
								+ configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName()
								+ "\" is not found on TestLink.");
					}
				}
			}
			dl.SetDropDownListOne(j,(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+2);
			// The status becomes "Ok" once the case and its custom fields are stored; requirement
			// problems below only append to it.
			xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+2).setCellValue("Ok");
			// The scenario cell holds comma-separated requirement ids; each one is trimmed and
			// looked up in reqMap.
			tokensOfAssignRequirementId=new StringTokenizer(xssfsheet.getRow(j).getCell(ScenarioRefIdCellNo).toString(),",");
//=============================================Assign requirement to Test Case=============================================================//					
			while(tokensOfAssignRequirementId.hasMoreTokens()) {
				assignRequirementId = tokensOfAssignRequirementId.nextToken().trim();
				// assignRequirement grows within a row, so each call sends every requirement
				// matched so far for this case; for "R1, R2" the calls send [R1] and then [R1,
				// R2]. The list is cleared after the row.
				if(reqMap.containsKey(assignRequirementId)) {
				assignRequirement.add(reqMap.get(assignRequirementId));
				tlapi.assignRequirements(TC.get(TC.size() - 1).getId(), TPId, assignRequirement);
				}
				else {
					// An id missing from reqMap appends a note to the status cell, so "Ok" becomes
					// "Ok (R7 is not created)"; the test case itself stays created.
					xssfsheet.getRow(j).getCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+2).setCellValue(xssfsheet.getRow(j).getCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+2).toString()+" ("+assignRequirementId+" is not created"+")");
				}
			}assignRequirement.clear();
		}else {
			// An untitled row gets no test case, so its TC ID cell stays empty; the suite id is
			// written again and the status reads "Title is empty".
			xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+1).setCellValue(TS.getId());
			
			dl.SetDropDownListTwo(j,(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+2);
			xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)+2).setCellValue("Title is empty");
		}
		//**********PROGRESS BAR CODE**********
		TestlinkSetup.setCount(TestlinkSetup.getCount()+1);
		// The counter advances once per data row. With more than 100 records, one bar step is
		// published each time count reaches pgbrInc, and the step size is then recomputed from the
		// rows left. With 100 or fewer records, every row publishes one step.
		if(TestlinkSetup.getCount()==TestlinkSetup.getPgbrInc() && TestlinkSetup.gettotalRecord()>100) {
			tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
			TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
			TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-TestlinkSetup.getCount());
			// At 100 steps the divisor would be zero, so the step size is left as it is.
			if(TestlinkSetup.getProgressBarCount()!=100) {
			// Integer division spreads the remaining rows over the steps left; for example, 248
			// remaining rows with progress at 1 gives 248/99 = 2 rows per step.
			TestlinkSetup.setPgbrInc(TestlinkSetup.getRemaingRecord()/(100-TestlinkSetup.getProgressBarCount()));
			}
			// Count restarts for the next step.
			TestlinkSetup.setCount(0);
		}
		else if(TestlinkSetup.gettotalRecord()<=100) {
			// With 100 or fewer records there is one step per row, so remaining drops by exactly
			// 1.
			tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
			TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
			TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-1);
		}
		}
	}

	/**
	 * Walks every data row and acts on its upload-status cell. "update" rewrites the existing case
	 * whose numeric id sits in the TC ID column. "create" makes a new case in the suite given by
	 * the TC Parent ID column. Any other text leaves the row untouched. It relies on
	 * setFieldCellNumber having found the TC ID, TC Parent ID and TC Upload Status captions, since
	 * those indexes otherwise stay 0.
	 */
	public void UpdateTestCaseWithCustomFields(Map<String, Requirement> reqMap) {
		List<Requirement> assignRequirement = new ArrayList<Requirement>();
		StringTokenizer tokensOfAssignRequirementId = null;
		Map<String, Object> res = null;
		String assignRequirementId = null;
		Map<String, Object> responsemap=null;
		dl = new DropDownList(xssfsheet);
		for (int i = 1; i < xssfsheet.getPhysicalNumberOfRows(); i++) {
			// The match is exact, so a status carrying an appended note such as "Ok (R7 is not
			// created)" matches neither branch.
			if(xssfsheet.getRow(i).getCell(UploadStatusCellNo).toString().equals("update")) {
				if (keywordsColumnFound == true) {
					keywords = xssfsheet.getRow(i).getCell(KeywordsCellNo).toString();
				}
				if (summaryColumnFound == true) {
					summary = xssfsheet.getRow(i).getCell(SummaryCellNo).toString();
				}
				if (preconditionsColumnFound == true) {
					preconditions = xssfsheet.getRow(i).getCell(PreconditionCellNo).toString();
				}
				if (statusColumnFound == true) {
					status = xssfsheet.getRow(i).getCell(StatusCellNo).toString();
				}
				if (importanceColumnFound == true) {
					importance = xssfsheet.getRow(i).getCell(ImportanceCellNo).toString();
				}
				// The id cell is read as a number and truncated to int; POI throws if that cell
				// holds text. Only the id is passed to getTestCase, and the other lookup arguments
				// are null.
				TestCase Tc=tlapi.getTestCase((int) xssfsheet.getRow(i).getCell(IDCellNo).getNumericCellValue(), null, null);
				tokensOfAssignRequirementId=new StringTokenizer(xssfsheet.getRow(i).getCell(ScenarioRefIdCellNo).toString(),",");
				//===================================================================Updating ===================================================================================//
				Tc.setName(xssfsheet.getRow(i).getCell(TitleCellNo).toString());
				// The sheet values overwrite the fetched case, so Util.getTestCaseMap below builds
				// the request from them.
				Tc.setTestProjectId(TPId);
				Tc.setAuthorLogin(userName);
				Tc.setSummary(summary);
				Tc.setPreconditions(preconditions);
				// Empty or absent status and importance keep the fetched values instead of
				// clearing them.
				if ((status != null) && (!status.isEmpty())) {
					Tc.setTestCaseStatus(TestCaseStatus.valueOf(xssfsheet.getRow(i).getCell(StatusCellNo).toString().toUpperCase()));
				}
				if ((importance != null) && (!importance.isEmpty())) {
					Tc.setTestImportance(TestImportance.valueOf(importance.toUpperCase()));
				}
				// The request starts from the case's own fields, then adds the id, the author
				// login and the keyword text under their TestLinkParams keys.
				Map<String, Object> executionData = Util.getTestCaseMap(Tc);
				executionData.put(TestLinkParams.TEST_CASE_ID.toString(), Tc.getId());
				executionData.put(TestLinkParams.USER.toString(), Tc.getAuthorLogin());
				executionData.put(TestLinkParams.KEYWORDS.toString(), keywords);
				try {
					// The reply arrives either as a map or as an array whose first element is the
					// map; both shapes are read the same way below.
					Object response = tlapi.executeXmlRpcCall(TestLinkMethods.UPDATE_TEST_CASE.toString(),
							executionData);
					if (response instanceof Map) {
						responsemap = (Map<String, Object>) response;
					} else if (response instanceof Object[]) {
						responsemap = (Map<String, Object>) ((Object[]) response)[0];
					}
					// Storing the returned version matters, because the custom-field calls below
					// write to Tc.getVersion().
					Tc.setVersion(Util.getInteger(responsemap, TestLinkResponseParams.VERSION.toString()));
				} catch (XmlRpcException xmlexc) {
					// XML-RPC failures are rethrown as TestLinkAPIException, with the original
					// exception as the cause.
					throw new TestLinkAPIException("Update TestCase: " + xmlexc.getMessage(), xmlexc);
				}
				// This loop covers every cell of the row, including the TC ID, parent and status
				// columns. Those captions are therefore looked up too, and they are sent as custom
				// fields only if their config entry is marked custom.
				for(int i2 = 0;i2 < xssfsheet.getRow(i).getPhysicalNumberOfCells();i2++ ) {
					if (configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).isCustomColumn()) {
						if(!xssfsheet.getRow(i).getCell(i2).toString().isEmpty()) {
							
							res = tlapi.updateTestCaseCustomFieldDesignValue(Tc.getId(),
									Tc.getVersion(), TPId,
									configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).getTestlinkFieldName(),
									xssfsheet.getRow(i).getCell(i2).toString());
						}
						else {
							res = tlapi.updateTestCaseCustomFieldDesignValue(Tc.getId(),
									Tc.getVersion(), TPId,
									configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).getTestlinkFieldName(),
									"NA");
						}
						if (res.get("status").equals("failed")) {
							throw new TestLinkAPIException("Custom Field \""
									+ configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).getTestlinkFieldName()
									+ "\" is not found on TestLink.");
						}
					}
				}
				dl.SetDropDownListOne(i, UploadStatusCellNo);
				// The status cell is rewritten in place at UploadStatusCellNo, not appended as in
				// createTestCasesWithCustomField.
				xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("Ok");
				// Requirements are linked the same way as in createTestCasesWithCustomField, with
				// the list growing per token and cleared after the row.
				tokensOfAssignRequirementId=new StringTokenizer(xssfsheet.getRow(i).getCell(ScenarioRefIdCellNo).toString(),",");
				while(tokensOfAssignRequirementId.hasMoreTokens()) {
					assignRequirementId = tokensOfAssignRequirementId.nextToken().trim();
					if(reqMap.containsKey(assignRequirementId)) {
						assignRequirement.add(reqMap.get(assignRequirementId));
						tlapi.assignRequirements(Tc.getId(), TPId, assignRequirement);
						}
						else {
							xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue(xssfsheet.getRow(i).getCell(UploadStatusCellNo).toString()+" ("+assignRequirementId+" is not created"+")");
						}
				}assignRequirement.clear();
			}else if(xssfsheet.getRow(i).getCell(UploadStatusCellNo).toString().equals("create")) {
				// A "create" row with an empty title is only marked and gets no case.
				if(!xssfsheet.getRow(i).getCell(TitleCellNo).toString().isEmpty()) {
					if (keywordsColumnFound == true) {
						keywords = xssfsheet.getRow(i).getCell(KeywordsCellNo).toString();
					}
					if (summaryColumnFound == true) {
						summary = xssfsheet.getRow(i).getCell(SummaryCellNo).toString();
					}
					if (preconditionsColumnFound == true) {
						preconditions = xssfsheet.getRow(i).getCell(PreconditionCellNo).toString();
					}
					if (statusColumnFound == true) {
						status = xssfsheet.getRow(i).getCell(StatusCellNo).toString();
					}
					if (importanceColumnFound == true) {
						importance = xssfsheet.getRow(i).getCell(ImportanceCellNo).toString();
					}
					// The target suite comes from the row's own TC Parent ID cell, which is read
					// as a number, so new rows join the suite the sheet already records.
					int testSuiteId = (int) xssfsheet.getRow(i).getCell(TSIdCellNo).getNumericCellValue();
					// Uses the same status and importance branching as
					// createTestCasesWithCustomField.
					if((status!=null) && (importance!=null)) {
						if(!((status).isEmpty())&&!((importance).isEmpty())) {
						TC.add(tlapi.createTestCase(
								xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
								testSuiteId, 
								TPId, 
								userName,
									summary, 
									null, 
									preconditions, 
									TestCaseStatus.valueOf(status.toUpperCase()),
									TestImportance.valueOf(importance.toUpperCase()), 
									ExecutionType.MANUAL, 
									null,
									null, 
									true, 
									ActionOnDuplicate.BLOCK, 
									keywords
								));
					}
					else if((status).isEmpty()&&!((importance).isEmpty())) {
						TC.add(tlapi.createTestCase(
								xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
								testSuiteId, 
								TPId, 
								userName,
									summary, 
									null, 
									preconditions, 
									null,
									TestImportance.valueOf(importance.toUpperCase()), 
									ExecutionType.MANUAL, 
									null,
									null, 
									true, 
									ActionOnDuplicate.BLOCK, 
									keywords
								));
					}
					else if(!((status).isEmpty())&&(importance).isEmpty()) {
						TC.add(tlapi.createTestCase(
								xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
								testSuiteId, 
								TPId, 
								userName,
									summary, 
									null, 
									preconditions, 
									TestCaseStatus.valueOf(status.toUpperCase()),
									null, 
									ExecutionType.MANUAL, 
									null,
									null, 
									true, 
									ActionOnDuplicate.BLOCK, 
									keywords
								));
					}
					else {
						TC.add(tlapi.createTestCase(
								xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
								testSuiteId, 
								TPId, 
								userName,
									summary, 
									null, 
									preconditions, 
									null,
									null, 
									ExecutionType.MANUAL, 
									null,
									null, 
									true, 
									ActionOnDuplicate.BLOCK, 
									keywords
								));
					}
					}
					else if((status==null) && (importance!=null)) {
						if((!(importance).isEmpty())) {
							TC.add(tlapi.createTestCase(
									xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
									testSuiteId, 
									TPId, 
									userName,
										summary, 
										null, 
										preconditions, 
										null,
										TestImportance.valueOf(importance.toUpperCase()), 
										ExecutionType.MANUAL, 
										null,
										null, 
										true, 
										ActionOnDuplicate.BLOCK, 
										keywords
									));
						}else {
							TC.add(tlapi.createTestCase(
									xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
									testSuiteId, 
									TPId, 
									userName,
										summary, 
										null, 
										preconditions, 
										null,
										null, 
										ExecutionType.MANUAL, 
										null,
										null, 
										true, 
										ActionOnDuplicate.BLOCK, 
										keywords
									));
						}
					}
					else if((status!=null) && (importance==null)) {
						if((!(status).isEmpty())) {
							TC.add(tlapi.createTestCase(
									xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
									testSuiteId, 
									TPId, 
									userName,
										summary, 
										null, 
										preconditions, 
										TestCaseStatus.valueOf(status.toUpperCase()),
										null, 
										ExecutionType.MANUAL, 
										null,
										null, 
										true, 
										ActionOnDuplicate.BLOCK, 
										keywords
									));
						}else {
							TC.add(tlapi.createTestCase(
									xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
									testSuiteId, 
									TPId, 
									userName,
										summary, 
										null, 
										preconditions, 
										null,
										null, 
										ExecutionType.MANUAL, 
										null,
										null, 
										true, 
										ActionOnDuplicate.BLOCK, 
										keywords
									));
						}
					}
					else {
						TC.add(tlapi.createTestCase(
								xssfsheet.getRow(i).getCell(TitleCellNo).toString(), 
								testSuiteId, 
								TPId, 
								userName,
									summary, 
									null, 
									preconditions, 
									null,
									null, 
									ExecutionType.MANUAL, 
									null,
									null, 
									true, 
									ActionOnDuplicate.BLOCK, 
									keywords
								));
					}
		//================================================Checking duplicate TCTitle & Update TC ID to excel Sheet =================================//
					if (TC.get(TC.size() - 1).getId() == -1) {
						// An id of -1 is treated as a rejected duplicate title and stops the
						// remaining rows.
						throw new TestLinkAPIException(
								"Duplicated TC Title " + "\"" + TC.get(TC.size() - 1).getName() + "\" not allowed");
					}
					// createCell replaces any cell already at IDCellNo, so the new id overwrites
					// whatever the row held there.
					xssfsheet.getRow(i).createCell(IDCellNo).setCellValue(TC.get(TC.size() - 1).getId());
					// Custom fields are written to the just-created case's id and version; empty
					// cells are sent as "NA", and a "failed" status throws.
					for (int i2 = 0; i2 < xssfsheet.getRow(i).getPhysicalNumberOfCells(); i2++) {
						if (configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).isCustomColumn()) {
							if(!xssfsheet.getRow(i).getCell(i2).toString().isEmpty()) {
								res = tlapi.updateTestCaseCustomFieldDesignValue(TC.get(TC.size() - 1).getId(),
										TC.get(TC.size() - 1).getVersion(), TPId,
										configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).getTestlinkFieldName(),
										xssfsheet.getRow(i).getCell(i2).toString());
							}
							else {
								res = tlapi.updateTestCaseCustomFieldDesignValue(TC.get(TC.size() - 1).getId(),
										TC.get(TC.size() - 1).getVersion(), TPId,
										configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).getTestlinkFieldName(),
										"NA");

							}
							if (res.get("status").equals("failed")) {
								throw new TestLinkAPIException("Custom Field \""
										+ configExcelFile.get(xssfsheet.getRow(0).getCell(i2).toString()).getTestlinkFieldName()
										+ "\" is not found on TestLink.");
							}
						}
					}
					dl.SetDropDownListOne(i, UploadStatusCellNo);
					// "Ok" replaces "create"; later requirement misses append notes to it.
					xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("Ok");
					tokensOfAssignRequirementId=new StringTokenizer(xssfsheet.getRow(i).getCell(ScenarioRefIdCellNo).toString(),",");
		//=============================================Assign requirement to Test Case=============================================================//					
					while(tokensOfAssignRequirementId.hasMoreTokens()) {
						assignRequirementId = tokensOfAssignRequirementId.nextToken().trim();
						if(reqMap.containsKey(assignRequirementId)) {
						assignRequirement.add(reqMap.get(assignRequirementId));
						tlapi.assignRequirements(TC.get(TC.size() - 1).getId(), TPId, assignRequirement);
						}
						else {
							xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue(xssfsheet.getRow(i).getCell(UploadStatusCellNo).toString()+" ("+assignRequirementId+" is not created"+")");
						}
					}assignRequirement.clear();
				}else {

					// The row keeps no id and is labelled "Title is empty" instead of "create".
					dl.SetDropDownListTwo(i, UploadStatusCellNo);
					xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("Title is empty");
				}
			}
			//**********PROGRESS BAR CODE**********//
			TestlinkSetup.setCount(TestlinkSetup.getCount()+1);
			// Every data row counts here, including rows skipped because their status is neither
			// "update" nor "create", so the bar still reaches its end.
			if(TestlinkSetup.getCount()==TestlinkSetup.getPgbrInc() && TestlinkSetup.gettotalRecord()>100) {
				tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-TestlinkSetup.getCount());
				if(TestlinkSetup.getProgressBarCount()!=100) {
				TestlinkSetup.setPgbrInc(TestlinkSetup.getRemaingRecord()/(100-TestlinkSetup.getProgressBarCount()));
				}
				TestlinkSetup.setCount(0);
			}
			else if(TestlinkSetup.gettotalRecord()<=100) {
				tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-1);
			}
		}
		}
	/**
	 * Column index of the "TC Upload Status" caption as found by setFieldCellNumber; it is 0 if
	 * that caption was never matched.
	 */
	public int getUploadStatusCellNo() {
		return UploadStatusCellNo;
	}
	
	
}
