package com.renvovan.rainbowchat;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A test through the app: the replacement server runs before the app loads, the app's IM connection ends after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected final AppDriver d = new AppDriver();

	private final List<ImPeer> peers = new ArrayList<>();

	@BeforeClass
	public static void server() throws Exception
	{
		AppDriver.ensureServer();
	}

	/** A new user (registered over REST, sex "1" male | "0" female) logged in over IM, played by the test; logged out after it. */
	protected ImPeer newUser(String nickname, String sex) throws IOException
	{
		ImPeer peer = ImPeer.login(ImPeer.register(nickname, sex), "123456");
		peers.add(peer);
		return peer;
	}

	/** The app's user becomes {@code me} (a user the test played so far): its IM session ends, the app logs in as it. */
	protected void launchAs(ImPeer me) throws IOException
	{
		me.logout();
		d.launchLoggedIn(me.uid, "123456");
	}

	@After
	public void end() throws IOException
	{
		for(ImPeer peer : peers)
			peer.logout();
		AppDriver.endProcess();
	}
}
