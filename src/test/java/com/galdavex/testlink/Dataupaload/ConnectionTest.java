/*
 * Checks that connection accepts the right dev key and user of the local test server started for
 * each test. For each project it must list the projects in server order with their test plans. A
 * wrong dev key, an unknown user, a port with nothing listening and an unparsable URL must each
 * give false rather than throw.
 */
package com.galdavex.testlink.Dataupaload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import br.eti.kinoshita.testlinkjavaapi.model.TestPlan;
import br.eti.kinoshita.testlinkjavaapi.model.TestProject;

import org.junit.Test;

public class ConnectionTest extends StandInTestBase {

	@Test
	public void connectsAndListsEachProjectWithItsPlans() {
		assertTrue(tlsetup.connection(url, DEV_KEY, "admin"));
		TestProject[] projects = tlsetup.getAllTestProjects();
		assertArrayEquals(new String[] { "Online Shop", "Mobile App" },
				Arrays.stream(projects).map(TestProject::getName).toArray());
		assertArrayEquals(new String[] { "Release 1.0", "Release 1.1" },
				Arrays.stream(tlsetup.getAllTestPlans(projects[0].getId())).map(TestPlan::getName).toArray());
		assertArrayEquals(new String[] { "Sprint 5" },
				Arrays.stream(tlsetup.getAllTestPlans(projects[1].getId())).map(TestPlan::getName).toArray());
	}

	@Test
	public void refusesWrongDevKeyWrongUserAndDeadUrl() {
		assertFalse(tlsetup.connection(url, "0000", "admin"));
		assertFalse(tlsetup.connection(url, DEV_KEY, "nobody"));
		// Nothing listens on port 1, so the transport failure must surface as false.
		assertFalse(tlsetup.connection("http://127.0.0.1:1/lib/api/xmlrpc/v1/xmlrpc.php", DEV_KEY, "admin"));
		// Fails in the URL constructor, before any request is made.
		assertFalse(tlsetup.connection("not a url", DEV_KEY, "admin"));
	}
}
