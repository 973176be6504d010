/*
 * Checks generateReport against the test server's data for both ways of grouping. For each chosen
 * project and plan, it reads the sheet back as one space-joined string per row.
 */
package com.galdavex.testlink.Dataupaload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.eti.kinoshita.testlinkjavaapi.model.TestPlan;
import br.eti.kinoshita.testlinkjavaapi.model.TestProject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;

public class ReportTest extends StandInTestBase {
	/**
	 * generateReport always writes to this name in the working directory. The file is deleted
	 * after each test, so no run reads an old report.
	 */
	private static final File REPORT = new File("Testlink Report.xlsx");

	@After
	public void deleteReport() {
		REPORT.delete();
	}

	/** Online Shop with Release 1.0 and Mobile App with Sprint 5 */
	private Map<TestProject, TestPlan> selection() {
		// Any existing user works, since generateReport does not use the user name.
		assertTrue(tlsetup.connection(url, DEV_KEY, "tester"));
		Map<TestProject, TestPlan> selection = new HashMap<>();
		for (TestProject project : tlsetup.getAllTestProjects()) {
			// The first plan of each project is used. HashMap order does not matter, since each
			// entry gets its own named sheet.
			selection.put(project, tlsetup.getAllTestPlans(project.getId())[0]);
		}
		return selection;
	}

	@Test
	public void countsEachTestSuiteByExecutionStatus() throws Exception {
		tlsetup.generateReport(selection(), "Test Suite");
		// Status columns follow the enum's declared order, and the rows are sorted by group name.
		assertEquals(List.of("Test Suite NOT_RUN PASSED FAILED BLOCKED DROPPED Total", "Checkout 1 1 1 0 0 3",
				"Login 0 1 0 1 0 2"), read("Online Shop - Release 1.0"));
		assertEquals(List.of("Test Suite NOT_RUN PASSED FAILED BLOCKED DROPPED Total", "Settings 1 0 1 0 0 2",
				"Sync 0 1 0 1 0 2"), read("Mobile App - Sprint 5"));
	}

	@Test
	public void countsEachKeywordAndTheTestCasesWithoutOne() throws Exception {
		tlsetup.generateReport(selection(), "Keyword");
		assertEquals(List.of("Keyword NOT_RUN PASSED FAILED BLOCKED DROPPED Total", "No Keyword 1 0 0 0 0 1",
				"payment 0 1 1 0 0 2", "security 0 0 0 1 0 1", "smoke 0 2 0 0 0 2"), read("Online Shop - Release 1.0"));
		assertEquals(List.of("Keyword NOT_RUN PASSED FAILED BLOCKED DROPPED Total", "No Keyword 1 0 0 0 0 1",
				"smoke 0 0 0 1 0 1", "sync 0 1 0 1 0 2", "ui 0 0 1 0 0 1"), read("Mobile App - Sprint 5"));
	}

	private static List<String> read(String sheetName) throws Exception {
		List<String> rows = new ArrayList<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(REPORT)) {
			Sheet sheet = workbook.getSheet(sheetName);
			for (Row row : sheet) {
				List<String> cells = new ArrayList<>();
				// Numeric cells print as "1.0", so ".0" is removed to compare plain counts.
				row.forEach(cell -> cells.add(cell.toString().replace(".0", "")));
				rows.add(String.join(" ", cells));
			}
		}
		return rows;
	}
}
