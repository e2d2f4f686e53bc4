package stubserver;

import static stubserver.StubServer.num;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stand-in chat server for tests and local runs (not part of the app): a minimal XMPP server on
 * stub.ip:5222 for the app's Smack 3.2 client. Plain TCP, no TLS, no SASL: the stream header is
 * answered with empty stream features, the login is jabber:iq:auth (XEP-0078, plain password),
 * where the user name is "<app_id>_<user_id>" and the password must be a live own-API access
 * token of that user (the stub's tokens table). A roster request gets an empty roster; presence
 * is ignored. A message to "<localpart>@<this domain>" goes to every logged-in session of that
 * account, with the sender's full JID as "from". Messages to an account with no session, or to
 * another domain, are dropped (the app fetches missed messages over the API, messages/unread).
 */
class XmppStub {

	static final int PORT = 5222;

	private final StubServer s;
	/** Logged-in sessions by account (JID localpart). */
	private final Map<String, List<Session>> online = new HashMap<String, List<Session>>();
	private final List<Session> all = new ArrayList<Session>();

	XmppStub(StubServer s) {
		this.s = s;
	}

	void start(InetAddress addr) throws IOException {
		final ServerSocket server = new ServerSocket(PORT, 50, addr);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								new Session(socket).run();
							}
						}, "xmpp-stub-session");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "xmpp-stub");
		t.setDaemon(true);
		t.start();
	}

	/** Closes every session (StubServer.reset: tokens of the old state are gone). */
	void closeAll() {
		List<Session> copy;
		synchronized (this) {
			copy = new ArrayList<Session>(all);
		}
		for (Session session : copy) session.close();
	}

	/** One element read from the stream, with its attributes, children and text. */
	static class Node {
		String name, ns;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();
		final StringBuilder text = new StringBuilder();

		Node child(String name) {
			for (Node n : children) if (n.name.equals(name)) return n;
			return null;
		}

		String text(String child) {
			Node n = child(child);
			return n == null ? null : n.text.toString();
		}
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		private String domain;
		private String account;
		private String jid;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			synchronized (XmppStub.this) {
				all.add(this);
			}
			try {
				InputStream in = socket.getInputStream();
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(in, "UTF-8");
				while (r.next() != XMLStreamConstants.START_ELEMENT) {
					// prolog
				}
				domain = r.getAttributeValue(null, "to");
				send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
						+ " xmlns:stream='http://etherx.jabber.org/streams' from='" + esc(domain) + "' id='"
						+ UUID.randomUUID().toString().substring(0, 8) + "' version='1.0'><stream:features/>");
				while (r.hasNext()) {
					int e = r.next();
					if (e == XMLStreamConstants.END_ELEMENT) break; // </stream:stream>
					if (e == XMLStreamConstants.START_ELEMENT) handle(read(r));
				}
			} catch (IOException | XMLStreamException e) {
				// the client went away
			} finally {
				close();
			}
		}

		private Node read(XMLStreamReader r) throws XMLStreamException {
			Node n = new Node();
			n.name = r.getLocalName();
			n.ns = r.getNamespaceURI();
			for (int i = 0; i < r.getAttributeCount(); i++) n.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
			while (true) {
				int e = r.next();
				if (e == XMLStreamConstants.START_ELEMENT) n.children.add(read(r));
				else if (e == XMLStreamConstants.CHARACTERS || e == XMLStreamConstants.CDATA) n.text.append(r.getText());
				else if (e == XMLStreamConstants.END_ELEMENT) return n;
			}
		}

		private void handle(Node n) throws IOException {
			String id = n.attrs.get("id") == null ? "" : esc(n.attrs.get("id"));
			String type = n.attrs.get("type");
			if (n.name.equals("iq") && ("get".equals(type) || "set".equals(type))) {
				Node q = n.children.isEmpty() ? null : n.children.get(0);
				String ns = q == null ? "" : q.ns;
				if (ns.equals("jabber:iq:auth") && type.equals("get")) {
					send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>"
							+ esc(String.valueOf(q.text("username"))) + "</username><password/><resource/></query></iq>");
				} else if (ns.equals("jabber:iq:auth")) {
					auth(id, q.text("username"), q.text("password"), q.text("resource"));
				} else if (ns.equals("jabber:iq:roster") && jid != null && type.equals("get")) {
					send("<iq type='result' id='" + id + "' to='" + esc(jid) + "'><query xmlns='jabber:iq:roster'/></iq>");
				} else {
					send("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable"
							+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				}
			} else if (n.name.equals("message") && jid != null) {
				route(n);
			}
		}

		/** Logs in when the password is a live access token of the user named "<app_id>_<user_id>". */
		private void auth(String id, String username, String password, String resource) throws IOException {
			boolean ok = false;
			if (username != null && password != null && jid == null) {
				String[] parts = username.split("_", 2);
				synchronized (s.lock) {
					Map<String, Object> t = s.find("tokens", "access_token", password);
					Map<String, Object> u = parts.length < 2 ? null : s.find("users", "id", parts[1]);
					ok = t != null && u != null && parts[1].equals(t.get("user_id")) && parts[0].equals(u.get("app_id"))
							&& num(t.get("expires_at")) >= System.currentTimeMillis();
				}
			}
			if (!ok) {
				send("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized"
						+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				return;
			}
			account = username;
			jid = username + "@" + domain + "/" + (resource == null || resource.isEmpty() ? "stub" : resource);
			synchronized (XmppStub.this) {
				List<Session> l = online.get(account);
				if (l == null) online.put(account, l = new ArrayList<Session>());
				l.add(this);
			}
			send("<iq type='result' id='" + id + "' to='" + esc(jid) + "'/>");
		}

		/** Delivers a message to every session of the addressed account of this domain. */
		private void route(Node n) {
			String to = n.attrs.get("to");
			if (to == null || !to.contains("@")) return;
			String local = to.substring(0, to.indexOf('@'));
			String rest = to.substring(to.indexOf('@') + 1);
			if (!rest.replaceFirst("/.*", "").equalsIgnoreCase(domain)) return; // no other servers
			StringBuilder sb = new StringBuilder("<message from='").append(esc(jid)).append("' to='").append(esc(to));
			for (String a : new String[] { "type", "id" }) {
				if (n.attrs.get(a) != null) sb.append("' ").append(a).append("='").append(esc(n.attrs.get(a)));
			}
			sb.append("'>");
			for (String c : new String[] { "body", "thread" }) {
				if (n.text(c) != null) sb.append('<').append(c).append('>').append(esc(n.text(c))).append("</").append(c).append('>');
			}
			sb.append("</message>");
			List<Session> targets;
			synchronized (XmppStub.this) {
				targets = online.containsKey(local) ? new ArrayList<Session>(online.get(local)) : new ArrayList<Session>();
			}
			for (Session t : targets) {
				try {
					t.send(sb.toString());
				} catch (IOException e) {
					t.close();
				}
			}
		}

		private void send(String xml) throws IOException {
			synchronized (this) {
				out.write(xml);
				out.flush();
			}
		}

		void close() {
			synchronized (XmppStub.this) {
				all.remove(this);
				if (account != null && online.containsKey(account)) online.get(account).remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
