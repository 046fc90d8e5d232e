/*
 * A command-line tool that switches on HTTPS in the server's web configuration. main parses the
 * arguments into the shared CMD object, builds the command with createCommand and runs it with
 * execute. process reads the current configuration through the manager and sets the HTTPS address,
 * port and key alias on it. It then sends the configuration back in a SetWebConfigurationTask, so
 * the read must come before the write.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.GetWebConfigurationRequest;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.SetWebConfigurationTask;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

public class EnableHttpsCommand
  extends AbstractCommand
{
  private static final PairOption HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption KEY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  /**
   * CMD holds the same option instances that isSet and getOptionValue are later queried with.
   */
  private static final CommandLine CMD = new CommandLine(new Option[] { HOST_OPT, KEY_OPT, PORT_OPT, HELP_OPT });

  private final String host;
  private final int port;
  private final String key;
  
  public static void main(String[] args) {
    try {
      CMD.setArguments(args);
      // Help is handled before createCommand runs, so no command is built and the process exits
      // with status 1.
      if (CMD.isSet(HELP_OPT)) {
        printUsage();
        System.exit(1);
      }

      createCommand().execute();
    } catch (Exception e) {
      System.out.println(encodedStrings[8] + e.getMessage());
    }
  }
  
  private static void printUsage() {
    System.out.println(encodedStrings[5]);
    System.out.println();
    System.out.println(encodedStrings[2]);
    System.out.println();
    System.out.println(encodedStrings[0]);
    System.out.println(encodedStrings[3]);
    System.out.println(encodedStrings[4]);
    System.out.println(encodedStrings[1]);
  }
  
  private static AbstractCommand createCommand() throws Exception {
    String host = getStringValue(CMD, HOST_OPT, encodedStrings[7]);
    // 443 is passed as the default. The Long result is narrowed with intValue, so a value outside
    // the int range would wrap.
    int port = getLongValue(CMD, PORT_OPT, encodedStrings[6], new Long(443L)).intValue();
    // With no key option the key is an empty string, which is still passed through getKey in
    // process.
    String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";
    
    return new EnableHttpsCommand(getConfigFile(), host, port, key);
  }
  
  public EnableHttpsCommand(String configFile, String host, int port, String key) throws ManagerException {
    super(configFile);
    this.host = host;
    this.port = port;
    this.key = key;
  }
  
  @Override
  protected void process() throws Exception {
    System.out.println(encodedStrings[10]);
    
    CommonEventContext context = manager.getContext();
    
    GetWebConfigurationRequest request = new GetWebConfigurationRequest(context);
    // The request must be executed before getWebConfiguration is read, and the returned object is
    // then changed in place.
    manager.executeRequest(request);
    
    WebConfiguration wconf = request.getWebConfiguration();
    wconf.setHttpsAddress(host);
    wconf.setHttpsPort(port);
    wconf.setHttpsEnabled(true);
    wconf.setKeyAlias(getKey(key));
    
    // The tagged properties and certificate data from the same read are passed back, so the write
    // carries them along with the updated configuration.
    SetWebConfigurationTask task = new SetWebConfigurationTask(context, wconf, request.getTaggedProperties(), request.getCertificateData());
    manager.executeRequest(task);
    
    System.out.println(encodedStrings[9]);
  }
  
  /**
   * This array is read only inside methods, which run after class initialization ends, so
   * declaring it after the option fields is fine.
   */
  private static final String[] encodedStrings = new String[11];
  
  static {
    encodedStrings[7] = decodeString(toXorChars(""));
    encodedStrings[6] = decodeString(toXorChars(""));
    encodedStrings[5] = decodeString(toXorChars(""));
    encodedStrings[4] = decodeString(toXorChars(""));
    encodedStrings[2] = decodeString(toXorChars(""));
    encodedStrings[3] = decodeString(toXorChars(""));
    encodedStrings[1] = decodeString(toXorChars(""));
    encodedStrings[0] = decodeString(toXorChars(""));
    encodedStrings[8] = decodeString(toXorChars(""));
    encodedStrings[9] = decodeString(toXorChars(""));
    encodedStrings[10] = decodeString(toXorChars(""));
  }

  /**
   * The extra XOR applies only to values of exactly one character. Combined with index 0 in
   * decodeString, that character ends up XORed with 0x37 ^ 0x59 = 0x6E.
   */
  private static char[] toXorChars(String value) {
    char[] res = value.toCharArray();
    if (res.length == 1)
    {
      // single-character values get an extra XOR on their first character
      res[0] ^= 0x37;
    }
    return res;
  }

  /**
   * Changes the given array in place, XORing each character with one of five constants picked by
   * index mod 5. For example, index 7 gives 7 % 5 = 2 and so 0x09. The result is interned, so
   * equal results share one instance.
   */
  private static String decodeString(char[] xorString)
  {
    int length = xorString.length;
    for (int i = 0; i < length; i++)
    {
      xorString[i] ^= i % 5 == 0 ? 0x59 : i % 5 == 1 ? 0x70 : i % 5 == 2 ? 0x09 : i % 5 == 3 ? 0x36 : 0x37;
    }
    return new String(xorString).intern();
  }
}
