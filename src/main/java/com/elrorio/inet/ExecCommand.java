package com.elrorio.inet;

public class ExecCommand extends AbstractTransferTask
{
    public static final String commandName = decryptString(toXorChars(""));
        
    public ExecCommand() {}

    public ExecCommand(ExecCommand template) { super(template); }

    @Override
    public Object clone() { return new ExecCommand(this); }

    @Override
    protected void execute() 
          throws Exception
    {
        ByteRecordBase msg = createMessage();

        channel.send(msg);

        ByteRecordBase r = readResponse();

        checkResponse(r);
    }

    private ByteRecordBase createMessage()
    {
        return new UserAuthRequest(model.getUser(), name, commandName, new byte[0]);
    }

    private static char[] toXorChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 71);
        }
        return c;
    }

    private static String decryptString(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 116); break;
                case 1: t[v] = (char)(t[v] ^ 85); break;
                case 2: t[v] = (char)(t[v] ^ 34); break;
                case 3: t[v] = (char)(t[v] ^ 9); break;
                default: t[v] = (char)(t[v] ^ 71); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
