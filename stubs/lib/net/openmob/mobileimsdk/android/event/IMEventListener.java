/*
 * Stand-in for the IM client library (package net.openmob.mobileimsdk), written from the app's calls:
 * the one listener of the IM connection. API overview at the top of net.openmob.mobileimsdk.android.ClientCoreSDK.
 */
package net.openmob.mobileimsdk.android.event;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.util.List;

/**
 * Events of the IM connection; every call comes on the Android main thread.
 */
public interface IMEventListener
{
	/** Answer to a login (also to an automatic re-login after a lost link): 0 = logged in, else refused. */
	void onLoginResponse(int code);

	/** The link to the server is lost (errorCode -1 = no answer to keep-alives, 301 = session expired); the SDK keeps re-logging in. */
	void onLinkLost(int errorCode);

	/** A data packet from the server: {@code fromUid} "0" = the server itself. Duplicates are filtered out. */
	void onReceiveData(String fingerPrint, String fromUid, String dataContent, int typeu);

	/** An error packet from the server (e.g. 302 = a message was refused: errorMsg says why). */
	void onErrorResponse(int errorCode, String errorMsg);

	/** A QoS message reached the server (its ack came back). */
	void onMessagesBeReceived(String fingerPrint);

	/** QoS messages that got no ack after all resends, or that the server refused. */
	void onMessagesLost(List<Protocal> lostMessages);
}
