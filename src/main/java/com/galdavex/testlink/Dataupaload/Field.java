package com.galdavex.testlink.Dataupaload;

/**
 * One column of the config Excel file: the TestLink field it fills and whether that is a custom field.
 */
public class Field {
	private String testlinkFieldName;
	private boolean customColumn;

	public Field(String testlinkFieldName, boolean customColumn) {
		this.testlinkFieldName = testlinkFieldName;
		this.customColumn = customColumn;
	}

	public String getTestlinkFieldName() {
		return testlinkFieldName;
	}

	public boolean isCustomColumn() {
		return customColumn;
	}
}
