package com.galdavex.testlink.MethodForUpload;

import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Puts the choices of the next upload on a row's upload status cell.
 */
public class DropDownList {
	private XSSFSheet xssfsheet;
	private DataValidationHelper helper;

	public DropDownList(XSSFSheet xssfsheet) {
		this.xssfsheet = xssfsheet;
		this.helper = xssfsheet.getDataValidationHelper();
	}

	/** For a row that was uploaded */
	public void SetDropDownListOne(int row, int column) {
		setList(row, column, "Ok", "update");
	}

	/** For a row that was not uploaded */
	public void SetDropDownListTwo(int row, int column) {
		setList(row, column, "create");
	}

	private void setList(int row, int column, String... values) {
		xssfsheet.addValidationData(helper.createValidation(helper.createExplicitListConstraint(values),
				new CellRangeAddressList(row, row, column, column)));
	}
}
