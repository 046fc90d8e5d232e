/*
 * Command-line tool that maps an extra virtual path in one user account onto a real directory.
 * main parses the arguments into the static CommandLine, and createCommand requires domain, user,
 * virtual path and real path. process fetches the account, rebuilds its resource list with addPath
 * and stores it back through manager.setAccount. A virtual path that is already mapped is replaced
 * rather than added twice. Printed text comes from directoryStrings by index.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddUserDirectoryCommand extends AbstractCommand {

  /**
   * Success exits with status 0 inside the try, and a path reaching the end exits with status 1.
   * An IllegalArgumentException prints usage; any other exception prints directoryStrings[7] plus
   * its message.
   */
  public static void main(String[] arguments) {
    try {
      CMD.setArguments(arguments);
      if (CMD.isSet(HELP_OPT)) {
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
      System.out.println(directoryStrings[7] + e.getMessage());
    }
    System.exit(1);
  }

  private static void printUsage() {
    System.out.println(directoryStrings[6]);
    System.out.println();
    System.out.println(directoryStrings[5]);
    System.out.println();
    System.out.println(directoryStrings[4]);
    System.out.println(directoryStrings[0]);
    System.out.println(directoryStrings[3]);
    System.out.println(directoryStrings[2]);
    System.out.println(directoryStrings[1]);
  }

  /**
   * All four values are required through getStringValue, each with its own directoryStrings label.
   */
  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPT, directoryStrings[10]);
    String account = getStringValue(CMD, USER_OPT, directoryStrings[8]);
    String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, directoryStrings[9]);
    String realPath = getStringValue(CMD, REALPATH_OPT, directoryStrings[11]);

    String configFile = getConfigFile();

    return new AddUserDirectoryCommand(configFile, domain, account, virtualPath, realPath);
  }

  private static final PairOption DOMAIN_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption USER_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption REALPATH_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption VIRTUAL_PATH_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT =
      new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  /**
   * Placed after the option fields because static fields initialize in text order.
   */
  private static final CommandLine CMD = new CommandLine(
      new Option[] { DOMAIN_OPT, USER_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT });

  public AddUserDirectoryCommand(String configFile, String domain, String account, String virtualPath, String realPath)
      throws ManagerException {
    super(configFile);
    this.domain = domain;
    this.account = account;
    this.virtualPath = virtualPath;
    this.realPath = realPath;
  }

  @Override
  protected void process() throws Exception {
    try {
      Account account = getAccount(domain, this.account);
      System.out.println(directoryStrings[13]);
      account.setResources(addPath(account.getResources()));
      manager.setAccount(domain, account);
      System.out.println(directoryStrings[12] + realPath + directoryStrings[17]
          + this.account + directoryStrings[16]);
    } catch (NoSuchAccountException e) {
      System.out.println(directoryStrings[15] + this.account + directoryStrings[14]);
    }
  }

  /**
   * The resources are copied into an ArrayList because the list from Arrays.asList is fixed-size
   * and cannot remove entries. Matching uses exact String.equals, so "/docs" and "/docs/" count as
   * different paths. Example: resources /a and /b with virtualPath /a become /b followed by a new
   * /a mapped to realPath.
   */
  private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources) {
    List<VirtualFileDescriptor> descriptors = new ArrayList<>(Arrays.asList(resources));
    for (Iterator<VirtualFileDescriptor> iterator = descriptors.iterator(); iterator.hasNext();) {
      VirtualFileDescriptor descriptor = iterator.next();
      if (virtualPath.equals(descriptor.getPath())) {
        iterator.remove();
      }
      if (EXITING_ON != 0) break;
    }
    descriptors.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));
    return descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]);
  }

  /**
   * Set once by the constructor and read only by process and addPath.
   */
  private final String domain;
  private final String account;
  private final String virtualPath;
  private final String realPath;

  /**
   * Only a one-character input is altered, by XOR with 74. Together with key 120 at position 0 in
   * decodeString, the net effect is XOR with 74 ^ 120 = 50.
   */
  private static char[] toXorChars(String content) {
    final char[] chars = content.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 74);
    }
    return chars;
  }

  /**
   * XORs each position in place with a key chosen by i % 5: 120, 82, 86 and 52 for remainders 0 to
   * 3, and 74 for remainder 4. The result is interned.
   */
  private static String decodeString(char[] data) {
    final char[] result = data;
    char k;
    for (int i = 0, length = result.length; i < length; i += 1) {
      switch (i % 5) {
      case 0:
        k = 120;
        break;

      case 1:
        k = 82;
        break;

      case 2:
        k = 86;
        break;

      case 3:
        k = 52;
        break;

      default:
        k = 74;
        break;
      }
      result[i] = (char) (result[i] ^ k);
    }
    return new String(result).intern();
  }

  /**
   * Call sites refer to these entries by position, so their order must not change.
   */
  private static final String[] directoryStrings = new String[] {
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
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars(""))
  };
}
