/*
 * Adds an HTTP transport service, with separate flags for HTTP and HTTPS, to a domain unless the
 * domain already has one. main parses the arguments into the shared CMD and then runs
 * createCommand, which reads the domain name and the two required boolean options. A successful
 * run ends with System.exit(0); usage errors and other failures reach System.exit(1). process
 * checks for an existing HTTP descriptor and builds the new transport list before touching the
 * domain. If the domain is running, it is stopped and then restarted around the write.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceHttpCommand extends AbstractCommand {

    
    //--------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------
    private static final PairOption   DOMAIN_OPTION                    = 
        new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    /**
     * Unlike DOMAIN_OPTION, this option is built with the single-name PairOption constructor, and
     * HTTPS_OPTION is built the same way.
     */
    private static final PairOption   HTTP_OPTION                    = 
        new PairOption(
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);

    private static final PairOption   HTTPS_OPTION                    = 
        new PairOption(
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);
	
	
	private static final SingleOption HELP_OPTION                      = 
        new SingleOption(
            decodeString(toXorChars("")),
            false, Integer.MAX_VALUE);
	
	
	private static final CommandLine  CMD                              = 
        new CommandLine(new Option[] {
            DOMAIN_OPTION,
            HTTP_OPTION,
            HTTPS_OPTION,
            HELP_OPTION});
    
    
    //--------------------------------------------------------------------------
    // INSTANCE VARIABLES
    //--------------------------------------------------------------------------
    private String  domain;
    private boolean enableHttp;
    private boolean enableHttps;
    
    
	/**
	 * Both catch paths and a help run that builds no command fall through to System.exit(1). Only
	 * a completed execute exits with 0.
	 */
	public static void main(
        String[] rawArgs) {
        AbstractCommand command;
		try {
			CMD.setArguments(rawArgs);
			
			if (CMD.isSet(HELP_OPTION)) {
				printUsage();
                
                if (AbstractCommand.guardFlag != 0) {
                    command = createCommand();
                    command.execute();
                    System.exit(0);
			    }
			}
			else {
                command = createCommand();
                command.execute();
                System.exit(0);
            }
		}
		catch (IllegalArgumentException e) {
			printUsage();
		}
		catch (Exception e) {
            // messages[6] is printed as a prefix in front of the exception text.
            String text = messages[6];
			System.out.println(text + e.getMessage());
		}
        System.exit(1);
	}
    
    
    private static void printUsage() {
		System.out.println(messages[1]);
		System.out.println();
		System.out.println(messages[0]);
		System.out.println();
		System.out.println(messages[4]);
		System.out.println(messages[5]);
		System.out.println(messages[3]);
		System.out.println(messages[2]);
	}
	

	/**
	 * Both boolean getters receive messages[10] as their shared last argument, and the domain is
	 * read with messages[13].
	 */
	private static AbstractCommand createCommand()
    throws Exception {
		String domain      = getStringValue(
            CMD, DOMAIN_OPTION, messages[13]);
		boolean enableHttp = getBooleanRequiredValue(
            CMD, HTTP_OPTION, messages[11], messages[10]);
		boolean enableHttps = getBooleanRequiredValue(
            CMD, HTTPS_OPTION, messages[12], messages[10]);
		return new AddServiceHttpCommand(
			getConfigFile(),
			domain,
			enableHttp,
			enableHttps);
	}
	
	
    //--------------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------------
	public AddServiceHttpCommand(
        String   configFile, 
        String   domain, 
        boolean  enableHttp, 
        boolean  enableHttps)
    throws ManagerException {
		super(configFile);
		
		this.domain      = domain;
		this.enableHttp  = enableHttp;
		this.enableHttps = enableHttps;
	}
    
    
    @Override
    protected void process() 
    throws Exception {
		DomainDescriptor                 domainDescriptor;
		ServiceDescriptor[]     descriptors;
		HttpServiceDescriptor            descriptor;
		Configuration[]                  configurations;
			
		domainDescriptor = getDomainDescriptor(domain);
		
		// If an HTTP descriptor is already present, the method returns early, so a second one is
		// never added. In that case the domain is neither stopped nor restarted, and the
		// completion message is not printed.
		if (isServiceExists(
                domainDescriptor, 
                HttpServiceDescriptor.class)) {
			System.out.println(messages[7]);
			return;
		}

		System.out.println(messages[9]);
		
		// The new list and the configurations are prepared before the domain is stopped, so a
		// failure here leaves a running domain untouched.
		descriptors       = domainDescriptor.findServiceDescriptors(
            TRANSPORT_SERVICES);
		descriptor        = new HttpServiceDescriptor(
            enableHttp, enableHttps); 
		descriptors       = addService(descriptors, descriptor);
		configurations    = domainDescriptor.getConfigurations();
		
		if (isDomainRunning(domain)) {
			manager.stopDomain(domain);
			// The finally block restarts the domain even when setTransportServices throws.
			try {
			    manager.setTransportServices(domain, descriptors, configurations);
			} finally {
			    manager.startDomain(domain);
			}

if (AbstractCommand.guardFlag != 0) {
		    manager.setTransportServices(domain, descriptors, configurations);
}
		}
		else {
			manager.setTransportServices(domain, descriptors, configurations);
		}
		
		// This message is reached only after the services have been written.
		System.out.println(messages[8]);

    }
    
	// First stage of the string decoding: single characters get an extra XOR
	private static char[] toXorChars(String s)
    {
	int seed = 0x62;

	// toCharArray yields a new array, which decodeString then modifies in place.
	char[] chars = s.toCharArray();

	// Single-character input gets an extra XOR with 0x62, and any other length passes through
	// unchanged.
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
	    // Positions cycle through five key values. For example, index 3 gives 3 % 5 = 3 and
	    // selects 91, and index 8 selects it again.
	    switch (x % 5)
	    {
		case 0: seed = 3;break;
		case 1: seed = 76;break;
		case 2: seed = 84;break;
		case 3: seed = 91;break;
		default: seed = 98;break;
	    }

	    result[x] = (char)(result[x] ^ seed);
	}
	
	// Interning makes equal decoded strings share one instance across the JVM.
	return new String(result).intern();
    }


    /**
     * Fourteen entries are used by position in main, printUsage, createCommand and process, and
     * every index from 0 to 13 is read somewhere. Inserting an entry shifts what those calls
     * print.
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
		decodeString(toXorChars(""))};
}
