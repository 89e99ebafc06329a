package com.renvovan.rainbowchat;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test through the app: the replacement server runs before the app loads, the app's IM connection ends after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected final AppDriver d = new AppDriver();

	@BeforeClass
	public static void server() throws Exception
	{
		AppDriver.ensureServer();
	}

	@After
	public void end()
	{
		AppDriver.endProcess();
	}
}
