/*
 * Adds an SFTP transport service, defined by host, port, authentication value and an optional key,
 * to a domain from the command line. main parses the arguments into the static CMD and prints
 * usage when the help option is present. Otherwise createCommand builds an instance from the
 * parsed values and main calls execute on it. process reads the domain descriptor and whether the
 * domain is running, stops it if needed, and appends an SFTP descriptor to the transport services.
 * It writes the list back with the unchanged configurations and restarts a previously running
 * domain in a finally block.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceSftpCommand extends AbstractCommand {

    //--------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------
    private static final PairOption   DOMAIN_OPT      = 
        new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    private static final PairOption   HOST_OPT        = 
        new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    private static final PairOption   PORT_OPT        = 
        new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    private static final PairOption   AUTHENTICATION_OPT  = 
        new PairOption(
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    private static final PairOption   KEY_OPT              = 
        new PairOption(
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT              = 
        new SingleOption(
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    /**
     * The shared parser must be loaded by setArguments in main before createCommand reads any
     * option from it.
     */
    private static final CommandLine  CMD                   = 
        new CommandLine(
            new Option[] {
                DOMAIN_OPT, HOST_OPT, 
                PORT_OPT, AUTHENTICATION_OPT, 
                HELP_OPT, KEY_OPT});


    //--------------------------------------------------------------------------
    // INSTANCE VARIABLES
    //--------------------------------------------------------------------------
    private String   domain;
    private String   host;
    private int      port;
    private String   authentication;
    private String   key;


	/**
	 * The help path prints usage and exits with status 1 before any command is created. Any
	 * exception is printed after the messages[2] prefix, and main then returns normally without an
	 * explicit exit code.
	 */
	public static void main(
        String[] rawArgs) {
		try {
			CMD.setArguments(rawArgs);
			
			if (CMD.isSet(HELP_OPT)) {
				printUsage();
				System.exit(1);
			}
			
			AbstractCommand command = createCommand();
			command.execute();
		}
		catch (Exception e) {
            String text = messages[2];
			System.out.println(text + e.getMessage());
		}
	}
	
	private static void printUsage() {
		System.out.println(messages[6]);
		System.out.println();
		System.out.println(messages[10]);
		System.out.println();
		System.out.println(messages[8]);
		System.out.println(messages[5]);
		System.out.println(messages[9]);
		System.out.println(messages[7]);
		System.out.println(messages[4]);
		System.out.println(messages[3]);
	}
	
	/**
	 * The domain, host and authentication values are read with getStringValue, each paired with
	 * its own message entry.
	 */
	private static AbstractCommand createCommand() throws Exception {
		String domain         = 
            getStringValue(CMD, DOMAIN_OPT, messages[13]);
		String host           = 
            getStringValue(CMD, HOST_OPT, messages[14]);
		// 22 is passed along with PORT_OPT, and the Long result is narrowed with intValue, so a
		// value beyond the int range would wrap.
		int    port           = 
            getLongValue(
                CMD, PORT_OPT, messages[11], new Long(22)).intValue();
		String authentication = 
            getStringValue(CMD, AUTHENTICATION_OPT, messages[12]);
		// When the key option is absent, an empty string is stored, so key is never null when the
		// command is built here.
		String key            = 
            CMD.isSet(KEY_OPT)?CMD.getOptionValue(KEY_OPT):""; 
			
		return new AddServiceSftpCommand(
			getConfigFile(),
			domain,
			host,
			port,
			authentication,
			key);
	}

    
    //--------------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------------
    public AddServiceSftpCommand(
        String    configFile, 
        String    domain, 
        String    host, 
        int       port, 
        String    authentication, 
        String    key)
    throws ManagerException {
        super(configFile);
        
        this.domain         = domain;
        this.host           = host;
        this.port           = port;
        this.authentication = authentication;
        this.key            = key;
    }
    
    
    @Override
    protected void process()
    throws Exception {
        String                           text;
        DomainDescriptor                 domainDescriptor;
        ServiceDescriptor[]     descriptors;
        SftpServiceDescriptor            descriptor;
        
        text             = messages[1];
        System.out.println(text);
       
        // The descriptor and running state are captured before any change, and the running flag
        // later decides whether the domain is restarted.
        domainDescriptor = getDomainDescriptor(domain);
        
        boolean running = isDomainRunning(domain);

        if (running) {
            manager.stopDomain(domain);
        }
        // Building the descriptor, adding it and saving all happen inside try, so a running domain
        // is started again even if one of these steps throws.
        try {
            descriptors      = 
                domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES);
            // The raw key string is passed through getKey before it reaches the SFTP descriptor.
            descriptor       = 
                new SftpServiceDescriptor(
                    host, port, authentication, getKey(key));
            descriptors      = addService(descriptors, descriptor);
        
            // The domain's existing configurations are written back unchanged, and only the
            // transport list differs from what was read.
            manager.setTransportServices(
                domain, descriptors, domainDescriptor.getConfigurations());
        } finally {
            if (running) {
                manager.startDomain(domain);
            }
        }
        // This message is reached only when the write succeeded and any restart in the finally
        // block did not throw.
        text = messages[0];
        System.out.println(text);
    }

	// First stage of the string decoding: single characters get an extra XOR
	private static char[] toXorChars(String s)
    {
	int seed = 0x64;

	// A fresh char array is produced, so decodeString's in-place XOR leaves the literal untouched.
	char[] chars = s.toCharArray();

	// Only one-character input gets the additional XOR with 0x64.
	if (chars.length == 1)
	{
	    chars[0] = (char)(chars[0] ^ seed);	    
	}

	return chars;
    }

    // Second stage: XOR with a repeating five-value key
    private static String decodeString(char[] chars)
    {
	int seed = 0;

	char[] result = chars;

	int count = chars.length;

	for (int x = 0; x < count; x++)
	{
	    // The key index wraps every five characters. For example, index 9 gives 9 % 5 = 4, which
	    // falls to the default branch and uses 100.
	    switch (x % 5)
	    {
		case 0: seed = 64;break;
		case 1: seed = 69;break;
		case 2: seed = 57;break;
		case 3: seed = 68;break;
		default: seed = 100;break;
	    }

	    result[x] = (char)(result[x] ^ seed);
	}
	
	// The decoded characters become an interned String, so equal results share one instance.
	return new String(result).intern();
    }


    /**
     * Every index from 0 to 14 is referenced in this class, across main, printUsage, createCommand
     * and process. Changing the order of entries changes which text each call prints.
     */
    private static final String[] messages = new String[]{
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))};
}
