package com.elrorio.inet;

public class SessionHandler3 extends BaseHandler {

    public SessionHandler3(String aPath) {
        super(aPath);
    }
    
    public void handle(AbstractTripleEvent aRequest) {
        Session connection = aRequest.getSession();
        prepare(connection);

        if (aRequest instanceof CredentialsCommand)
            processAuthentication((CredentialsCommand)aRequest);
        else
            sendFailure(connection, DEFAULT_REPLY, false);

        aRequest.setHandled();
    }

    private void processAuthentication(CredentialsCommand aCommand) {
        Session connection = aCommand.getSession();
        String username = aCommand.getFirstText();
        String password = aCommand.getNameText();
        try {
            if (aCommand.getParameterText() != null)
                sendFailure(connection, username, DEFAULT_REPLY, MESSAGE_KEY);
            else {
                AuthenticationRequest request = new AuthenticationRequest(
                        username, password, connection.getConnection().getRemoteAddress());
                request = (AuthenticationRequest)connection.post(request);
                SessionAttributes.setAccount(request.getAccount(), connection);
                SessionAttributes.setGroup(request.getAccountProperties(), connection);
                SessionAttributes.setQuota(request.getAccountOptions(), connection);
                new LoginEvent(connection, username, true, "").fire();
                acceptLogin(connection, username, aCommand.getSecondText());
            }
        } catch (Exception ex) {
            sendFailure(connection, username, DEFAULT_REPLY, ex.getMessage());
            new LoginEvent(connection, username, false, ex.getMessage() != null ? ex.getMessage() : ex.toString()).fire();
        } finally {
            aCommand.setHandled();
        }
    }

    private static final String MESSAGE_KEY = xorDecode(toXorChars(""));
    private static final String[] DEFAULT_REPLY = {xorDecode(
            toXorChars(""))};

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0x6f;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x3b; break;
                case 1 : key = 0x31; break;
                case 2 : key = 0x3c; break;
                case 3 : key = 0x5; break;
                default: key = 0x6f;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }
}
