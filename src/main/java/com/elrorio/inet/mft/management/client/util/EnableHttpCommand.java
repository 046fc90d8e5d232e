/*
 * Turns on HTTP in the server's web configuration with a given host and port, read from the
 * command line. main fills the static CommandLine, prints usage and exits on help, and otherwise
 * builds the command in createCommand. process, which overrides the base class method, does a
 * read-modify-write: it runs a GetWebConfigurationRequest through the inherited manager and
 * changes only the HTTP address, port and enabled flag. It then sends the modified object back in
 * a SetWebConfigurationTask, together with the tagged properties and certificate data from the
 * same request.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.GetWebConfigurationRequest;
import com.elrorio.inet.mft.management.SetWebConfigurationTask;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

public class EnableHttpCommand extends AbstractCommand
{
    private static final PairOption HOST_OPT;

    private static final PairOption PORT_OPT;

    private static final SingleOption HELP_OPT;

    private static final CommandLine CMD;

    private final String host;

    private final int port;
    private static final String[] strings;

    static {
        // Filled once at class load and read by fixed index in main, printUsage, createCommand and
        // process.
        strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }

    static {
        HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        CMD = new CommandLine(new Option[]{HOST_OPT, PORT_OPT, HELP_OPT});
    }


    public static void main(String[] args)
    {
        try
        {
            // Parsing must happen before isSet and before the option reads in createCommand.
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT))
            {
                printUsage();
                // Exits with 1 after usage, so help never reaches the manager.
                System.exit(1);
            }
            
            AbstractCommand cmd = createCommand();
            cmd.execute();
        }
        catch (Exception e)
        {
            // Failures print a prefix and the exception message; main then returns without calling
            // System.exit.
            System.out.println(strings[0] + e.getMessage());
        }        
    }

    private static void printUsage()
    {
        System.out.println(strings[4]);
        System.out.println();
        
        System.out.println(strings[3]);
        System.out.println();
        
        System.out.println(strings[5]);
        System.out.println(strings[2]);
        System.out.println(strings[1]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String host = getStringValue(CMD, HOST_OPT, strings[8]);
        // getLongValue is given 80 as its last argument. intValue narrows the Long to int by
        // keeping the low 32 bits, so a value above Integer.MAX_VALUE would not survive unchanged.
        int port = getLongValue(CMD, PORT_OPT, strings[9], new Long(80)).intValue();       
        return new EnableHttpCommand(getConfigFile(), host, port);
    }
    
    public EnableHttpCommand(String configFile, String host, int port) throws ManagerException
    {
        super(configFile);
        this.host = host;
        this.port = port;
    }

    @Override
    protected void process() throws Exception
    {        
        System.out.println(strings[6]);
        
        // The same context is used for both the read and the write, tying the two operations
        // together.
        CommonEventContext context = manager.getContext();
        GetWebConfigurationRequest request = new GetWebConfigurationRequest(context);
        // The request must be executed before getWebConfiguration, getTaggedProperties and
        // getCertificateData are read from it.
        manager.executeRequest(request);
        WebConfiguration wc = request.getWebConfiguration();
        wc.setHttpAddress(host);
        wc.setHttpPort(port);
        // Only these three settings change; every other field of the fetched configuration is
        // written back as it was read.
        wc.setHttpEnabled(true);
        // The tagged properties and certificate data from the read request are passed back into
        // the task, so the write carries them along with the modified configuration.
        SetWebConfigurationTask task = new SetWebConfigurationTask(context, wc,
            request.getTaggedProperties(), request.getCertificateData());
        manager.executeRequest(task);
        // The completion message is printed only if executing the task did not throw.
        System.out.println(strings[7]);
        
    }

    private static char[] toXorChars(String text) {
        char[] trans = text.toCharArray();

        // Single-character input is XORed with 111 here; empty and longer inputs are returned as
        // they are.
        if (trans.length == 1) trans[0] ^= 111;

        return trans;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeString(char[] token) {
        for (int i = 0, len = token.length; i < len; i++) {
            char[] xxx = token;
            int yyy = i;
            // The key cycles through 90, 124, 37, 100 and 111 by i % 5. For example, index 8 gives
            // 8 % 5 = 3 and uses 100.
            xxx[yyy] ^= (char) (i % 5 == 0 ? 90 : i % 5 == 1 ? 124 : i % 5 == 2 ? 37 : i % 5 == 3 ? 100 : 111);
        }

        // intern makes equal decoded texts share one pooled String.
        return new String(token).intern();
    }
}
