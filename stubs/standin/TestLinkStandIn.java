/*
 * STAND-IN FOR TESTLINK. This is not TestLink and holds no code of TestLink's: it is a small in-memory
 * XML-RPC server on loopback, written from the calls this program makes, that answers those tl.* calls in
 * the shapes the program's client code reads. Users, test projects with their custom fields, test plans and
 * the content of each plan are read at start from a data file (stubs/testlink-data.txt); all else is created
 * by the program and kept until the stand-in stops.
 *
 * Start: port as first argument or -Dtestlink.port (default 8090), data file as second argument.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

public class TestLinkStandIn implements XmlRpcHandlerMapping {

	/** An error answer of TestLink's: an array whose first struct holds code and message. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<String, String> devKeys = new HashMap<>(); // login -> dev key
	/** Every project, plan, requirement specification, requirement, test suite and test case, by id. */
	public final Map<Integer, Map<String, Object>> nodes = new LinkedHashMap<>();
	private final Map<Integer, List<Object[]>> planContent = new HashMap<>(); // plan id -> {test case id, status}
	private int lastId;
	private WebServer webServer;

	/**
	 * Reads the data file: one record a line, fields split by '|':
	 * user|login|dev key, project|name|prefix|custom fields (comma-separated), plan|project|name,
	 * case|project|plan|test suite|test case|keywords (comma-separated)|last execution status (p f b n).
	 */
	public TestLinkStandIn(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user")) {
				devKeys.put(f[1], f[2]);
			} else if (f[0].equals("project")) {
				add("project", 0, "name", f[1], "prefix", f[2], "customfields", split(f[3]));
			} else if (f[0].equals("plan")) {
				add("plan", find("project", 0, f[1]), "name", f[2]);
			} else if (f[0].equals("case")) {
				int project = find("project", 0, f[1]);
				Integer suite = find("testsuite", project, f[3]);
				suite = suite != null ? suite : add("testsuite", project, "project", project, "name", f[3]);
				Integer testCase = find("testcase", suite, f[4]);
				testCase = testCase != null ? testCase
						: add("testcase", suite, "project", project, "name", f[4], "keywords", split(f[5]), "version", 1);
				planContent.computeIfAbsent(find("plan", project, f[2]), k -> new ArrayList<>())
						.add(new Object[] { testCase, f[6] });
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("testlink.port", 8090);
		TestLinkStandIn standIn = new TestLinkStandIn(Path.of(args.length > 1 ? args[1] : "stubs/testlink-data.txt"));
		System.out.println("TestLink stand-in at " + standIn.start(port));
	}

	/** Starts serving on loopback; port 0 takes a free port. Returns the URL to type into the program. */
	public String start(int port) throws IOException {
		webServer = new WebServer(port, InetAddress.getLoopbackAddress());
		webServer.getXmlRpcServer().setHandlerMapping(this);
		((XmlRpcServerConfigImpl) webServer.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
		webServer.start();
		return "http://127.0.0.1:" + webServer.getPort() + "/lib/api/xmlrpc/v1/xmlrpc.php";
	}

	public void stop() {
		webServer.shutdown();
	}

	@Override
	@SuppressWarnings("unchecked")
	public XmlRpcHandler getHandler(String method) {
		return request -> {
			Map<String, Object> p = request.getParameterCount() > 0 ? (Map<String, Object>) request.getParameter(0)
					: new HashMap<>();
			synchronized (this) {
				try {
					if (!devKeys.containsValue(p.get("devKey"))) {
						throw new Refusal(2000, "Can not authenticate client: invalid developer key");
					}
					return call(method, p);
				} catch (Refusal refusal) {
					return new Object[] { Map.of("code", refusal.code, "message", refusal.getMessage()) };
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	private Object call(String method, Map<String, Object> p) {
		boolean block = Boolean.TRUE.equals(p.get("checkduplicatedname"))
				&& "block".equals(p.get("actiononduplicatedname"));
		Map<String, Object> node;
		switch (method) {
		case "tl.checkDevKey":
			return true;
		case "tl.doesUserExist":
			if (!devKeys.containsKey(p.get("user"))) {
				throw new Refusal(10000, "Cannot Find User Login provided (" + p.get("user") + ").");
			}
			return true;
		case "tl.getProjects":
			return children("project", 0).toArray();
		case "tl.getProjectTestPlans":
			return children("plan", id(node(p.get("testprojectid"), "project"))).toArray();
		case "tl.createRequirementSpecification": {
			int project = id(node(p.get("testprojectid"), "project"));
			int parent = p.get("parentid") == null ? project : id(node(p.get("parentid"), "reqspec"));
			if (block && nodes.values().stream().anyMatch(n -> "reqspec".equals(n.get("kind"))
					&& n.get("project").equals(project) && n.get("docid").equals(p.get("reqspecdocid")))) {
				throw new Refusal(7101, "Requirement Specification Document ID " + p.get("reqspecdocid")
						+ " already exists in the test project");
			}
			node = nodes.get(add("reqspec", parent, "project", project, "revision_id", ++lastId));
			set(node, p, "docid", "reqspecdocid", "title", "title", "scope", "scope", "type", "type");
			return new Object[] { Map.of("id", node.get("id"), "revision_id", node.get("revision_id")) };
		}
		case "tl.updateRequirementSpecification":
			node = node(p.get("reqspecid"), "reqspec");
			set(node, p, "docid", "reqspecdocid", "title", "title", "scope", "scope");
			if (Boolean.TRUE.equals(p.get("createrevision"))) {
				node.put("revision_id", ++lastId);
			}
			return new Object[] { Map.of("id", node.get("id"), "revision_id", node.get("revision_id")) };
		case "tl.updateReqSpecCustomFieldDesignValue":
			return setCustomFields(node(p.get("reqspecid"), "reqspec"), p);
		case "tl.createAndUpdateRequirement":
			if ("create".equals(p.get("action"))) {
				Map<String, Object> spec = node(p.get("reqspecid"), "reqspec");
				node = nodes.get(add("requirement", id(spec), "project", spec.get("project"), "version_id", ++lastId));
			} else {
				node = node(p.get("requirementid"), "requirement");
				if (Boolean.TRUE.equals(p.get("createversion"))) {
					node.put("version_id", ++lastId);
				}
			}
			set(node, p, "docid", "reqdocid", "title", "title", "scope", "scope", "status", "status", "type", "type");
			return new Object[] { Map.of("id", node.get("id"), "additionalInfo", Map.of("version_id", node.get("version_id"))) };
		case "tl.updateRequirementCustomFieldDesignValue":
			return setCustomFields(node(p.get("requirementid"), "requirement"), p);
		case "tl.createTestSuite": {
			int project = id(node(p.get("testprojectid"), "project"));
			node = nodes.get(add("testsuite", p.get("parentid") == null ? project : id(node(p.get("parentid"), "testsuite")),
					"project", project));
			set(node, p, "name", "testsuitename", "details", "details");
			return new Object[] { Map.of("id", node.get("id"), "name", node.get("name")) };
		}
		case "tl.createTestCase": {
			Map<String, Object> suite = node(p.get("testsuiteid"), "testsuite");
			// Only the block action is honoured here. With duplicate checking off, or with another
			// action, a second case of the same name is simply added. TestLink would instead add a
			// new version to the existing case for create_new_version, or give the new case a
			// generated name for generate_new.
			if (block && find("testcase", id(suite), (String) p.get("testcasename")) != null) {
				return new Object[] { Map.of("id", -1, "additionalInfo", Map.of("version_number", -1), "msg",
						"There's already a Test Case with this title (" + p.get("testcasename") + ")") };
			}
			node = nodes.get(add("testcase", id(suite), "project", suite.get("project"), "version", 1, "keywords",
					new ArrayList<>()));
			updateTestCase(node, p);
			return new Object[] { Map.of("id", node.get("id"), "additionalInfo", Map.of("version_number", 1)) };
		}
		case "tl.getTestCase":
			node = new HashMap<>(node(p.get("testcaseid"), "testcase"));
			node.put("testcase_id", node.get("id"));
			node.put("testsuite_id", node.get("parent"));
			return new Object[] { node };
		case "tl.updateTestCase":
			node = node(p.get("testcaseid"), "testcase");
			updateTestCase(node, p);
			node.put("version", (Integer) node.get("version") + 1);
			return new Object[] { Map.of("id", node.get("id"), "version", node.get("version"), "status_ok", 1, "msg", "ok") };
		case "tl.updateTestCaseCustomFieldDesignValue":
			return setCustomFields(node(p.get("testcaseid"), "testcase"), p);
		case "tl.assignRequirements":
			node = node(p.get("testcaseid"), "testcase");
			for (Object group : (Object[]) p.get("requirements")) {
				for (Object requirement : (Object[]) ((Map<String, Object>) group).get("requirements")) {
					Integer id = id(node(requirement, "requirement"));
					List<Integer> links = (List<Integer>) node.computeIfAbsent("requirements", k -> new ArrayList<>());
					if (!links.contains(id)) {
						links.add(id);
					}
				}
			}
			return true;
		case "tl.getTestCasesForTestPlan": {
			Map<String, Object> testCases = new HashMap<>();
			// Only the plan id is read here. TestLink's method also takes filters such as build,
			// keywords and execution status, which this stub ignores, so every case in the plan
			// comes back, each as a single entry with platform 0.
			for (Object[] entry : planContent.getOrDefault(id(node(p.get("testplanid"), "plan")), List.of())) {
				Map<String, Object> testCase = nodes.get(entry[0]);
				testCases.put(entry[0].toString(), new Object[] { Map.of("tcase_id", entry[0], "tcase_name",
						testCase.get("name"), "testsuite_id", testCase.get("parent"), "exec_status", entry[1],
						"version", testCase.get("version"), "platform_id", 0) });
			}
			return testCases;
		}
		case "tl.getTestSuiteByID": {
			Object ids = p.get("testsuiteid");
			List<Object> suites = new ArrayList<>();
			for (Object id : ids instanceof Object[] ? (Object[]) ids : new Object[] { ids }) {
				node = node(id, "testsuite");
				suites.add(Map.of("id", node.get("id"), "name", node.get("name"), "parent_id", node.get("parent")));
			}
			return suites.toArray();
		}
		case "tl.getTestCaseKeywords":
			return ((List<String>) node(p.get("testcaseid"), "testcase").get("keywords")).stream()
					.map(keyword -> Map.of("keyword", keyword)).toArray();
		default:
			throw new Refusal(-32601, "server error. requested method " + method + " does not exist.");
		}
	}

	private void updateTestCase(Map<String, Object> testCase, Map<String, Object> p) {
		set(testCase, p, "name", "testcasename", "summary", "summary", "preconditions", "preconditions", "status",
				"status", "importance", "importance", "author", "authorlogin");
		if (p.get("keywords") != null) {
			testCase.put("keywords", split((String) p.get("keywords")));
		}
	}

	/** Stores the custom field values; a field that the project does not define fails. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> setCustomFields(Map<String, Object> node, Map<String, Object> p) {
		Map<String, Object> project = node(p.get("testprojectid"), "project");
		Map<String, Object> values = (Map<String, Object>) p.get("customfields");
		for (String name : values.keySet()) {
			if (!((List<String>) project.get("customfields")).contains(name)) {
				return Map.of("status", "failed", "msg", "Custom field " + name + " is not defined for test project "
						+ project.get("name"));
			}
		}
		((Map<String, Object>) node.computeIfAbsent("customfields", k -> new HashMap<>())).putAll(values);
		return Map.of("status", "ok");
	}

	/** Copies the given parameters (param name after node key) that were sent with a value. */
	private static void set(Map<String, Object> node, Map<String, Object> p, String... keyAndParam) {
		for (int i = 0; i < keyAndParam.length; i += 2) {
			if (p.get(keyAndParam[i + 1]) != null) {
				node.put(keyAndParam[i], p.get(keyAndParam[i + 1]));
			}
		}
	}

	private int add(String kind, int parent, Object... fields) {
		Map<String, Object> node = new HashMap<>();
		node.put("id", ++lastId);
		node.put("kind", kind);
		node.put("parent", parent);
		for (int i = 0; i < fields.length; i += 2) {
			node.put((String) fields[i], fields[i + 1]);
		}
		nodes.put(lastId, node);
		return lastId;
	}

	private Integer find(String kind, int parent, String name) {
		return children(kind, parent).stream().filter(n -> name.equals(n.get("name"))).map(TestLinkStandIn::id)
				.findFirst().orElse(null);
	}

	private List<Map<String, Object>> children(String kind, int parent) {
		List<Map<String, Object>> children = new ArrayList<>();
		for (Map<String, Object> node : nodes.values()) {
			if (node.get("kind").equals(kind) && node.get("parent").equals(parent)) {
				children.add(node);
			}
		}
		return children;
	}

	private Map<String, Object> node(Object id, String kind) {
		Map<String, Object> node = id == null ? null : nodes.get(Integer.valueOf(id.toString()));
		if (node == null || !node.get("kind").equals(kind)) {
			throw new Refusal(9000, "The " + kind + " ID (" + id + ") provided does not exist");
		}
		return node;
	}

	private static int id(Map<String, Object> node) {
		return (Integer) node.get("id");
	}

	private static List<String> split(String text) {
		List<String> values = new ArrayList<>();
		for (String value : text.split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}
}
