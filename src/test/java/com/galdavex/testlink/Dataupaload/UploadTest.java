/*
 * Builds a data workbook and a config workbook in a temporary folder before each test, then runs
 * upload against the test server. The checks cover the nodes the server stored, read from
 * standIn.nodes, and the IDs, statuses and drop-down lists written back into the data file. The
 * tests cover a first upload, a second upload driven by "update" and "create" marks, errors that
 * end an upload, and scenarios placed under Business Functions.
 */
package com.galdavex.testlink.Dataupaload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import br.eti.kinoshita.testlinkjavaapi.model.TestProject;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadTest extends StandInTestBase {
	private static final List<String> SHEETS = List.of("Business Function", "Business Requirement", "Scenarios",
			"Test Cases");
	/**
	 * Header row, then one row per data column: its header, the TestLink field it fills, and the
	 * custom flag. "Priority" is used in two sheets and shares one entry, as the config is keyed
	 * by header.
	 */
	private static final String[][] CONFIG = { { "Column", "TestLink Field", "Custom Field" },
			{ "BF ID", "Document ID", "FALSE" }, { "BF Name", "Title", "FALSE" }, { "BF Description", "Scope", "FALSE" },
			{ "Priority", "Priority", "TRUE" }, { "BR ID", "Document ID", "FALSE" }, { "BR Name", "Title", "FALSE" },
			{ "BF Ref", "Parent Doc ID", "FALSE" }, { "Owner", "Owner", "TRUE" }, { "Scenario ID", "Document ID", "FALSE" },
			{ "Scenario Title", "Title", "FALSE" }, { "BR Ref", "Parent Doc ID", "FALSE" },
			{ "Req Type", "Type", "FALSE" }, { "Req Status", "Status", "FALSE" }, { "TC Title", "Test Case Title", "FALSE" },
			{ "Scenario Ref", "Scenario Link", "FALSE" }, { "Keywords", "Keywords", "FALSE" },
			{ "TC Summary", "Summary", "FALSE" }, { "TC Status", "Status", "FALSE" },
			{ "TC Importance", "Importance", "FALSE" } };
	/**
	 * The four sheets in SHEETS order, each with a header and three rows. Each third row cannot be
	 * uploaded: BF3 has no title, BR3 and SC3 point to parents that do not exist, and the last
	 * test case has no title.
	 */
	private static final String[][][] DATA = {
			{ { "BF ID", "BF Name", "BF Description", "Priority" }, { "BF1", "Ordering", "Orders", "High" },
					{ "BF2", "Payment", "Paying", "" }, { "BF3", "", "No title yet", "Low" } },
			{ { "BR ID", "BR Name", "BF Ref", "Owner" }, { "BR1", "Cart", "BF1", "Ann" },
					{ "BR2", "Card payment", "BF2", "Bob" }, { "BR3", "Orphan", "BF9", "" } },
			{ { "Scenario ID", "Scenario Title", "BR Ref", "Req Type", "Req Status", "Priority" },
					{ "SC1", "Add item", "BR1", "Feature", "Draft", "High" },
					{ "SC2", "Pay by card", "BR2", "Use_Case", "Review", "" },
					{ "SC3", "Pay by gift card", "BR7", "", "", "" } },
			{ { "TC Title", "Scenario Ref", "Keywords", "TC Summary", "TC Status", "TC Importance", "Owner" },
					{ "Add one item", "SC1", "smoke,cart", "One item", "Draft", "High", "Ann" },
					{ "Buy with card", "SC1, SC2", "payment", "Card", "Final", "Medium", "" },
					{ "", "SC1", "", "", "", "", "" } } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File dataFile, configFile;
	private TestProject shop;

	@Before
	public void connect() throws Exception {
		assertTrue(tlsetup.connection(url, DEV_KEY, "admin"));
		shop = tlsetup.getAllTestProjects()[0];
		// The file name gives the title of the top specification and of the test suite.
		dataFile = folder.newFile("Shop Upload.xlsx");
		configFile = folder.newFile("config.xlsx");
		write(dataFile, SHEETS, DATA);
		write(configFile, List.of("Config"), new String[][][] { CONFIG });
	}

	@Test
	public void firstUploadCreatesTheTreeAndWritesIdsAndStatusBack() throws Exception {
		JProgressBar progressBar = new JProgressBar();
		tlsetup.upload(dataFile, configFile, shop, SHEETS, progressBar);

		Map<String, Object> top = node("reqspec", "title", "Shop Upload");
		assertEquals("SU", top.get("docid"));
		Map<String, Object> bf1 = node("reqspec", "docid", "BF1");
		assertEquals(List.of(top.get("id"), "Ordering", "Orders", Map.of("Priority", "High")),
				List.of(bf1.get("parent"), bf1.get("title"), bf1.get("scope"), bf1.get("customfields")));
		// An empty custom field cell is stored as "NA".
		assertEquals(Map.of("Priority", "NA"), node("reqspec", "docid", "BF2").get("customfields"));
		Map<String, Object> br1 = node("reqspec", "docid", "BR1");
		assertEquals(List.of(bf1.get("id"), Map.of("Owner", "Ann")), List.of(br1.get("parent"), br1.get("customfields")));
		Map<String, Object> sc1 = node("requirement", "docid", "SC1"), sc2 = node("requirement", "docid", "SC2");
		assertEquals(List.of(br1.get("id"), "Add item", "Feature", "Draft", Map.of("Priority", "High")), List.of(
				sc1.get("parent"), sc1.get("title"), sc1.get("type"), sc1.get("status"), sc1.get("customfields")));
		assertEquals(List.of("Use case", "Review"), List.of(sc2.get("type"), sc2.get("status")));
		Map<String, Object> suite = node("testsuite", "name", "Shop Upload");
		Map<String, Object> tc1 = node("testcase", "name", "Add one item"), tc2 = node("testcase", "name", "Buy with card");
		// Keywords are split at the comma. The stored status and importance are "1" and "3" for
		// Draft and High.
		assertEquals(List.of(suite.get("id"), List.of("smoke", "cart"), "One item", "1", "3", List.of(sc1.get("id")),
				Map.of("Owner", "Ann")), List.of(tc1.get("parent"), tc1.get("keywords"), tc1.get("summary"),
						tc1.get("status"), tc1.get("importance"), tc1.get("requirements"), tc1.get("customfields")));
		// "SC1, SC2" links the test case to both scenarios.
		assertEquals(List.of(sc1.get("id"), sc2.get("id")), tc2.get("requirements"));
		// None of the faulty rows reach the server.
		assertEquals(0, count("reqspec", "docid", "BF3") + count("reqspec", "docid", "BR3")
				+ count("requirement", "docid", "SC3") + count("testcase", "name", ""));

		// The written-back columns follow each sheet's own columns. With four Business Function
		// columns, its ID, ParentID and status sit at indexes 4 to 6; with seven Test Case
		// columns, its ID, parent and status sit at 7 to 9.
		List<List<String>> bf = read(0), br = read(1), sc = read(2), tc = read(3);
		assertEquals(List.of("Business Function ID", "Business Function ParentID", "Business Function Upload Status"),
				bf.get(0).subList(4, 7));
		assertEquals(List.of(bf1.get("id") + "", top.get("id") + "", "Ok"), bf.get(1).subList(4, 7));
		// The failed row gets no ID but still records the parent it would have had.
		assertEquals(List.of("", top.get("id") + "", "Business Function Title is empty"), bf.get(3).subList(4, 7));
		assertEquals(List.of(br1.get("id") + "", "Ok"), br.get(1).subList(4, 6));
		assertEquals("BF not created", br.get(3).get(5));
		assertEquals(List.of(sc1.get("id") + "", "Ok"), sc.get(1).subList(6, 8));
		assertEquals("Business Requirement Not Created", sc.get(3).get(7));
		assertEquals(List.of(tc1.get("id") + "", suite.get("id") + "", "Ok"), tc.get(1).subList(7, 10));
		assertEquals("Title is empty", tc.get(3).get(9));
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(dataFile))) {
			// Rows that were uploaded offer "Ok" and "update", and failed rows offer "create".
			// Duplicates are collapsed.
			assertEquals(List.of("\"Ok\",\"update\"", "\"create\""), validations(workbook.getSheet("Test Cases"), 9));
		}
		// Waits for the queued progress bar updates to run on the event thread, so the values
		// below are final.
		SwingUtilities.invokeAndWait(() -> {
		});
		// 12 records give a maximum of min(12, 100) = 12, and the bar ends at 12.
		assertEquals(List.of(12, 12), List.of(progressBar.getMaximum(), progressBar.getValue()));
	}

	@Test
	public void uploadAgainUpdatesAndCreatesTheMarkedRowsOnly() throws Exception {
		tlsetup.upload(dataFile, configFile, shop, SHEETS, new JProgressBar());
		Map<String, Object> bf1 = node("reqspec", "docid", "BF1"), tc1 = node("testcase", "name", "Add one item");
		Object revision = bf1.get("revision_id");
		// The node count after the first upload; the second upload may add only the two rows
		// marked "create".
		int nodes = standIn.nodes.size();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(dataFile))) {
			XSSFSheet bf = workbook.getSheet("Business Function"), tc = workbook.getSheet("Test Cases");
			bf.getRow(1).getCell(1).setCellValue("Ordering online");
			// Column 6 is the Business Function status, and column 9 the Test Case status.
			bf.getRow(1).getCell(6).setCellValue("update");
			bf.getRow(3).getCell(1).setCellValue("Returns");
			bf.getRow(3).getCell(6).setCellValue("create");
			tc.getRow(1).getCell(3).setCellValue("Two items");
			tc.getRow(1).getCell(9).setCellValue("update");
			tc.getRow(3).getCell(0).setCellValue("Remove item");
			tc.getRow(3).getCell(9).setCellValue("create");
			try (FileOutputStream out = new FileOutputStream(dataFile)) {
				workbook.write(out);
			}
		}
		tlsetup.upload(dataFile, configFile, shop, SHEETS, new JProgressBar());

		assertEquals(List.of("Ordering online", "High"),
				List.of(bf1.get("title"), ((Map<?, ?>) bf1.get("customfields")).get("Priority")));
		// An update raises the specification's revision.
		assertTrue((Integer) bf1.get("revision_id") > (Integer) revision);
		Map<String, Object> bf3 = node("reqspec", "docid", "BF3");
		assertEquals(List.of(node("reqspec", "docid", "SU").get("id"), "Returns", Map.of("Priority", "Low")),
				List.of(bf3.get("parent"), bf3.get("title"), bf3.get("customfields")));
		// Updating the test case gives it a second version.
		assertEquals(List.of("Two items", 2), List.of(tc1.get("summary"), tc1.get("version")));
		Map<String, Object> tc3 = node("testcase", "name", "Remove item");
		assertEquals(List.of(node("requirement", "docid", "SC1").get("id")), tc3.get("requirements"));
		assertEquals(nodes + 2, standIn.nodes.size()); // BF3 and the new test case
		assertEquals(List.of(bf3.get("id") + "", "Ok"), List.of(read(0).get(3).get(4), read(0).get(3).get(6)));
		assertEquals(List.of(tc3.get("id") + "", "Ok"), List.of(read(3).get(3).get(7), read(3).get(3).get(9)));
		// Updated rows return to "Ok".
		assertEquals(List.of("Ok", "Ok"), List.of(read(0).get(1).get(6), read(3).get(1).get(9)));
	}

	@Test
	public void errorsEndTheUploadWithTheirMessages() throws Exception {
		// Each case edits its own copy, so CONFIG stays as it is for the later cases.
		String[][][] config = copy(new String[][][] { CONFIG });
		// The data sheet's "BF Description" header then has no config entry.
		config[0][3][0] = "Description";
		expectError(shop, config, "\"BF Description\" not found in ConfigExcelFile.");
		config = copy(new String[][][] { CONFIG });
		// No config row maps to "Document ID" any more.
		config[0][1][1] = "Doc ID";
		expectError(shop, config, "(Business Function) Please Map the \"Document ID\" in Config Excel File");
		TestProject mobileApp = tlsetup.getAllTestProjects()[1];
		// Uploads the same config to the second project, whose Priority custom field the server
		// does not know.
		expectError(mobileApp, new String[][][] { CONFIG }, "Custom Field \"Priority\" is not found on TestLink.");
		// written back after the error: BF1 was created before its custom field failed
		assertEquals(List.of(node("reqspec", "docid", "BF1").get("id") + "", "create"),
				List.of(read(0).get(1).get(4), read(0).get(1).get(6)));
		String[][][] data = copy(DATA);
		// Two test case rows now share a title.
		data[3][2][0] = "Add one item";
		write(dataFile, SHEETS, data);
		expectError(shop, new String[][][] { CONFIG }, "Duplicated TC Title \"Add one item\" not allowed");
		// TestLink's error answer, here for a top specification that stands already, ends the upload too
		write(dataFile, SHEETS, DATA);
		expectError(shop, new String[][][] { CONFIG }, "Requirement Specification Document ID SU already exists");
	}

	@Test
	public void scenariosGoUnderBusinessFunctionsWhenNoRequirementSheetIsSelected() throws Exception {
		String[][][] data = copy(DATA);
		data[2][1][2] = "BF1";
		// The null row is skipped by write, leaving a gap. The upload fills it with an empty row
		// and counts it as a record.
		data[2] = new String[][] { data[2][0], data[2][1], null, data[2][2], data[2][3] }; // a row left out
		// A test case linked to no scenario still uploads as "Ok".
		data[3][1][1] = ""; // a test case linked to no scenario
		write(dataFile, SHEETS, data);
		for (int upload = 0; upload < 2; upload++) { // the second takes the update path of every sheet
			tlsetup.upload(dataFile, configFile, shop, List.of("Business Function", "Scenarios", "Test Cases"),
					new JProgressBar());
		}
		assertEquals(node("reqspec", "docid", "BF1").get("id"), node("requirement", "docid", "SC1").get("parent"));
		assertEquals(List.of("Ok", "Business Function Not Created", "Business Function Not Created"),
				List.of(read(2).get(1).get(7), read(2).get(3).get(7), read(2).get(4).get(7)));
		assertEquals(List.of("Ok", "Ok (SC2 is not created)"), List.of(read(3).get(1).get(9), read(3).get(2).get(9)));
	}

	/**
	 * Writes the given config and expects upload to throw a RuntimeException, which
	 * TestLinkAPIException is. The message only has to start with the given text.
	 */
	private void expectError(TestProject project, String[][][] config, String message) throws Exception {
		write(configFile, List.of("Config"), config);
		try {
			tlsetup.upload(dataFile, configFile, project, SHEETS, new JProgressBar());
			fail("no error");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	private static String[][][] copy(String[][][] sheets) {
		return Arrays.stream(sheets).map(s -> Arrays.stream(s).map(String[]::clone).toArray(String[][]::new))
				.toArray(String[][][]::new);
	}

	/**
	 * Returns the first node of that kind whose key holds the value. orElseThrow fails the test
	 * when there is none.
	 */
	private Map<String, Object> node(String kind, String key, Object value) {
		return standIn.nodes.values().stream().filter(n -> n.get("kind").equals(kind) && value.equals(n.get(key)))
				.findFirst().orElseThrow();
	}

	private long count(String kind, String key, Object value) {
		return standIn.nodes.values().stream().filter(n -> n.get("kind").equals(kind) && value.equals(n.get(key)))
				.count();
	}

	/**
	 * For each validation whose first range starts in the column, joins its list values in quotes,
	 * then drops duplicates.
	 */
	private static List<String> validations(XSSFSheet sheet, int column) {
		return sheet.getDataValidations().stream()
				.filter(v -> v.getRegions().getCellRangeAddresses()[0].getFirstColumn() == column)
				.map(DataValidation::getValidationConstraint)
				.map(c -> Arrays.stream(c.getExplicitListValues()).map(s -> "\"" + s + "\"")
						.collect(Collectors.joining(",")))
				.distinct().collect(Collectors.toList());
	}

	private List<List<String>> read(int sheet) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(dataFile))) {
			for (Row row : workbook.getSheetAt(sheet)) {
				List<String> cells = new ArrayList<>();
				for (int i = 0; i < row.getLastCellNum(); i++) {
					// A missing cell reads as "". A trailing ".0" is cut so that numeric IDs
					// compare with id + "".
					String cell = row.getCell(i) == null ? "" : row.getCell(i).toString();
					cells.add(cell.endsWith(".0") ? cell.substring(0, cell.length() - 2) : cell);
				}
				rows.add(cells);
			}
		}
		return rows;
	}

	private static void write(File file, List<String> names, String[][][] sheets) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			for (int s = 0; s < sheets.length; s++) {
				XSSFSheet sheet = workbook.createSheet(names.get(s));
				for (int r = 0; r < sheets[s].length; r++) {
					// A null row is left out, which makes a gap in the sheet.
					if (sheets[s][r] == null) {
						continue;
					}
					XSSFRow row = sheet.createRow(r);
					for (int c = 0; c < sheets[s][r].length; c++) {
						row.createCell(c).setCellValue(sheets[s][r][c]);
					}
				}
			}
			workbook.write(out);
		}
	}
}
