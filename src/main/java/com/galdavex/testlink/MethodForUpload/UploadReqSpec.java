package com.galdavex.testlink.MethodForUpload;

import br.eti.kinoshita.testlinkjavaapi.constants.ActionOnDuplicate;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;

import com.galdavex.testlink.Dataupaload.Field;
import com.galdavex.testlink.Dataupaload.TestlinkSetup;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.TLApi;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.RequirementSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Uploads the requirement specifications of one sheet to TestLink through TLApi and writes the new
 * ids and an upload status back into the sheet.
 */
public class UploadReqSpec {
	private static int numOfObj;
	
	private boolean docIdColumnFound;
	private boolean titleColumnFound;
	private boolean scopeColumnFound;
	private boolean parentColumnFound;
	
	private int ParentDocIdCellNo;
	private int DocIdCellNo;
	private int TitleCellNo;
	private int DescriptionCellNo;
	private int IdCellNo;
	private int UploadStatusCellNo;
	private int parentIdCellNo;
	
	private String scope;
	
	private List<RequirementSpecification> reqspec;
	private XSSFSheet xssfsheet;
	private Map<String, Field> configExcelFile;
	private TLApi tlapi;
	private Integer TPId;
	private String sheetName;
	private DropDownList dl;
	private TestlinkSetup tlstup;
	private String userName;
	
	public UploadReqSpec(XSSFSheet xssfsheet, Map<String, Field> configExcelFile,TLApi tlapi,
			Integer TPId,String sheetName,TestlinkSetup tlstup,String userName){
		reqspec = new ArrayList<RequirementSpecification>();
		this.xssfsheet = xssfsheet;
		this.configExcelFile = configExcelFile;
		this.tlapi = tlapi;
		this.TPId = TPId;
		this.sheetName = sheetName;
		this.tlstup=tlstup;
		this.userName=userName;
		// numOfObj is static and shared by every instance, so the count runs across sheets until
		// setNumOfObj sets it again.
		numOfObj=numOfObj+1;
	}

	/**
	 * Finds each column's number from its row-0 header through the config field name. Column
	 * numbers that are not found stay 0.
	 */
	public void setFieldCellNumber() throws TestLinkAPIException {

		String value = null;

		for (int i = 0; i < xssfsheet.getRow(0)
				.getPhysicalNumberOfCells(); i++) {

			value = xssfsheet.getRow(0).getCell(i).toString();

			// A header with no config entry makes get return null, and the resulting
			// NullPointerException becomes the message below. The ID, ParentID and Upload Status
			// headers are matched only when they are present in the config as non-custom fields.
			try{
			if (!configExcelFile.get(value).isCustomColumn()) {
				if (configExcelFile.get(value).getTestlinkFieldName()
						.equals("Document ID")) {
					DocIdCellNo = i;
					docIdColumnFound=true;
				} else if (configExcelFile.get(value).getTestlinkFieldName()
						.equals("Title")) {
					TitleCellNo = i;
					titleColumnFound=true;
				} else if (configExcelFile.get(value).getTestlinkFieldName()
						.equals("Scope")) {
					DescriptionCellNo = i;
					scopeColumnFound=true;
				}else if (configExcelFile.get(value).getTestlinkFieldName()
						.equals("Parent Doc ID")) {
					ParentDocIdCellNo = i;
					parentColumnFound=true;
				}else if (value.equals(sheetName + " Upload Status")) {
					UploadStatusCellNo= i;
				}else if (value.equals(sheetName + " ID")) {
					IdCellNo= i;
				}else if (value.equals(sheetName + " ParentID")) {
					parentIdCellNo= i;
				}

			}
		} catch (NullPointerException e) {
			throw new TestLinkAPIException(
					"\""+value+"\"" +" not found in ConfigExcelFile." +" \n NOTE:- PLEASE MAKE SURE THAT ALL "
							+ "COLUMNS OF EXCEL FILES SHOULD BE PRESENT IN \n"
							+ "CONFIG EXCEL FILE WITH SAME NAME.");
		}	
		}
		
		if(!docIdColumnFound){
			throw new TestLinkAPIException("("+sheetName+")" +" "+"Please Map the \"Document ID\" in Config Excel File");
		}
		if(!titleColumnFound){
			throw new TestLinkAPIException("("+sheetName+")" +" "+"Please Map the \"Title\" in Config Excel File");
		}
		// Parent Doc ID is required only when numOfObj is 2; other counts let the sheet lack it.
		if(!parentColumnFound&& numOfObj==2){
			throw new TestLinkAPIException("("+sheetName+")" +" "+"Please Map the \"Parent Doc ID\" in Config Excel File");
		}
		
	}

