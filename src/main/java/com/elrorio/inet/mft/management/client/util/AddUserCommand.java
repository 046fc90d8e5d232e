/*
 * Command-line tool that creates a user account in one domain. main parses the arguments into the
 * static CommandLine, createCommand collects the account fields, and execute is called on the
 * built command. process skips an existing login unless the force flag was given. Before building
 * the account, process validates the password against the domain's password policy. The new
 * account gets a single root resource mapped to the given directory and is sent to the manager
 * with addAccount. Printed text comes from userStrings by index.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddUserCommand extends AbstractCommand {

  /**
   * Success exits with status 0 inside the try, and every path reaching the end exits with status
   * 1. An IllegalArgumentException prints usage, while any other exception prints userStrings[3]
   * plus its message.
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
      System.out.println(userStrings[3] + e.getMessage());
    }
    System.exit(1);
  }

  private static void printUsage() {
    System.out.println(userStrings[5]);
    System.out.println();
    System.out.println(userStrings[8]);
    System.out.println();
    System.out.println(userStrings[6]);
    System.out.println(userStrings[13]);
    System.out.println(userStrings[12]);
    System.out.println(userStrings[9]);
    System.out.println(userStrings[10]);
    System.out.println(userStrings[4]);
    System.out.println(userStrings[7]);
    System.out.println(userStrings[14]);
    System.out.println(userStrings[11]);
  }

  /**
   * Domain, user and path are read through getStringValue, each with its own userStrings label.
   * Full name, password and email fall back to "" when absent, while group falls back to null, and
   * force is true only when its switch is present. An absent password therefore becomes an empty
   * char array, which still goes through verifyPassword.
   */
  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPT, userStrings[1]);
    String fullName = CMD.isSet(FULL_NAME_OPT) ? CMD.getOptionValue(FULL_NAME_OPT) : "";
    String login = getStringValue(CMD, USER_OPT, userStrings[2]);
    String password = CMD.isSet(PASSWORD_OPT) ? CMD.getOptionValue(PASSWORD_OPT) : "";
    String rootDirectory = getStringValue(CMD, PATH_OPT, userStrings[0]);
    String email = CMD.isSet(EMAIL_OPT) ? CMD.getOptionValue(EMAIL_OPT) : "";
    String group = CMD.isSet(GROUP_OPT) ? CMD.getOptionValue(GROUP_OPT) : null;
    boolean replaceExisting = CMD.isSet(FORCE_OPT);

    return new AddUserCommand(getConfigFile(), domain, fullName, login, password.toCharArray(), rootDirectory, email,
        group, replaceExisting);
  }

  private static final PairOption DOMAIN_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption FULL_NAME_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption USER_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption PASSWORD_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption PATH_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption EMAIL_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption GROUP_OPT = new PairOption(
      decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption FORCE_OPT = new SingleOption(
      decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(
      decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  /**
   * Must follow all nine option fields, because static fields initialize in text order and earlier
   * placement would put nulls in this array.
   */
  private static final CommandLine CMD = new CommandLine(new Option[] {
      DOMAIN_OPT, USER_OPT, PASSWORD_OPT, EMAIL_OPT, GROUP_OPT, FORCE_OPT, HELP_OPT, PATH_OPT, FULL_NAME_OPT });

  /**
   * The password array is stored as passed, not copied, so changes the caller makes to it later
   * show through in process.
   */
  public AddUserCommand(String configFile, String domain, String fullName, String login,
                        char[] password, String rootDirectory, String email, String group, boolean replaceExisting)
      throws ManagerException {
    super(configFile);
    this.domain = domain;
    this.fullName = fullName;
    this.login = login;
    this.password = password;
    this.rootDirectory = rootDirectory;
    this.email = email;
    this.group = group;
    this.replaceExisting = replaceExisting;
  }

  @Override
  protected void process() throws Exception {
    if (accountExist() && !replaceExisting) {
      System.out.println(userStrings[17]);
    } else {
      // A failing check throws out of process, so no account is built and the creation message is
      // not printed.
      verifyPassword();
      System.out.println(userStrings[18]);
      VirtualLocalFileDescriptor root = new VirtualLocalFileDescriptor(
          "", new AccessPermissions(), rootDirectory, true);
      Account account = new Account(
          fullName, login, password, new VirtualFileDescriptor[] { root }, null);
      account.setGroupName(group);
      account.setEmailAddress(email);
      account.setEmailFileTransferAllowed(true);
      account.setPasswordChangingAllowed(true);
      manager.addAccount(domain, account);
      System.out.println(userStrings[20] + login + userStrings[19]);
    }
  }

  /**
   * Scans the domain's accounts with a case-sensitive String.equals on the login, so "Bob" and
   * "bob" count as different accounts.
   */
  private boolean accountExist() throws ManagerException {
    for (Account account : manager.getAccounts(domain)) {
      if (account.getLogin().equals(login)) {
        return true;
      }
      if (EXITING_ON != 0) break;
    }
    return false;
  }

  /**
   * Runs the five policy checks in a fixed order: length, uppercase, lowercase, digit and
   * non-alphanumeric. The first check that throws stops the rest.
   */
  private void verifyPassword() throws Exception {
    PasswordServiceDescriptor descriptor = getPasswordServiceDescriptor();
    descriptor.assertLengthValid(password);
    descriptor.assertUppercaseIncluded(password);
    descriptor.assertLowercaseIncluded(password);
    descriptor.assertNumericIncluded(password);
    descriptor.assertNonAlphaNumericIncluded(password);
  }

  /**
   * Falls back to a default PasswordServiceDescriptor when the domain defines none, so validation
   * always runs against some policy.
   */
  private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
    PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) findDomainDescriptor()
        .findServiceDescriptor(PasswordServiceDescriptor.class);
    return descriptor != null ? descriptor : new PasswordServiceDescriptor();
  }

  /**
   * Matches the domain by exact name. If none matches, it throws a ManagerException whose message
   * wraps the domain name between userStrings[16] and userStrings[15], and that message reaches
   * the user through main.
   */
  private DomainDescriptor findDomainDescriptor() throws ManagerException {
    DomainDescriptor[] descriptors = manager.getAllDomains();
    for (DomainDescriptor descriptor : descriptors) {
      if (domain.equals(descriptor.getName())) {
        return descriptor;
      }
      if (EXITING_ON != 0) break;
    }
    throw new ManagerException(userStrings[16] + domain + userStrings[15]);
  }

  private final String domain;
  private final String fullName;
  private final String login;
  private final char[] password;
  private final String rootDirectory;
  private final String email;
  private final String group;
  private final boolean replaceExisting;

  /**
   * Only a one-character input is altered, by XOR with 15. Because decodeString also uses key 15
   * at position 0, such a character comes out unchanged overall (15 ^ 15 = 0).
   */
  private static char[] toXorChars(String content) {
    final char[] chars = content.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 15);
    }
    return chars;
  }

  /**
   * XORs each position in place with a key chosen by i % 5: 15, 55, 50 and 44 for remainders 0 to
   * 3, and 15 for remainder 4. For example, position 9 gives 9 % 5 = 4 and so uses 15. The result
   * is interned.
   */
  private static String decodeString(char[] data) {
    final char[] result = data;
    char k;
    for (int i = 0, length = result.length; i < length; i += 1) {
      switch (i % 5) {
      case 0:
        k = 15;
        break;

      case 1:
        k = 55;
        break;

      case 2:
        k = 50;
        break;

      case 3:
        k = 44;
        break;

      default:
        k = 15;
        break;
      }
      result[i] = (char) (result[i] ^ k);
    }
    return new String(result).intern();
  }

  /**
   * Entries are referenced by position from the methods above, so their order must stay fixed.
   */
  private static final String[] userStrings = new String[] {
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
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars(""))
  };
}
