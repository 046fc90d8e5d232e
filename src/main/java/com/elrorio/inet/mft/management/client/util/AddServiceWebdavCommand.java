/*
 * Command-line tool that adds a WebDAV transport service to one domain. main parses the arguments
 * into the shared static CommandLine. createCommand builds an instance from the domain and the
 * HTTP and HTTPS values, then calls execute on it, while process holds the actual change. process
 * writes the domain's transport service list, extended with the new descriptor, back through the
 * manager, and stops a running domain for that write before starting it again. All printed text is
 * taken by index from webdavStrings, which decodeString fills during class initialization.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends AbstractCommand {

  /**
   * Success exits with status 0 inside the try. Any path that reaches the end of the method exits
   * with status 1, including the help path that only prints usage. An IllegalArgumentException
   * from parsing, building or executing prints usage rather than a message. Any other exception
   * prints webdavStrings[4] followed by its message.
   */
  public static void main(String[] arguments) {
    try {
      CMD.setArguments(arguments);
      if (CMD.isSet(HELP_OPTION)) {
        printUsage();
        if (EXITING_ON != 0) {
          createCommand().execute();
          System.exit(0);
        }
      } else {
        createCommand().execute();
        System.exit(0);
      }
    } catch (IllegalArgumentException e) {
      printUsage();
    } catch (Exception e) {
      System.out.println(webdavStrings[4] + e.getMessage());
    }
    System.exit(1);
  }

  /**
   * Prints the usage text as fixed webdavStrings entries in a set order, with two blank lines
   * separating the first three blocks.
   */
  private static void printUsage() {
    System.out.println(webdavStrings[6]);
    System.out.println();
    System.out.println(webdavStrings[7]);
    System.out.println();
    System.out.println(webdavStrings[8]);
    System.out.println(webdavStrings[10]);
    System.out.println(webdavStrings[9]);
    System.out.println(webdavStrings[5]);
  }

  /**
   * Both switches go through getBooleanRequiredValue with the same webdavStrings[0] argument and
   * their own label. The configuration file path comes from getConfigFile, not from these options.
   */
  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPTION, webdavStrings[1]);
    boolean enableHttp = getBooleanRequiredValue(CMD, HTTP_OPTION, webdavStrings[3], webdavStrings[0]);
    boolean enableHttps = getBooleanRequiredValue(CMD, HTTPS_OPTION, webdavStrings[2], webdavStrings[0]);

    return new AddServiceWebdavCommand(getConfigFile(), domain, enableHttp, enableHttps);
  }

  // Must be initialized before any string below is decoded.
  private static final int[] XOR_KEYS = { 105, 57, 90, 19, 48 };

  private static final PairOption DOMAIN_OPTION = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption HTTP_OPTION = new PairOption(
      decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption HTTPS_OPTION = new PairOption(
      decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPTION = new SingleOption(
      decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  /**
   * Declared after the four options because static fields initialize in text order; placed
   * earlier, this array would hold nulls.
   */
  private static final CommandLine CMD = new CommandLine(
      new Option[] { DOMAIN_OPTION, HTTP_OPTION, HTTPS_OPTION, HELP_OPTION });

  public AddServiceWebdavCommand(String configFile,
                                 String domain,
                                 boolean enableHttp,
                                 boolean enableHttps) throws ManagerException {
    super(configFile);
    this.domain = domain;
    this.enableHttp = enableHttp;
    this.enableHttps = enableHttps;
  }

  @Override
  protected void process() throws Exception {
    DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
    boolean serviceExists = isServiceExists(domainDescriptor, WebDavServiceDescriptor.class);
    if (serviceExists) {
      System.out.println(webdavStrings[13]);
    } else {
      System.out.println(webdavStrings[12]);
      TransportServiceDescriptor[] middleware = addService(
          domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
          new WebDavServiceDescriptor(enableHttp, enableHttps));

      Configuration[] configurations = domainDescriptor.getConfigurations();
      boolean domainRunning = isDomainRunning(domain);
      if (domainRunning) {
        manager.stopDomain(domain);
        // The finally restarts the domain even when the write throws; that exception then
        // propagates to main after the restart.
        try {
          manager.setTransportServices(domain, middleware, configurations);
        } finally {
          manager.startDomain(domain);
        }
        if (EXITING_ON != 0) {
          manager.setTransportServices(domain, middleware, configurations);
        }
      } else {
        manager.setTransportServices(domain, middleware, configurations);
      }
      System.out.println(webdavStrings[11]);
    }
  }

  /**
   * Set once by the constructor and read only by process.
   */
  private String domain;
  private boolean enableHttp;
  private boolean enableHttps;

  /**
   * Returns a new array from toCharArray. Only a one-character input gets an extra XOR with 48;
   * longer inputs pass through unchanged. For that single character the net effect after
   * decodeString is XOR with 105 ^ 48 = 89.
   */
  private static char[] toXorChars(String content) {
    final char[] chars = content.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 48);
    }
    return chars;
  }

  /**
   * Works in place on the array it is given, XOR-ing position i with XOR_KEYS[i % 5]. For example,
   * position 7 uses XOR_KEYS[2] = 90. Interning makes equal results share one String instance.
   */
  private static String decodeString(char[] data) {
    char[] output = data;
    for (int i = 0, length = output.length; i < length; i += 1) {
      output[i] = (char) (output[i] ^ XOR_KEYS[i % 5]);
    }
    return new String(output).intern();
  }

  /**
   * Callers refer to entries by position, so reordering or inserting entries changes which text
   * each call site prints.
   */
  private static final String[] webdavStrings = new String[] {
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
      decodeString(toXorChars(""))
  };
}
