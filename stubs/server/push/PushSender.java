/*
 * Stands in for the push server's sending part (the androidpn server): logs in to the XMPP server (Prosody, see
 * stubs/prosody) as the sender account, which it registers in-band on first use, and sends the notification IQ
 * (androidpn:iq:notification) to a user's AndroidpnClient resource, where the library's XmppManager listens.
 * java push.PushSender <user> <message> [host]
 */
package push;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class PushSender {

	static final String ACCOUNT = "pushsender";
	static final String PASSWORD = "pushsender";

	/** Sends the message to user@host/AndroidpnClient; fails when the server answers with an error (user not online). */
	public static void send(String host, String user, final String message) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host, 5222);
		config.setSelfSignedCertificateEnabled(true); // the server's certificate is made at its start
		config.setSASLAuthenticationEnabled(false);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		try {
			try {
				connection.getAccountManager().createAccount(ACCOUNT, PASSWORD);
			} catch (XMPPException e) {
				// registered on an earlier run (409)
			}
			connection.login(ACCOUNT, PASSWORD, "PushSender");

			IQ notification = new IQ() {
				public String getChildElementXML() {
					return "<notification xmlns=\"androidpn:iq:notification\"><message>"
							+ StringUtils.escapeForXML(message) + "</message></notification>";
				}
			};
			notification.setType(IQ.Type.SET);
			notification.setTo(user + "@" + connection.getServiceName() + "/AndroidpnClient");
			PacketCollector answers = connection.createPacketCollector(new PacketIDFilter(notification.getPacketID()));
			connection.sendPacket(notification);
			// the client does not answer; the server answers at once with an error when nobody is there
			IQ answer = (IQ) answers.nextResult(SmackConfiguration.getPacketReplyTimeout() / 5);
			answers.cancel();
			if (answer != null && answer.getType() == IQ.Type.ERROR) {
				throw new XMPPException(answer.getError());
			}
		} finally {
			connection.disconnect();
		}
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: java push.PushSender <user> <message> [host]");
			System.exit(2);
		}
		try {
			send(args.length > 2 ? args[2] : "localhost", args[0], args[1]);
			System.out.println("sent to " + args[0]);
		} catch (XMPPException e) {
			System.err.println("not sent: " + e.getMessage());
			System.exit(1);
		}
	}
}
