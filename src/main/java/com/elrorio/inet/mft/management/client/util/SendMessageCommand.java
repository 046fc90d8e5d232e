package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.MailMessage;
import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Command which sends a mail message to the e-mail addresses of all accounts of a domain.
 */
public class SendMessageCommand extends AbstractCommand {

    // cli options
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TYPE_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DEBUG_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PASS_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption FROM_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption SUBJECT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption BODY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);

    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, HOST_OPT, PORT_OPT, TYPE_OPT, DEBUG_OPT, USER_OPT, PASS_OPT, FROM_OPT, SUBJECT_OPT, BODY_OPT, HELP_OPT});

    private String domain;
    private String host;
    private int port;
    private String type;
    private boolean debug;
    private String username;
    private String password;
    private String from;
    private String subject;
    private String body;

    public SendMessageCommand(String configFile, String domain, String host, int port, String type, boolean debug,
        String username, String password, String from, String subject, String body) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.type = type;
        this.debug = debug;
        this.username = username;
        this.password = password;
        this.from = from;
        this.subject = subject;
        this.body = body;
    }

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        }
        catch (Exception e) {
            System.out.println(ERROR_MESSAGE_PREFIX + e.getMessage());
        }
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, DOMAIN_PROMPT);
        String host = getStringValue(CMD, HOST_OPT, HOST_PROMPT);
        int port = getLongValue(CMD, PORT_OPT, PORT_PROMPT, new Long(25)).intValue();
        String type = getStringValue(CMD, TYPE_OPT, TYPE_PROMPT).toLowerCase();
        while (!type.equals(FTP_TYPE) && !type.equals(SMTP_TYPE) && !type.equals(ALTERNATE_SMTP_TYPE)) {
            type = getStringValue(CMD, TYPE_OPT, TYPE_PROMPT).toLowerCase();
        }

        boolean debug = getBooleanValue(CMD, DEBUG_OPT, DEBUG_PROMPT, DEBUG_DEFAULT);

        String username = getStringValue(CMD, USER_OPT, USER_PROMPT);
        String password = "";
        if (StringTools.isValidString(username)) {
            password = getStringValue(CMD, PASS_OPT, PASSWORD_PROMPT);
        }

        String from = getStringValue(CMD, FROM_OPT, FROM_PROMPT);
        String subject = getStringValue(CMD, SUBJECT_OPT, SUBJECT_PROMPT);
        String body = getStringValue(CMD, BODY_OPT, BODY_PROMPT);

        return new SendMessageCommand(getConfigFile(), domain, host, port, type, debug, username, password, from, subject, body);
    }

    private static void printUsage() {
        System.out.println(USAGE_HEADER);
        System.out.println();
        System.out.println(USAGE_SYNTAX);
        System.out.println();
        System.out.println(USAGE_OPTION_1);
        System.out.println(USAGE_OPTION_2);
        System.out.println(USAGE_OPTION_3);
        System.out.println(USAGE_OPTION_4);
        System.out.println(USAGE_OPTION_5);
        System.out.println(USAGE_OPTION_6);
        System.out.println(USAGE_OPTION_7);
        System.out.println(USAGE_OPTION_8);
        System.out.println(USAGE_OPTION_9);
        System.out.println(USAGE_OPTION_10);
        System.out.println(USAGE_OPTION_11);
    }

    @Override
    protected void process() throws Exception {
        System.out.println(SENDING_MESSAGE);
        Account[] accounts = manager.getAccounts(domain);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < accounts.length; i++) {
            String m = accounts[i].getEmailAddress();
            EmailValidator v = new EmailValidator(m);
            if (v.isValid()) {
                buffer.append(v.getAddress());
                buffer.append("");
            }
        }

        if (type.equals(FTP_TYPE)) {
            FtpClient c = new FtpClient();
            c.setDebug(debug);

            try {
                c.setHost(host);
                c.setPort(port);
                c.connect();

                if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                    c.login(username, password);
                }

                MailMessage m = new MailMessage();
                m.setTo(from);
                m.setFrom(from);
                m.setBcc(buffer.toString());
                m.setSubject(subject);
                m.setBody(body.getBytes());

                c.sendMessage(m);
            }
            catch (Exception e) {
                throw e;
            }
            finally {
                c.disconnect();
            }
        }
        else {
            SmtpClient c = new SmtpClient(host, port);
            c.setDebug(debug);

            try {
                c.setMode(type.equals(SMTP_TYPE) ? 0 : 1);

                c.connect();

                if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                    c.login(username, password);
                }

                MailMessage m = new MailMessage();
                m.setTo(from);
                m.setFrom(from);
                m.setBcc(buffer.toString());
                m.setSubject(subject);
                m.setBody(body.getBytes());

                c.sendMessage(m);
            }
            catch (Exception e) {
                throw e;
            }
            finally {
                c.disconnect();
            }
        }

        System.out.println(SENT_MESSAGE);
    }

    private static final String ERROR_MESSAGE_PREFIX = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_10 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_8 = decodeString(toXorChars(""));
    private static final String USAGE_SYNTAX = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_7 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_5 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_3 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_2 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_1 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_6 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_11 = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_9 = decodeString(toXorChars(""));
    private static final String USAGE_HEADER = decodeString(toXorChars(""));
    private static final String USAGE_OPTION_4 = decodeString(toXorChars(""));
    private static final String SENDING_MESSAGE = decodeString(toXorChars(""));
    private static final String FTP_TYPE = decodeString(toXorChars(""));
    private static final String SENT_MESSAGE = decodeString(toXorChars(""));
    private static final String SMTP_TYPE = decodeString(toXorChars(""));
    private static final String HOST_PROMPT = decodeString(toXorChars(""));
    private static final String DEBUG_DEFAULT = decodeString(toXorChars(""));
    private static final String BODY_PROMPT = decodeString(toXorChars(""));
    private static final String PASSWORD_PROMPT = decodeString(toXorChars(""));
    private static final String TYPE_PROMPT = decodeString(toXorChars(""));
    private static final String SUBJECT_PROMPT = decodeString(toXorChars(""));
    private static final String PORT_PROMPT = decodeString(toXorChars(""));
    private static final String ALTERNATE_SMTP_TYPE = decodeString(toXorChars(""));
    private static final String DOMAIN_PROMPT = decodeString(toXorChars(""));
    private static final String DEBUG_PROMPT = decodeString(toXorChars(""));
    private static final String USER_PROMPT = decodeString(toXorChars(""));
    private static final String FROM_PROMPT = decodeString(toXorChars(""));

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0010';
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i ++) {
            chars[i] ^= (i % 5) == 1 ? '\u0003' : (i % 5) == 0 ? '&' : (i % 5) == 2 ? '~' : (i % 5) == 3 ? '&' : '\u0010';
        }
        return new String(chars).intern();
    }
}