	/**
	 * Creates one requirement specification per row that has both a document id and a title.
	 * Appends ID and Upload Status headers to row 0, plus ParentID when ParentMap is null; in that
	 * case the rows go under a new grandparent named grandParentName. Returns document id to new
	 * id, the same form this method takes as ParentMap.
	 */
	public Map<String,Integer> createReqSpecWithCustomFields(Map<String, Integer> ParentMap, String grandParentName) {

		xssfsheet.getRow(0)
				.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells())
				.setCellValue(sheetName + " ID");
		int flag=0;
		Map<String, Object> response=null;
		Map<String,Integer> map = new HashMap<String,Integer>();
		dl = new DropDownList(xssfsheet);
		
		
			
		RequirementSpecification grandParent=null;
		
		if(ParentMap==null){
			
			// The grandparent's document id is the first letter of each space-separated word of
			// its name, so "Business Requirement" gives "BR". A name with no words gives an empty
			// id.
			StringTokenizer stGrandParentDocId=new StringTokenizer(grandParentName," ");
			String grandParentDocId="";
			
			while(stGrandParentDocId.hasMoreTokens()){
				grandParentDocId=grandParentDocId+stGrandParentDocId.nextToken().charAt(0);
			}
			
			xssfsheet.getRow(0)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells())
					.setCellValue(sheetName + " ParentID");
			
