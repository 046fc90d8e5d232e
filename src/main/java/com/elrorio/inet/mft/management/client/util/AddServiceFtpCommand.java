/*
 * Adds an FTP transport service to one domain from the command line. main loads the raw arguments
 * into the shared static CMD parser and prints usage when the help option is present. Otherwise
 * createCommand reads the domain, host, port, type and optional key from CMD and builds an
 * instance, and main calls execute on it. The overridden process hook loads the domain descriptor
 * and stops the domain if it is running. It then appends a new FTP descriptor to the transport
 * services and writes the list back, restarting the domain in a finally block.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceFtpCommand extends AbstractCommand {

    
    //--------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------
    private static final PairOption   DOMAIN_OPT = 
        new PairOption(
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		false, Integer.MAX_VALUE);
	private static final PairOption   HOST_OPT   = 
        new PairOption(
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		false, Integer.MAX_VALUE);
	private static final PairOption   PORT_OPT   = 
        new PairOption(
		decodeString(toXorChars("")), 
		decodeString(toXorChars("")),
		false, Integer.MAX_VALUE);
	private static final PairOption   TYPE_OPT   = 
        new PairOption(
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		false, Integer.MAX_VALUE);
	private static final PairOption   KEY_OPT    = 
        new PairOption(
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		false, Integer.MAX_VALUE);
	private static final SingleOption HELP_OPT   = 
        new SingleOption(
		decodeString(toXorChars("")),
		false, Integer.MAX_VALUE);
	/**
	 * One parser shared by every static method here; setArguments must run before createCommand,
	 * because the value getters read CMD's parsed state.
	 */
	private static final CommandLine  CMD        = new CommandLine(
		new Option[]{DOMAIN_OPT,
                     HOST_OPT,
                     PORT_OPT,
                     TYPE_OPT,
                     KEY_OPT,
                     HELP_OPT});
    
    
    //--------------------------------------------------------------------------
    // INSTANCE VARIABLES
    //--------------------------------------------------------------------------
	private final String domain;
	private final String host;
	private final int    port;
	private final String type;
	private final String key;
    
    
	/**
	 * With the help option set, usage is printed and the JVM exits with status 1 before any
	 * command is built. Any exception from parsing, building or executing is printed after the
	 * messages[8] prefix, and main then returns without calling System.exit.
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
            String text = messages[8];
			System.out.println(text + e.getMessage());
		}
	}
	
	
	private static void printUsage() {
		System.out.println(messages[3]);
		System.out.println();
		System.out.println(messages[4]);
		System.out.println();
		System.out.println(messages[0]);
		System.out.println(messages[2]);
		System.out.println(messages[7]);
		System.out.println(messages[1]);
		System.out.println(messages[6]);
		System.out.println(messages[5]);
	}
	
	
	/**
	 * Every value is read from CMD, so this only works after main has called setArguments.
	 */
	private static AbstractCommand createCommand()
    throws Exception {
		String domain = getStringValue(CMD, DOMAIN_OPT, messages[13]);
		String host   = getStringValue(CMD, HOST_OPT,   messages[14]);
		// The value comes back as a Long and is narrowed with intValue, so a number outside the
		// int range would wrap rather than fail.
		int    port   = getLongValue(CMD,   PORT_OPT,   messages[11], 
			                         new Long(21)).intValue();
		String type   = getStringValue(CMD, TYPE_OPT,   messages[12]);
		// An absent key becomes an empty string, so the constructor never receives null for it
		// from this path.
		String key    = CMD.isSet(KEY_OPT)?CMD.getOptionValue(KEY_OPT):""; 
		return new AddServiceFtpCommand(
			getConfigFile(),
			domain,
			host,
			port,
			type,
			key);
	}
    
    
    //--------------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------------
	public AddServiceFtpCommand(
		String configFile, 
		String domain, 
		String host, 
		int    port, 
		String type, 
		String key)
    throws ManagerException {
		super(configFile);
		
		this.domain = domain;
		this.host   = host;
		this.port   = port;
		this.type   = type;
		this.key    = key;
	}
	
    
    @Override
    protected void process() 
    throws Exception {
        String            text;
        DomainDescriptor  domainDescriptor;
		FtpServiceDescriptor descriptor;
        ServiceDescriptor[] descriptors;

        text             = messages[9];
		System.out.println(text);

        // The descriptor is read before the domain is stopped, and its transport list and
        // configurations are reused unchanged below.
        domainDescriptor = getDomainDescriptor(domain);
        
        boolean running = isDomainRunning(domain);

        // The domain is stopped only if it was running, and the same flag decides the restart in
        // the finally block.
        if (running) {
		    manager.stopDomain(domain);
		}
        
        // The finally block restarts a domain that was running even when building or saving the
        // services throws. A domain that was stopped at the start is left stopped.
        try {
		    descriptors      = domainDescriptor.findServiceDescriptors(
                TRANSPORT_SERVICES);
		    descriptor       = new FtpServiceDescriptor(
                host, port, type, getKey(key));
		    // The array returned by addService replaces the one read from the domain, and that
		    // returned array is what gets written.
		    descriptors      = addService(descriptors, descriptor);

            // The complete transport list is written together with the domain's existing
            // configurations, so only the services change.
            manager.setTransportServices(
                domain, descriptors, 
                domainDescriptor.getConfigurations());
        } finally {
            if (running) {
                manager.startDomain(domain);
            }
        }
        text = messages[10];
		System.out.println(text);
    }

	// First stage of the string decoding: single characters get an extra XOR
	private static char[] toXorChars(String s)
    {
	int seed = 0x6c;

	// toCharArray returns a new array, so decodeString can XOR it in place without touching the
	// literal.
	char[] chars = s.toCharArray();

	// Only one-character input gets this extra XOR. Longer input is returned unchanged.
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

	// result aliases the input array, so the XOR below rewrites the caller's array in place.
	char[] result = chars;

	int count = chars.length;

	for (int x = 0; x < count; x++)
	{
	    // The key repeats every five positions. For example, index 7 gives 7 % 5 = 2, which
	    // selects 67.
	    switch (x % 5)
	    {
		case 0: seed = 122;break;
		case 1: seed = 64;break;
		case 2: seed = 67;break;
		case 3: seed = 42;break;
		default: seed = 108;break;
	    }

	    result[x] = (char)(result[x] ^ seed);
	}
	
	return new String(result).intern();
    }


    /**
     * Static initializers run in textual order, so this array is filled after the option constants
     * even though it is declared last. Every one of its fifteen entries is read by index in this
     * class, so reordering entries changes what each caller prints.
     */
    private static final String[]     messages     = new String[]{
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
