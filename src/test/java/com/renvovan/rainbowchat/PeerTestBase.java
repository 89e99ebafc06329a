package com.renvovan.rainbowchat;

import org.junit.After;
import org.junit.Before;

/** A test through the app with another user beside it, played over IM: logged in before each test, out after it. */
public abstract class PeerTestBase extends AppTestBase
{
	private final String peerUid;
	/** the other user */
	protected ImPeer peer;

	protected PeerTestBase(String peerUid)
	{
		this.peerUid = peerUid;
	}

	@Before
	public void peerLogsIn() throws Exception
	{
		peer = ImPeer.login(peerUid, "123456");
	}

	@After
	public void peerLogsOut() throws Exception
	{
		peer.logout();
	}
}
