package com.elrorio.inet;

import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

/**
 * Runs the login step of a session. handle prepares the session and routes each event: a
 * CredentialsCommand (user name and password) goes to handleSend, a NamedDataRequest goes to
 * handleKeyRequest, and any other event gets a failure built from messages. A successful path
 * copies the account, group and quota from the posted request into SessionAttributes, fires a
 * successful LoginEvent and calls acceptLogin. Failures send a failure reply, and most also fire
 * an unsuccessful LoginEvent.
 */
public class SessionHandler4 extends BaseHandler {

    private static final String[] messages;

    private static final String[] strings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))};

    static {
        // messages must be built after strings, because its second element reuses strings[3].
        // Static initializers run in textual order, so placing it earlier would store null.
        messages = new String[]{decodeString(toChars("")), strings[3]};
    }

    public SessionHandler4(String version) {
        super(version);
    }

    public void handle(AbstractTripleEvent e) {
        Session s = e.getSession();
        // prepare always runs before dispatch, and setHandled runs afterward even for unknown
        // event types.
        prepare(s);
        if (e instanceof CredentialsCommand)
            handleSend((CredentialsCommand) e);
        else if (e instanceof NamedDataRequest)
            handleKeyRequest((NamedDataRequest) e);
        else
            sendFailure(s, messages, false);
        e.setHandled();
    }

    private void handleSend(CredentialsCommand e) {
        Session s = e.getSession();
        String un = e.getFirstText();
        String pwd = e.getNameText();
        try {
            // A non-null parameter text rejects the attempt with strings[0] before anything is
            // posted, and no LoginEvent is fired in that case.
            if (e.getParameterText() != null) {
                sendFailure(s, un, messages, strings[0]);
                return;
            }
            // Any Exception from posting or from the steps after it becomes a failure reply plus a
            // LoginEvent. That event carries the exception message, or the exception's toString
            // when the message is null.
            AuthenticationRequest r = s.post(new AuthenticationRequest(un, pwd, s.getConnection().getRemoteAddress()));
            SessionAttributes.setAccount(r.getAccount(), s);
            SessionAttributes.setGroup(r.getAccountProperties(), s);
            SessionAttributes.setQuota(r.getAccountOptions(), s);
            new LoginEvent(s, un, true, "").fire();
            acceptLogin(s, un, e.getSecondText());
        } catch (Exception ex) {
            sendFailure(s, un, messages, ex.getMessage());
            new LoginEvent(s, un, false, ex.getMessage() != null ? ex.getMessage() : ex.toString()).fire();
        } finally {
            e.setHandled();
        }
    }

    private void handleKeyRequest(NamedDataRequest r) {
        Session s = r.getSession();
        String un = r.getFirstText();
        String ver = r.getSecondText();
        try {
            PublicKey k = new KeyGenerator(s, r.getName3(), r.getDataBytes()).execute().getPublicKey();
            KeyResult kres = s.post(new KeyResult(un, k));
            // Without extra bytes no login happens; the client only gets a key delivery for the
            // name and data it sent. With extra bytes, the body built below goes with them and k
            // to DataSender. The attributes are set and the login accepted only after DataSender
            // completes.
            if (r.getExtraBytes() == null) {
                sendKeyDelivery(s, r);
            } else {
                byte[] body = buildRequestBody(s, un, ver, r.getNameBytes(), r.getDataBytes());
                new DataSender(s, body, r.getExtraBytes(), k).execute();
                SessionAttributes.setAccount(kres.getAccount(), s);
                SessionAttributes.setGroup(kres.getAccountProperties(), s);
                SessionAttributes.setQuota(kres.getAccountOptions(), s);
                new LoginEvent(s, un, true, "").fire();
                acceptLogin(s, un, r.getSecondText());
            }
        } catch (Request.RequestException ex) {
            sendFailure(s, un, messages, ex.getMessage());
            new LoginEvent(s, un, false, ex.getMessage() != null ? ex.getMessage() : ex.toString()).fire();
        } catch (Throwable t) {
            disconnect(s, 11, strings[1]);
        } finally {
            r.setHandled();
        }
    }

    /**
     * Body fields in order: the session's third bytes, the value 50, the user name, the version,
     * strings[3], a true flag, then the name and data bytes. All three strings are written with
     * strings[2]. Reordering them changes the bytes that DataSender receives.
     */
    private byte[] buildRequestBody(Session s, String un, String ver, byte[] n, byte[] d)
            throws Exception {
        ByteArrayOutputStream bros = new ByteArrayOutputStream();
        BinaryIo.writeBytes(SessionAttributes2.getThirdBytes(s), bros);
        BooleanCodec.write(50, bros);
        BinaryIo.writeString(un, strings[2], bros);
        BinaryIo.writeString(ver, strings[2], bros);
        BinaryIo.writeString(strings[3], strings[2], bros);
        BooleanValue.writeValue(true, bros);
        BinaryIo.writeBytes(n, bros);
        BinaryIo.writeBytes(d, bros);
        return bros.toByteArray();
    }

    private void sendKeyDelivery(Session s, NamedDataRequest r) {
        new KeyDelivery(s, r.getName3(), r.getDataBytes()).create().send();
    }

	/**
	 * One-character literals get the index-4 constant here before decodeString; others pass
	 * through.
	 */
	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x38;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		// XORs each char in place with the constant chosen by index mod 5 and returns the interned
		// result.
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x43;
				break;
			case 1:
				tc[i] ^= 0x56;
				break;
			case 2:
				tc[i] ^= 0x24;
				break;
			case 3:
				tc[i] ^= 0x41;
				break;
			default:
				tc[i] ^= 0x38;
				break;
			}
		}
		return new String(tc).intern();
	}

}