			xssfsheet.getRow(0)
			.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells())
			.setCellValue(sheetName + " Upload Status");
			
        	flag=3;
        	
			grandParent=tlapi.createRequirementSpecification(TPId, null, grandParentDocId,  grandParentName, null, null, userName, null, true, ActionOnDuplicate.BLOCK);
			
			// Every data row is marked "create" under the grandparent before any child is made. A
			// row left behind by a thrown exception keeps "create" and its parent id, so
			// updateReqSpecWithCustomFields can create it later.
			for (int i = 1; i < xssfsheet.getPhysicalNumberOfRows(); i++) {
				// Column numbers are counted back from the end of row 0 after the new headers.
				// With five original columns and flag 3, ID is 5 (8-3), ParentID is 6 and Upload
				// Status is 7. With flag 2, ID is 5 (7-2) and Upload Status is 6.
				xssfsheet.getRow(i)
						.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1)
						.setCellValue(grandParent.getId());
				
				xssfsheet.getRow(i)
				.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+2)
				.setCellValue("create");
			}
		}else{
				xssfsheet.getRow(0)
				.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells())
				.setCellValue(sheetName + " Upload Status");
				
				flag=2;
				
				for (int i = 1; i < xssfsheet.getPhysicalNumberOfRows(); i++) {
					
					
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1)
					.setCellValue("create");
				}
			}
			

		for (int i = 1; i < xssfsheet.getPhysicalNumberOfRows(); i++) 
		{
			
			if (!xssfsheet.getRow(i).getCell(DocIdCellNo).toString()
					.isEmpty() && !xssfsheet.getRow(i).getCell(TitleCellNo).toString().isEmpty()) {
				
				if(ParentMap==null){
				
					// scope is a field, so with no Scope column it stays null for every row.
					if(scopeColumnFound){
						scope=xssfsheet.getRow(i).getCell(DescriptionCellNo).toString();
					}
			
					reqspec.add(tlapi.createRequirementSpecification(
							TPId,
							grandParent.getId(),
							xssfsheet.getRow(i).getCell(DocIdCellNo).toString(),
							xssfsheet.getRow(i).getCell(TitleCellNo).toString(),
							scope, null, userName, null, true, ActionOnDuplicate.BLOCK));
			
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)
					.setCellValue(reqspec.get(reqspec.size()-1).getId());
					
				// Set value of several custom fields
			for (int i2 = 0; i2 < xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag; i2++) {
			if (configExcelFile.get(
			xssfsheet.getRow(0).getCell(i2).toString())
			.isCustomColumn()) {
			if (!xssfsheet.getRow(i).getCell(i2).toString()
			.isEmpty()) {
			response = tlapi.updateReqSpecCustomFieldDesigneValue(
			TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
			configExcelFile.get(
			xssfsheet.getRow(0).getCell(i2).toString())
			.getTestlinkFieldName(), xssfsheet
			.getRow(i).getCell(i2).toString());
			} else {
			response = tlapi.updateReqSpecCustomFieldDesigneValue(
			TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
			configExcelFile.get(
			xssfsheet.getRow(0).getCell(i2).toString())
			.getTestlinkFieldName(), "NA");
			}
			// One custom field the server rejects stops the whole sheet; later rows keep their
			// earlier status.
			if (response.get("status").equals("failed")) {
					throw new TestLinkAPIException(
							"Custom Field" + " " +"\""+ configExcelFile.get(
									xssfsheet.getRow(0).getCell(i2)
											.toString()).getTestlinkFieldName()+"\""
									+ " " + "is not found on TestLink.");
				}
					}
			}
			
					dl.SetDropDownListOne(i, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+2);
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+2)
					.setCellValue("Ok");
					
					map.put(reqspec.get(reqspec.size()-1).getDocumentId(),reqspec.get(reqspec.size()-1).getId() );
				}else{
				 // A row whose parent document id was not created in the parent sheet is marked
				 // "BF not created" and is not uploaded.
				 if (ParentMap.containsKey(xssfsheet.getRow(i).getCell(ParentDocIdCellNo).toString())) {
						if(scopeColumnFound){
							scope=xssfsheet.getRow(i).getCell(DescriptionCellNo).toString();
						}
					reqspec.add(tlapi.createRequirementSpecification(
									TPId,
								ParentMap.get(
									xssfsheet.getRow(i).getCell(ParentDocIdCellNo).toString()),
									xssfsheet.getRow(i).getCell(DocIdCellNo).toString(),
									xssfsheet.getRow(i).getCell(TitleCellNo).toString(),
									scope, null, userName, null, true, ActionOnDuplicate.BLOCK));
				// Store the new id in the ID column
									xssfsheet.getRow(i)
									.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag)
									.setCellValue(reqspec.get(reqspec.size()-1).getId());
										
				// Set value of several custom fields
			for (int i2 = 0; i2 < xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag; i2++) {
			if (configExcelFile.get(
			xssfsheet.getRow(0).getCell(i2).toString())
			.isCustomColumn()) {
			if (!xssfsheet.getRow(i).getCell(i2).toString()
			.isEmpty()) {
			response = tlapi.updateReqSpecCustomFieldDesigneValue(
			TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
			configExcelFile.get(
			xssfsheet.getRow(0).getCell(i2).toString())
			.getTestlinkFieldName(), xssfsheet
			.getRow(i).getCell(i2).toString());
			} else {
			response = tlapi.updateReqSpecCustomFieldDesigneValue(
			TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
			configExcelFile.get(
			xssfsheet.getRow(0).getCell(i2).toString())
			.getTestlinkFieldName(), "NA");
			}
			if (response.get("status").equals("failed")) {
					throw new TestLinkAPIException(
							"Custom Field" + " " +"\""+ configExcelFile.get(
									xssfsheet.getRow(0).getCell(i2)
											.toString()).getTestlinkFieldName()+"\""
									+ " " + "is not found on TestLink.");
				}
					}
			}
			
					dl.SetDropDownListOne(i, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1);
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1)
					.setCellValue("Ok");
					
					map.put(reqspec.get(reqspec.size()-1).getDocumentId(),reqspec.get(reqspec.size()-1).getId() );
				}else{
					
					dl.SetDropDownListTwo(i, xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1);
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-flag+1)
					.setCellValue("BF not created");
					
				}
				}
			} else 

				if(xssfsheet.getRow(i).getCell(DocIdCellNo).toString()
						.isEmpty() && !xssfsheet.getRow(i).getCell(TitleCellNo).toString().isEmpty()){
					
					// The last column is Upload Status in both branches, so rows missing an id or
					// a title get their reason there.
					dl.SetDropDownListTwo(i, xssfsheet.getRow(0).getPhysicalNumberOfCells()-1);
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-1)
					.setCellValue(sheetName+" " +"ID is empty");
					
				}else if(!xssfsheet.getRow(i).getCell(DocIdCellNo).toString()
						.isEmpty() && xssfsheet.getRow(i).getCell(TitleCellNo).toString().isEmpty()){
					
					dl.SetDropDownListTwo(i, xssfsheet.getRow(0).getPhysicalNumberOfCells()-1);
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-1)
					.setCellValue(sheetName+" " +"Title is empty");
				}else{
					
					dl.SetDropDownListTwo(i, xssfsheet.getRow(0).getPhysicalNumberOfCells()-1);
					xssfsheet.getRow(i)
					.createCell(xssfsheet.getRow(0).getPhysicalNumberOfCells()-1)
					.setCellValue("Title and Document Id is empty");
				}
			
			// to update ProgressBar
			TestlinkSetup.setCount(TestlinkSetup.getCount()+1);
			// With more than 100 records the bar moves one step every PgbrInc rows. The step is
			// then recomputed as remaining rows over remaining steps: 990 remaining after step 1
			// gives 990/99 = 10 rows per step.
			if(TestlinkSetup.getCount()==TestlinkSetup.getPgbrInc() && TestlinkSetup.gettotalRecord()>100){
				tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-TestlinkSetup.getCount());
				// After step 100 no steps remain, and this check keeps the divisor from reaching
				// zero.
				if(TestlinkSetup.getProgressBarCount()!=100){
					TestlinkSetup.setPgbrInc(TestlinkSetup.getRemaingRecord()/(100-TestlinkSetup.getProgressBarCount()));
				}
				TestlinkSetup.setCount(0);
			}else if(TestlinkSetup.gettotalRecord()<=100){
				tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-1);
			}
		}
		return map;
	}
	
	/**
	 * Runs again over a sheet the create method has written. Rows marked "update" get a new
	 * revision, rows marked "create" are created, and all others are only mapped.
	 * setFieldCellNumber must run first so that the ID, status and parent id column numbers are
	 * set.
	 */
	public Map<String, Integer> updateReqSpecWithCustomFields(Map<String, Integer> ParentMap) throws TestLinkAPIException {
		
		Map<String, Object> response=null;
		Map<String, Integer> map = new HashMap<String,Integer>();
		int reqSpecId;
		List<RequirementSpecification> updatereqspec = new ArrayList<RequirementSpecification>();
		
		dl=new DropDownList(xssfsheet);

		for (int i = 1; i < xssfsheet.getPhysicalNumberOfRows(); i++) {

			if (!xssfsheet.getRow(i).getCell(DocIdCellNo).toString()
					.isEmpty() && !xssfsheet.getRow(i).getCell(TitleCellNo).toString().isEmpty()) {
				
				if(xssfsheet.getRow(i).getCell(UploadStatusCellNo).toString().equals("update")){
					
					
					// The ID cell must hold the numeric id written by an earlier create run.
					reqSpecId=(int)xssfsheet.getRow(i).getCell(IdCellNo).getNumericCellValue();
					
					if(scopeColumnFound){
						scope=xssfsheet.getRow(i).getCell(DescriptionCellNo).toString();
					}
			
					// The custom fields below are written against the revision returned here.
					updatereqspec.add(tlapi.updateRequirementSpecification(
							reqSpecId, xssfsheet.getRow(i).getCell(TitleCellNo).toString(),
							xssfsheet.getRow(i).getCell(DocIdCellNo).toString(), scope, userName, true,
							"new revision"));

			
						// Unlike in the create method, this loop covers every header, including ID
						// and Upload Status. setFieldCellNumber has already required each of them
						// to have a non-custom config entry.
						for (int i2 = 0; i2 < xssfsheet.getRow(0).getPhysicalNumberOfCells(); i2++) {
						if (configExcelFile.get(
						xssfsheet.getRow(0).getCell(i2).toString())
						.isCustomColumn()) {
						if (!xssfsheet.getRow(i).getCell(i2).toString()
						.isEmpty()) {
						response = tlapi.updateReqSpecCustomFieldDesigneValue(
							TPId, reqSpecId, updatereqspec.get(updatereqspec.size()-1).getRevisionId(),
						configExcelFile.get(
						xssfsheet.getRow(0).getCell(i2).toString())
						.getTestlinkFieldName(), xssfsheet
						.getRow(i).getCell(i2).toString());
						} else {
						response = tlapi.updateReqSpecCustomFieldDesigneValue(
							TPId, reqSpecId, updatereqspec.get(updatereqspec.size()-1).getRevisionId(),
						configExcelFile.get(
						xssfsheet.getRow(0).getCell(i2).toString())
						.getTestlinkFieldName(), "NA");
						}
						if (response.get("status").equals("failed")) {
								throw new TestLinkAPIException(
										"Custom Field" + " " +"\""+ configExcelFile.get(
												xssfsheet.getRow(0).getCell(i2)
														.toString()).getTestlinkFieldName()+"\""
												+ " " + "is not found on TestLink.");
							}
								}
						}
					dl.SetDropDownListOne(i, UploadStatusCellNo);
					
					xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("Ok");
					map.put(updatereqspec.get(updatereqspec.size()-1).getDocumentId(), reqSpecId);
					
				}else if(xssfsheet.getRow(i).getCell(UploadStatusCellNo).toString().equals("create")){
									
					// On the top sheet the parent comes from the ParentID column written by the
					// create run; on other sheets it comes from ParentMap.
					if(ParentMap==null){
					
						if(scopeColumnFound){
							scope=xssfsheet.getRow(i).getCell(DescriptionCellNo).toString();
						}
				
						reqspec.add(tlapi.createRequirementSpecification(
								TPId,
								(int)xssfsheet.getRow(i).getCell(parentIdCellNo).getNumericCellValue(),
								xssfsheet.getRow(i).getCell(DocIdCellNo).toString(),
								xssfsheet.getRow(i).getCell(TitleCellNo).toString(),
								scope, null, userName, null, true, ActionOnDuplicate.BLOCK));
				
						xssfsheet.getRow(i)
						.createCell(IdCellNo)
						.setCellValue(reqspec.get(reqspec.size()-1).getId());
						
						for (int i2 = 0; i2 < xssfsheet.getRow(0).getPhysicalNumberOfCells(); i2++) {
						if (configExcelFile.get(
						xssfsheet.getRow(0).getCell(i2).toString())
						.isCustomColumn()) {
						if (!xssfsheet.getRow(i).getCell(i2).toString()
						.isEmpty()) {
						response = tlapi.updateReqSpecCustomFieldDesigneValue(
						TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
						configExcelFile.get(
						xssfsheet.getRow(0).getCell(i2).toString())
						.getTestlinkFieldName(), xssfsheet
						.getRow(i).getCell(i2).toString());
						} else {
						response = tlapi.updateReqSpecCustomFieldDesigneValue(
						TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
						configExcelFile.get(
						xssfsheet.getRow(0).getCell(i2).toString())
						.getTestlinkFieldName(), "NA");
						}
						if (response.get("status").equals("failed")) {
								throw new TestLinkAPIException(
										"Custom Field" + " " +"\""+ configExcelFile.get(
												xssfsheet.getRow(0).getCell(i2)
														.toString()).getTestlinkFieldName()+"\""
												+ " " + "is not found on TestLink.");
							}
								}
						}
				
						dl.SetDropDownListOne(i, UploadStatusCellNo);
						xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("Ok");
						map.put(reqspec.get(reqspec.size()-1).getDocumentId(),reqspec.get(reqspec.size()-1).getId() );
					}else{
					 if (ParentMap.containsKey(xssfsheet.getRow(i).getCell(ParentDocIdCellNo).toString())) {
							if(scopeColumnFound){
								scope=xssfsheet.getRow(i).getCell(DescriptionCellNo).toString();
							}
						reqspec.add(tlapi.createRequirementSpecification(
										TPId,
									ParentMap.get(
										xssfsheet.getRow(i).getCell(ParentDocIdCellNo).toString()),
										xssfsheet.getRow(i).getCell(DocIdCellNo).toString(),
										xssfsheet.getRow(i).getCell(TitleCellNo).toString(),
										scope, null, userName, null, true, ActionOnDuplicate.BLOCK));
					// Store the new id in the ID column
										xssfsheet.getRow(i)
										.createCell(IdCellNo)
										.setCellValue(reqspec.get(reqspec.size()-1).getId());
											
					// Set value of several custom fields
				for (int i2 = 0; i2 < xssfsheet.getRow(0).getPhysicalNumberOfCells(); i2++) {
				if (configExcelFile.get(
				xssfsheet.getRow(0).getCell(i2).toString())
				.isCustomColumn()) {
				if (!xssfsheet.getRow(i).getCell(i2).toString()
				.isEmpty()) {
				response = tlapi.updateReqSpecCustomFieldDesigneValue(
				TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
				configExcelFile.get(
				xssfsheet.getRow(0).getCell(i2).toString())
				.getTestlinkFieldName(), xssfsheet
				.getRow(i).getCell(i2).toString());
				} else {
				response = tlapi.updateReqSpecCustomFieldDesigneValue(
				TPId, reqspec.get(reqspec.size()-1).getId(), reqspec.get(reqspec.size()-1).getRevisionId(),
				configExcelFile.get(
				xssfsheet.getRow(0).getCell(i2).toString())
				.getTestlinkFieldName(), "NA");
				}
				if (response.get("status").equals("failed")) {
						throw new TestLinkAPIException(
								"Custom Field" + " " +"\""+ configExcelFile.get(
										xssfsheet.getRow(0).getCell(i2)
												.toString()).getTestlinkFieldName()+"\""
										+ " " + "is not found on TestLink.");
					}
						}
				}
				
						dl.SetDropDownListOne(i, UploadStatusCellNo);
						xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("Ok");
						
						map.put(reqspec.get(reqspec.size()-1).getDocumentId(),reqspec.get(reqspec.size()-1).getId() );
					}else{
						
						dl.SetDropDownListTwo(i, UploadStatusCellNo);
						xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("BF not created");
						
					}
					}
				}else{
					
				// Rows already uploaded make no server call but still go into the returned map, so
				// children of this sheet can still find them by document id.
				map.put(xssfsheet.getRow(i).getCell(DocIdCellNo).toString(),(int)xssfsheet.getRow(i).getCell(IdCellNo).getNumericCellValue());
			} 
			} else 

				if(xssfsheet.getRow(i).getCell(DocIdCellNo).toString()
						.isEmpty() && !xssfsheet.getRow(i).getCell(TitleCellNo).toString().isEmpty()){
					
					dl.SetDropDownListTwo(i, UploadStatusCellNo);
					xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue(sheetName+" "+"ID is empty");
					
				}else if(!xssfsheet.getRow(i).getCell(DocIdCellNo).toString()
						.isEmpty() && xssfsheet.getRow(i).getCell(TitleCellNo).toString().isEmpty()){
					
					dl.SetDropDownListTwo(i, UploadStatusCellNo);
					xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue(sheetName+" "+"Title is empty");
				}else{
					
					dl.SetDropDownListTwo(i, UploadStatusCellNo);
					xssfsheet.getRow(i).getCell(UploadStatusCellNo).setCellValue("Title and Document Id is empty");
				}
			// to update ProgressBar
			TestlinkSetup.setCount(TestlinkSetup.getCount()+1);
			if(TestlinkSetup.getCount()==TestlinkSetup.getPgbrInc() && TestlinkSetup.gettotalRecord()>100){
				tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-TestlinkSetup.getCount());
				if(TestlinkSetup.getProgressBarCount()!=100){
					TestlinkSetup.setPgbrInc(TestlinkSetup.getRemaingRecord()/(100-TestlinkSetup.getProgressBarCount()));
				}
				TestlinkSetup.setCount(0);
			}else if(TestlinkSetup.gettotalRecord()<=100){
				tlstup.publishing(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setProgressBarCount(TestlinkSetup.getProgressBarCount()+1);
				TestlinkSetup.setRemaingRecord(TestlinkSetup.getRemaingRecord()-1);
			}
		}
		return map;
	}

	/**
	 * Valid only after setFieldCellNumber has found the status column; otherwise it is 0.
	 */
	public int getUploadStatusCellNo() {
		return UploadStatusCellNo;
	}

	/** The count of objects is kept for one upload: its second one is the Business Requirement sheet. */
	public static void setNumOfObj(int numOfObj) {
		UploadReqSpec.numOfObj = numOfObj;
	}
	}
