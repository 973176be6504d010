package com.galdavex.testlink.Dataupaload;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;

import standin.TestLinkStandIn;

/** Starts a fresh TestLink stand-in with the data file of stubs/ for each test. */
public abstract class StandInTestBase {
	protected static final String DEV_KEY = "2f4a9c1e7b3d5a8f6c0e9d2b4a7f1c3e";
	protected TestLinkStandIn standIn;
	protected String url;
	protected TestlinkSetup tlsetup = new TestlinkSetup();

	@Before
	public void startStandIn() throws Exception {
		standIn = new TestLinkStandIn(Path.of("stubs/testlink-data.txt"));
		url = standIn.start(0);
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}
}
