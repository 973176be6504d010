/*
 * Turns the rows of one Excel sheet into TestLink requirements and writes the outcome of each row
 * back into the sheet. setFieldCellNumber must run first: it reads header row 0, maps each header
 * through the config map to a TestLink field, and stores the column indexes that both upload
 * methods use, which stay 0 until then. createRequirementsWithCustomFields handles a first upload
 * and appends ID and status columns. updateRequirementsWithCustomFields re-reads those columns and
 * acts on each row according to its "update" or "create" status text. Both methods fill the shared
 * requirements map, keyed by document ID, and advance the static progress counters in
 * TestlinkSetup after every row.
 */
package com.galdavex.testlink.MethodForUpload;

import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;

import com.galdavex.testlink.Dataupaload.Field;
import com.galdavex.testlink.Dataupaload.TestlinkSetup;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.TLApi;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.Action;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementStatus;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementType;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.Requirement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Holds one sheet's column layout and upload state. The column indexes, found flags and
 * accumulated collections live in fields and are never reset, so each instance serves one sheet.
 */
public class UploadScenario {
	/**
	 * Requirements returned by TLApi for rows created in either method. Right after each add, the
	 * code reads the last element to get the ID just assigned.
	 */
	private List<Requirement> requirement = new ArrayList<Requirement>();
	/**
	 * Result map shared by both upload methods and keyed by requirement document ID. A later row
	 * with the same document ID replaces the earlier entry, as HashMap.put does.
	 */
	private Map<String, br.eti.kinoshita.testlinkjavaapi.model.Requirement> requirements = new HashMap<String, br.eti.kinoshita.testlinkjavaapi.model.Requirement>();
	/**
	 * Zero-based column indexes filled by setFieldCellNumber. A column that is not found keeps the
	 * default 0, so the found flags, not these values, tell whether a column exists.
	 */
	private int ParentDocIdCellNo;
	private int ScenarioDocIdCellNo;
	private int ScenarioTitleCellNo;
	private int ScopeCellNo;
	private int TypeCellNo;
	private int StatusCellNo;
	/**
	 * Set only when the header text itself is "Sce ID" or "Scenario Upload Status". These columns
	 * exist only in a sheet that already went through createRequirementsWithCustomFields, and the
	 * update method reads and writes them directly.
	 */
	private int IdCellNo;
	private int UploadStatusCellNo;
	/**
	 * Latest values read from the optional Scope, Type and Status columns. They are assigned only
	 * when the matching column was found. So null means the column is absent, while an empty
	 * string means a blank cell, and the upload branches rely on that difference.
	 */
	private String scope, type, status;
	/**
	 * The first three flags are checked at the end of setFieldCellNumber. The scope, type and
	 * status flags only guard the reads of the optional cells.
	 */
	private boolean parentColumnFound, docIdColumnFound, titleColumnFound, scopeColumnFound, typeColumnFound, statusColumnFound;
	private XSSFSheet xssfsheet;
	/**
	 * Maps each header text of row 0 to its Field entry, which tells whether the column is a
	 * custom field and which TestLink field name it carries. Every lookup in this class expects
	 * the header to be present.
	 */
	private Map<String, Field> configExcelFile;
	private TLApi tlapi;
	/**
	 * Passed to every TLApi call in both methods.
	 */
	private Integer TPId;
	/**
	 * Created anew at the start of each upload method for the current sheet. It puts a drop-down
	 * on the status cell of every row whose status this class writes.
	 */
	private DropDownList dl;
	/**
	 * Sheet name used in the failure text written when a row's parent document ID is not a key of
	 * ParentMap.
	 */
	private String sheet;
	private TestlinkSetup tlstup;
	private String userName;
	/**
	 * Only stores its arguments; no cell is read until setFieldCellNumber is called.
	 */
	public UploadScenario(XSSFSheet xssfsheet, Map<String, Field> configExcelFile, TLApi tlapi, Integer TPId, String sheet, TestlinkSetup tlstup, String userName) {
		this.xssfsheet=xssfsheet;
		this.configExcelFile=configExcelFile;
		this.tlapi=tlapi;
		this.TPId=TPId;
		this.sheet=sheet;
		this.tlstup=tlstup;
		this.userName=userName;
	}
	
	/**
	 * Scans header row 0 and records, for each non-custom column, which TestLink field it holds. A
	 * header missing from configExcelFile makes get return null, and the resulting
	 * NullPointerException is turned into a TestLinkAPIException that names that header. Custom
	 * columns are skipped here and looked up again per row by the upload methods. Parent Doc ID,
	 * Document ID and Title are required; Scope, Type and Status are optional.
	 */
	public void setFieldCellNumber() throws TestLinkAPIException {
		String value=null;
		// getPhysicalNumberOfCells counts only cells that exist, so the loop expects header cells
		// to be contiguous from column 0. For example, 5 header cells are read at indexes 0 to 4.
		for(int i=0; i<xssfsheet.getRow(0).getPhysicalNumberOfCells(); i++) {
			value=xssfsheet.getRow(0).getCell(i).toString();
			/* Map the Column based on the config excel file */
			try {
				if(!configExcelFile.get(value).isCustomColumn()) {
					if(configExcelFile.get(value).getTestlinkFieldName().equals("Parent Doc ID")) {
						ParentDocIdCellNo=i;
						parentColumnFound=true;
					}else if(configExcelFile.get(value).getTestlinkFieldName().equals("Document ID")) {
						ScenarioDocIdCellNo=i;
						docIdColumnFound=true;
					}else if(configExcelFile.get(value).getTestlinkFieldName().equals("Title")) {
						ScenarioTitleCellNo=i;
						titleColumnFound=true;
					}else if(configExcelFile.get(value).getTestlinkFieldName().equals("Scope")) {
						ScopeCellNo=i;
						scopeColumnFound=true;
					}else if(configExcelFile.get(value).getTestlinkFieldName().equals("Type")) {
						TypeCellNo=i;
						typeColumnFound=true;
					}else if(configExcelFile.get(value).getTestlinkFieldName().equals("Status")) {
						StatusCellNo=i;
						statusColumnFound=true;
					}else if(value.equals("Sce ID")) {
						IdCellNo=i;
					}else if(value.equals("Scenario Upload Status")) {
						UploadStatusCellNo=i;
					}
				}
			}catch(NullPointerException e) {
				// Also reached if a non-custom entry has a null TestLink field name, because
				// equals is then called on null.
				throw new TestLinkAPIException("\""+value+"\" not found in ConfigExcelFile. \n NOTE:- PLEASE MAKE SURE THAT ALL COLUMNS OF EXCEL FILES SHOULD BE PRESENT IN \nCONFIG EXCEL FILE WITH SAME VALUE.");
			}		
		}
		// Checked only after the whole header row is scanned. When several are missing, the first
		// one in this order is the one reported.
		if(!parentColumnFound)
			throw new TestLinkAPIException("(Scenario) Please Map the \"Parent ID\" in Config Excel File");
		if(!docIdColumnFound)
			throw new TestLinkAPIException("(Scenario) Please Map the \"Document ID\" in Config Excel File");
		if(!titleColumnFound)
			throw new TestLinkAPIException("(Scenario) Please Map the \"Title\" in Config Excel File");
	}
	
	
	/**
	 * First upload of a sheet. Appends the "Sce ID" and "Scenario Upload Status" headers. For
	 * every data row whose parent document ID is a key of ParentMap and whose document ID and
	 * title are filled, it creates the requirement, writes its new ID, sets every custom field and
	 * records it in the requirements map. Other rows get a reason in the status column. Every row
	 * also advances the progress counters.
	 */
	public Map<String, br.eti.kinoshita.testlinkjavaapi.model.Requirement> createRequirementsWithCustomFields(Map<String, Integer> ParentMap) throws TestLinkAPIException {
		// The second createCell reads the cell count again after the first append, so with 5
		// header cells the two new headers land at indexes 5 and 6.
		xssfsheet.getRow(0).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())).setCellValue("Sce ID");
		xssfsheet.getRow(0).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())).setCellValue("Scenario Upload Status");
		// flag is the number of appended columns. With header count H after the appends, the ID
		// column is H-flag and the status column is H-flag+1. For H=7 that is 5 and 6, matching
		// the headers just written.
		int flag=2;
		Map<String, Object> response = null;
		dl=new DropDownList(xssfsheet);
		// Pre-fills every data row's status cell with "create" before any upload. Every branch
		// below overwrites it, so rows the loop never reaches, because an exception stopped it,
		// keep "create". The update method treats those rows as still to be created.
		for(int j=1; j<xssfsheet.getPhysicalNumberOfRows(); j++) {
			xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())-flag+1).setCellValue("create");
		}
		for(int j=1; j<xssfsheet.getPhysicalNumberOfRows(); j++) {
			// ParentMap maps a parent document ID, taken from the cell's text, to the numeric
			// parent ID passed to TLApi. A row whose parent is not a key is never uploaded.
			if(ParentMap.containsKey(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString())) {
				if(!xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString().isEmpty() && !xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString().isEmpty()) {
					/* If Elements are available than save into the variable */
					if(scopeColumnFound) 	scope=xssfsheet.getRow(j).getCell(ScopeCellNo).toString();
					if(typeColumnFound) 	type=xssfsheet.getRow(j).getCell(TypeCellNo).toString();
					if(statusColumnFound) 	status=xssfsheet.getRow(j).getCell(StatusCellNo).toString();
					/* Cheaking the Type and Status is Present  or not */
					if(type!=null && status!=null ) {
						if(!type.isEmpty() && !status.isEmpty()) {
							/* Creating Requirements with a Type and Status */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, RequirementStatus.valueOf(status.toUpperCase()),
									RequirementType.valueOf(type.toUpperCase()), TPId,false,false, null,Action.CREATE));
						}else if(type.isEmpty() && !status.isEmpty()) {
							/* Creating Requirements with a Status only */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, RequirementStatus.valueOf(status.toUpperCase()),
									null, TPId, false, false, null,Action.CREATE));
						}else if(!type.isEmpty() && status.isEmpty()) {
							/* Creating Requirements with a Type only */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
									RequirementType.valueOf(type.toUpperCase()), TPId, false, false, null,Action.CREATE));
						}else {
							/* Creating Requirements without a Type and status*/
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
									null, TPId, false, false, null,Action.CREATE));
						}
					}else if(type==null && status!=null) {
						if(!status.isEmpty()) {
							/* Creating Requirements with a Status only */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, RequirementStatus.valueOf(status.toUpperCase()), null, TPId, false, false, null,
									Action.CREATE));
						}else {
							/* Creating Requirements without a Type and status */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
									null, TPId, false, false, null,Action.CREATE));
						}
					}else if(type!=null && status==null) {
						if(!type.isEmpty()) {
							/* Creating Requirements with a Type only */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
									RequirementType.valueOf(type.toUpperCase()), TPId, false, false, null,Action.CREATE));
						}else {
							/* Creating Requirements without a Type and status */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
									null, TPId, false, false, null,Action.CREATE));
						}
					}else {
						/* Creating Requirements without a Type and status */
						requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
								xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
								null, TPId, false, false, null,Action.CREATE));
					}
					/* Writing the created requirement ID into the ID column */
					xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())-flag).setCellValue(requirement.get(requirement.size()-1).getId().intValue());
					
					/* Set The Custom Field Data */
					for(int j2=0; j2<xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag; j2++) {
						// The bound H-flag stops before the two appended columns, so only original
						// columns are checked for custom fields. A blank custom cell is sent as
						// "NA" rather than left unset. A "failed" status in the response aborts
						// the whole upload with a TestLinkAPIException.
						if(configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).isCustomColumn()) {
							/* Checking the Custom Field Value is present or not */
							if(!xssfsheet.getRow(j).getCell(j2).toString().isEmpty()) {
								/* Setting the Custom Field Value */
								response = tlapi.updateReqCustomFieldDesigneValue(TPId, requirement.get(requirement.size()-1).getId(), configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(), xssfsheet.getRow(j).getCell(j2).toString());
							}else {
								/* Setting the Custom Field Value */
								response = tlapi.updateReqCustomFieldDesigneValue(TPId, requirement.get(requirement.size()-1).getId(), configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(), "NA");
							}
							/* Checking the Custom field is fail to update */
							if(response.get("status").equals("failed")) {
								throw new TestLinkAPIException("Custom Field \""+configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName()+"\" is not found on TestLink.");
							}
						}
					}
					/* Putting into the Maps */
					requirements.put(requirement.get(requirement.size()-1).getReqDocID(), new br.eti.kinoshita.testlinkjavaapi.model.Requirement(requirement.get(requirement.size()-1).getId(), requirement.get(requirement.size()-1).getReqSpecID(), requirement.get(requirement.size()-1).getReqDocID()));
					/* Upload Status for Scenario Creation*/
					dl.SetDropDownListOne(j, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1);
					// The drop-down is set before the text is written. "Ok" here means the
					// requirement was created and no custom field update reported failure.
					xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())-flag+1).setCellValue("Ok");
				}else if(xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString().isEmpty() && !xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString().isEmpty()) {
					/* DropDown List-2 for Upload Status Column */
					dl.SetDropDownListTwo(j, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1);
					/* If Document Id is empty */
					xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())-flag+1).setCellValue("Scenario ID is empty");
				}else if(!xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString().isEmpty() && xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString().isEmpty()) {
					/* DropDown List-2 for Upload Status Column */
					dl.SetDropDownListTwo(j, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1);
					/* If title is empty */
					xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())-flag+1).setCellValue("Scenario Title is empty");
				}else {
					/* DropDown List-2 for Upload Status Column */
					dl.SetDropDownListTwo(j, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1);
					/* If Both are empty */
					xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())-flag+1).setCellValue("Title and Document ID is empty");
				}
			}else {
				/* DropDown List-2 for Upload Status Column */
				dl.SetDropDownListTwo(j, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1);
				/* Parent Document Id Not Found on Testlink */
				xssfsheet.getRow(j).createCell((xssfsheet.getRow(0).getPhysicalNumberOfCells())-flag+1).setCellValue(sheet+" Not Created");
			}
			// Progress accounting on static counters shared through TestlinkSetup, run once per
			// row whatever branch was taken. For more than 100 records, the bar moves one step
			// each time count reaches pgbrInc, the number of rows per step.
			TestlinkSetup.setCount(TestlinkSetup.getCount()+1);
    		if(TestlinkSetup.getCount()==TestlinkSetup.getPgbrInc() && TestlinkSetup.gettotalRecord()>100) {
    			tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-TestlinkSetup.getCount());
    			// After a step, the rows per step are recomputed from what is left. For example,
    			// 200 remaining rows at step 40 give 200/(100-40) = 3 by integer division. The
    			// check against 100 keeps the divisor from becoming zero once the bar is full.
    			if(TestlinkSetup.getProgressBarCount()!=100)
    				TestlinkSetup.setPgbrInc(TestlinkSetup.getRemaingRecord()/(100-TestlinkSetup.getProgressBarCount()));
    			TestlinkSetup.setCount(0);
    		}else if(TestlinkSetup.gettotalRecord()<=100) {
    			tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-1);
    		}
		}
		// Returns the field itself, not a copy, so it also holds entries from earlier calls on
		// this instance.
		return requirements;
	}

	
	/**
	 * Re-upload of a sheet that already has the "Sce ID" and status columns. For each row with
	 * document ID and title filled, the status cell decides what happens. "update" changes the
	 * requirement whose ID is in the ID column. "create" creates the requirement as the first
	 * upload does, but writes into the existing columns. Any other text leaves TestLink untouched
	 * but still records the row when its parent is known. Rows missing a document ID or title get
	 * a reason whatever their status.
	 */
	public Map<String, br.eti.kinoshita.testlinkjavaapi.model.Requirement> updateRequirementsWithCustomFields(Map<String, Integer> ParentMap) throws TestLinkAPIException {
		Map<String, Object> response = null;
		int reqId;
		// Holds only the requirements returned by updates in this call; created ones go into the
		// shared requirement list.
		List<Requirement> updateRequirement = new ArrayList<Requirement>();
		dl=new DropDownList(xssfsheet);
		for(int j=1; j<xssfsheet.getPhysicalNumberOfRows(); j++) {
			if(!xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString().isEmpty() && !xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString().isEmpty()) {
				// The status text must match exactly, so "Update" or a trailing space falls
				// through to the last branch, and the row is only recorded, not sent.
				if(xssfsheet.getRow(j).getCell(UploadStatusCellNo).toString().equals("update")){
					/* Checking the Element is present or not */
					if(scopeColumnFound) 	scope=xssfsheet.getRow(j).getCell(ScopeCellNo).toString();
					if(typeColumnFound) 	type=xssfsheet.getRow(j).getCell(TypeCellNo).toString();
					if(statusColumnFound) 	status=xssfsheet.getRow(j).getCell(StatusCellNo).toString();
					// The ID column holds the number written by the create path.
					// getNumericCellValue reads it back as a double, and the cast turns 1234.0
					// into 1234. The ID is passed as the first argument with a null parent, the
					// reverse of a create call.
					reqId=(int)xssfsheet.getRow(j).getCell(IdCellNo).getNumericCellValue();
					// Same null and empty rules as the create branches, but the outer conditions
					// test Status before Type. The arguments passed for each combination are the
					// same.
					if(status!=null && type!=null) {
						if(!type.isEmpty() && !status.isEmpty()) {
							/* Updating the Requirements with a Type and Status */
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, RequirementStatus.valueOf(status.toUpperCase()), RequirementType.valueOf(type.toUpperCase()),
									TPId, false, true,null,Action.UPDATE));
						}else if(type.isEmpty() && !status.isEmpty()) {
							/* Updating the Requirements with a Status only*/
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, RequirementStatus.valueOf(status.toUpperCase()), null,
									TPId, false, true, null,Action.UPDATE));
						}else if(!type.isEmpty() && status.isEmpty()) {
							/* Updating the Requirements with a Type only */
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, null, RequirementType.valueOf(type.toUpperCase()),
									TPId, false, true, null,Action.UPDATE));
						}else {
							/* Updating the Requirements without a Type and Status  */
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, null,	null, TPId, false, true, null,Action.UPDATE));
						}
					}else if(status==null && type!=null) {
						if(!type.isEmpty()) {
							/* Updating the Requirements with a Type only */
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, null, RequirementType.valueOf(type.toUpperCase()),
									TPId, false, true, null,Action.UPDATE));
						}else {
							/* Updating the Requirements without a Type and Status  */
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, null,	null, TPId, false, true, null,Action.UPDATE));
						}
					}else if(status!=null && type==null) {
						if(!status.isEmpty()) {
							/* Updating the Requirements with a Status only*/
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, RequirementStatus.valueOf(status.toUpperCase()), null, TPId, false, true, null,Action.UPDATE));
						}else {
							/* Updating the Requirements without a Type and Status  */
							updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
									xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
									userName, null,	null, TPId, false, true, null,Action.UPDATE));
						}
					}else {
						/* Updating the Requirements without a Type and Status  */
						updateRequirement.add(tlapi.createAndUpdateRequirement(reqId, null,
								xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope,
								userName, null,	null, TPId, false, true, null,Action.UPDATE));
					}
					/* Updating The Custom Field Values */
					for(int j2=0; j2<xssfsheet.getRow(0).getPhysicalNumberOfCells(); j2++) {
						// Unlike the create method, this loop covers every header column,
						// including the appended ones. That works because setFieldCellNumber
						// already required every header to be in the config map. The custom field
						// is updated on reqId from the sheet, not on the ID that TLApi returned.
						if(configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).isCustomColumn()) {
							/* Checking the Custom Field Value is present or not */
							if(!xssfsheet.getRow(j).getCell(j2).toString().isEmpty()) {
								/* Setting the Custom Field Value */
								response = tlapi.updateReqCustomFieldDesigneValue(TPId, reqId, configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(), xssfsheet.getRow(j).getCell(j2).toString());
							}else {
								/* Setting the Custom Field Value */
								response = tlapi.updateReqCustomFieldDesigneValue(TPId, reqId, configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(), "NA");
							}
							/* Checking the Custom field is fail to update */
							if(response.get("status").equals("failed")) {
								throw new TestLinkAPIException("Custom Field \""+configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName()+"\" is not found on TestLink.");
							}
						}
					}
					dl.SetDropDownListOne(j, UploadStatusCellNo);
					// getCell is used here, not createCell, because the status cell already exists
					// in a sheet that went through the create path.
					xssfsheet.getRow(j).getCell(UploadStatusCellNo).setCellValue("Ok");
					// The entry takes its ID and document ID from the requirement TLApi returned.
					// Its parent comes from ParentMap's value for the row's parent cell, which is
					// null when that cell is not a key.
					requirements.put(updateRequirement.get(updateRequirement.size()-1).getReqDocID(), new br.eti.kinoshita.testlinkjavaapi.model.Requirement(updateRequirement.get(updateRequirement.size()-1).getId(), ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), updateRequirement.get(updateRequirement.size()-1).getReqDocID()));
				}else if(xssfsheet.getRow(j).getCell(UploadStatusCellNo).toString().equals("create")){
					// A parent missing from ParentMap leaves the text "<sheet> not created",
					// lower-case unlike the create method's "Not Created". Either way the text is
					// neither "update" nor "create", so a later run does not send that row.
					if(ParentMap.containsKey(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString())) {
						/* If Elements are available than save into the variable */
						if(scopeColumnFound) 	scope=xssfsheet.getRow(j).getCell(ScopeCellNo).toString();
						if(typeColumnFound) 	type=xssfsheet.getRow(j).getCell(TypeCellNo).toString();
						if(statusColumnFound) 	status=xssfsheet.getRow(j).getCell(StatusCellNo).toString();
						/* Cheaking the Type and Status is Present  or not */
						if(type!=null && status!=null ) {
							if(!type.isEmpty() && !status.isEmpty()) {
								/* Creating Requirements with a Type and Status */
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, RequirementStatus.valueOf(status.toUpperCase()),
										RequirementType.valueOf(type.toUpperCase()), TPId, false, false, null,Action.CREATE));
							}else if(type.isEmpty() && !status.isEmpty()) {
								/* Creating Requirements with a Status only */
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, RequirementStatus.valueOf(status.toUpperCase()),
										null, TPId, false, false, null,Action.CREATE));
							}else if(!type.isEmpty() && status.isEmpty()) {
								/* Creating Requirements with a Type only */
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
										RequirementType.valueOf(type.toUpperCase()), TPId, false, false, null,Action.CREATE));
							}else {
								/* Creating Requirements without a Type and status*/
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
										null, TPId, false, false, null,Action.CREATE));
							}
						}else if(type==null && status!=null) {
							if(!status.isEmpty()) {
								/* Creating Requirements with a Status only */
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, RequirementStatus.valueOf(status.toUpperCase()), null, TPId, false, false, null,
										Action.CREATE));
							}else {
								/* Creating Requirements without a Type and status */
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
										null, TPId, false, false, null,Action.CREATE));
							}
						}else if(type!=null && status==null) {
							if(!type.isEmpty()) {
								/* Creating Requirements with a Type only */
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
										RequirementType.valueOf(type.toUpperCase()), TPId, false, false, null,Action.CREATE));
							}else {
								/* Creating Requirements without a Type and status */
								requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
										xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
										null, TPId, false, false, null,Action.CREATE));
							}
						}else {
							/* Creating Requirements without a Type and status */
							requirement.add(tlapi.createAndUpdateRequirement(null, ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(),
									xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString(), scope, userName, null,
									null, TPId, false, false, null,Action.CREATE));
						}
						/* Writing the created requirement ID into the ID column */
						xssfsheet.getRow(j).createCell((IdCellNo)).setCellValue(requirement.get(requirement.size()-1).getId().intValue());

						/* Set The Custom Field Data */
						for(int j2=0; j2<xssfsheet.getRow(0).getPhysicalNumberOfCells(); j2++) {
							// As in the update branch, all header columns are checked here, while
							// the create method skips the two appended ones.
							if(configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).isCustomColumn()) {
								/* Checking the Custom Field Value is present or not */
								if(!xssfsheet.getRow(j).getCell(j2).toString().isEmpty()) {
									/* Setting the Custom Field Value */
									response = tlapi.updateReqCustomFieldDesigneValue(TPId, requirement.get(requirement.size()-1).getId(), configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(), xssfsheet.getRow(j).getCell(j2).toString());
								}else {
									/* Setting the Custom Field Value */
									response = tlapi.updateReqCustomFieldDesigneValue(TPId, requirement.get(requirement.size()-1).getId(), configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName(), "NA");
								}
								/* Checking the Custom field is fail to update */
								if(response.get("status").equals("failed")) {
									throw new TestLinkAPIException("Custom Field \""+configExcelFile.get(xssfsheet.getRow(0).getCell(j2).toString()).getTestlinkFieldName()+"\" is not found on TestLink.");
								}
							}
						}
						/* Putting into the Maps */
						requirements.put(requirement.get(requirement.size()-1).getReqDocID(), new br.eti.kinoshita.testlinkjavaapi.model.Requirement(requirement.get(requirement.size()-1).getId(), requirement.get(requirement.size()-1).getReqSpecID(), requirement.get(requirement.size()-1).getReqDocID()));
						/* Upload Status for Scenario Creation*/
						dl.SetDropDownListOne(j, UploadStatusCellNo);
						xssfsheet.getRow(j).getCell(UploadStatusCellNo).setCellValue("Ok");
					}else {
						/* DropDown List-2 for Upload Status Column */
						dl.SetDropDownListTwo(j, UploadStatusCellNo);
						/* Parent Document Id Not Found on Testlink */
						xssfsheet.getRow(j).getCell(UploadStatusCellNo).setCellValue(sheet+" not created");
					}
				}else {
					// Rows with any other status, such as "Ok" from an earlier run, are not sent
					// to TestLink. When their parent is known, they are put in the map with the
					// stored ID, so the returned map also includes rows left unchanged.
					if(ParentMap.containsKey(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()) && !xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString().isEmpty()  &&
							!xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString().isEmpty()  ) {
						requirements.put(xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString(), new br.eti.kinoshita.testlinkjavaapi.model.Requirement((int)xssfsheet.getRow(j).getCell(IdCellNo).getNumericCellValue(), ParentMap.get(xssfsheet.getRow(j).getCell(ParentDocIdCellNo).toString()), xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString()));
					}
				}

			}else if(xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString().isEmpty() && !xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString().isEmpty()) {
				/* DropDown List-2 for Upload Status Column */
				dl.SetDropDownListTwo(j, UploadStatusCellNo);
				/* If Document Id is empty */
				xssfsheet.getRow(j).getCell(UploadStatusCellNo).setCellValue("Scenario ID is empty");
			}else if(!xssfsheet.getRow(j).getCell(ScenarioDocIdCellNo).toString().isEmpty() && xssfsheet.getRow(j).getCell(ScenarioTitleCellNo).toString().isEmpty()) {
				/* DropDown List-2 for Upload Status Column */
				dl.SetDropDownListTwo(j, UploadStatusCellNo);
				/* If title is empty */
				xssfsheet.getRow(j).getCell(UploadStatusCellNo).setCellValue("Scenario Title is empty");
			}else {
				/* DropDown List-2 for Upload Status Column */
				dl.SetDropDownListTwo(j, UploadStatusCellNo);
				/* If Both are empty */
				xssfsheet.getRow(j).getCell(UploadStatusCellNo).setCellValue("Title and Document ID is empty");
			}
			// Same per-row progress accounting as in createRequirementsWithCustomFields. It runs
			// for every row, including those left unchanged.
			TestlinkSetup.setCount(TestlinkSetup.getCount()+1);
    		if(TestlinkSetup.getCount()==TestlinkSetup.getPgbrInc() && TestlinkSetup.gettotalRecord()>100) {
    			tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-TestlinkSetup.getCount());
    			if(TestlinkSetup.getProgressBarCount()!=100)
    				TestlinkSetup.setPgbrInc(TestlinkSetup.getRemaingRecord()/(100-TestlinkSetup.getProgressBarCount()));
    			TestlinkSetup.setCount(0);
    		}else if(TestlinkSetup.gettotalRecord()<=100) {
    			tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
    			TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-1);
    		}
		}
		// Returns the shared map, which also keeps entries from any earlier call on this instance.
		return requirements;
	}

	/**
	 * Lets callers find the status column. The index stays 0 until setFieldCellNumber has matched
	 * the "Scenario Upload Status" header.
	 */
	public int getUploadStatusCellNo() {
		return UploadStatusCellNo;
	}
}
