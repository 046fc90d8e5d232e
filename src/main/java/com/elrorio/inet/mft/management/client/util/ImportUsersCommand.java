/*
 * A command-line tool that imports user accounts into one domain from a text file, one account per
 * line. Each line is split into quoted fields and checked against the domain's password rules. It
 * is then built into an Account with a local virtual directory and an optional email and group,
 * and added through the manager. A line that fails to parse or validate either stops the import or
 * is reported and skipped, depending on the skip option.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

public class ImportUsersCommand
  extends AbstractCommand {
  private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption FILE_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption SKIP_BAD_LINES_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);

  private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, FILE_OPT, HELP_OPT, SKIP_BAD_LINES_OPT });
  /**
   * Used as both the opening and the closing quote when lines are split.
   */
  private static final char DEFAULT_QUOTE_SYMBOL = '"';
  /**
   * The field separator is fixed here and cannot be set from the command line.
   */
  private static final String SEPARATOR = "";
  
  private final String domain;
  private final String file;
  private final String separator;
  private final char quoteSymbol;
  private final boolean skipBadLines;
  
  public static void main(String[] args)
  {
    try {
      CMD.setArguments(args);
      // Help exits with status 1 before any command is built.
      if (CMD.isSet(HELP_OPT)) {
        printUsage();
        System.exit(1);
      }

      createCommand().execute();
    } catch (Exception e) {
      System.out.println(encodedStrings[3] + e.getMessage());
    }
  }
  
  private static void printUsage() {
    System.out.println(encodedStrings[16]);
    System.out.println();
    System.out.println(encodedStrings[15]);
    System.out.println();
    System.out.println(encodedStrings[13]);
    System.out.println(encodedStrings[14]);
    System.out.println(encodedStrings[12]);
    System.out.println(encodedStrings[11]);
  }
  
  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[2]);
    String file = getStringValue(CMD, FILE_OPT, encodedStrings[1]);
    boolean bad = CMD.isSet(SKIP_BAD_LINES_OPT);
    
    // The separator and quote symbol are always the class constants.
    return new ImportUsersCommand(getConfigFile(), domain, file, SEPARATOR, DEFAULT_QUOTE_SYMBOL, bad);
  }
  
  private ImportUsersCommand(String configFile, String domain, String file, String separator, char quoteSymbol, boolean skipBadLines)
    throws Exception
  {
    super(configFile);
    this.domain = domain;
    this.file = file;
    this.separator = separator;
    this.quoteSymbol = quoteSymbol;
    this.skipBadLines = skipBadLines;
  }
  
  @Override
  protected void process() throws Exception
  {
    System.out.println(encodedStrings[7]);
    
    BufferedReader reader = null;
    try {
      // FileReader decodes the file with the platform default charset.
      reader = new BufferedReader(new FileReader(file));
      String line;
      while ((line = reader.readLine()) != null) {
        // Only ParseException is handled per line. restoreAccount wraps all of its own failures
        // into one, but exceptions from manager.addAccount are not wrapped, so any that are not
        // ParseException leave the loop and end the import.
        try {
          Account a = restoreAccount(line);
          manager.addAccount(domain, a);
          System.out.println(encodedStrings[6] + a.getLogin() + encodedStrings[5]);
        } catch (ParseException e) {
          processError(line, e);
        }
      }
      System.out.println(encodedStrings[4]);
    }
    finally {
      // Runs whether the loop finishes or throws.
      IOTools.close(reader);
    }
  }
  
  /**
   * With skipping on, it prints the line and returns, so the loop goes on to the next line.
   * Otherwise it rethrows the same exception and the import stops.
   */
  private void processError(String line, ParseException e) throws Exception {
    if (skipBadLines) {
      System.out.println(encodedStrings[8] + line);
    } else {
      throw e;
    }
  }
  
  /**
   * Fields 0, 1 and 3 are trimmed, but field 2 (the password) is not, so spaces around it count as
   * part of the password. Fields 4 and 5 are optional.
   */
  private Account restoreAccount(String line) throws Exception {
    try {
      String[] data = StringTools.splitQuoted(line, separator, quoteSymbol, quoteSymbol, true);
      // A line with only three fields throws here, and the catch below wraps this exception again
      // in a new ParseException.
      if (data.length < 4) {
        throw new ParseException(encodedStrings[0]);
      }
      char[] password = data[2].toCharArray();
      verifyPassword(password);
      Account a = new Account(data[0].trim(), data[1].trim(), password, new VirtualFileDescriptor[] { new VirtualLocalFileDescriptor("", new AccessPermissions(), data[3].trim(), true) }, null);
      a.setEmailFileTransferAllowed(true);
      a.setPasswordChangingAllowed(true);
      // With exactly four fields the email is null; otherwise field 4 is used untrimmed.
      a.setEmailAddress(data.length > 4 ? data[4] : null);
      // The group is set only when a sixth, non-empty field exists. getGroup is called with the
      // domain first, and any failure it throws makes the line count as bad.
      if ((data.length > 5) && (data[5].length() > 0)) {
        getGroup(domain, data[5]);
        a.setGroupName(data[5]);
      }
      
      return a;
    } catch (Exception e) {
      throw new ParseException(e);
    }
  }
  
  /**
   * The five checks run in this order, and the first that fails throws. Each call also fetches all
   * domains again through findCurrentDomainDescriptor.
   */
  private void verifyPassword(char[] password) throws ManagerException, PasswordServiceDescriptor.BadPasswordException {
    PasswordServiceDescriptor psd = getPasswordServiceDescriptor();
    psd.assertLengthValid(password);
    psd.assertUppercaseIncluded(password);
    psd.assertLowercaseIncluded(password);
    psd.assertNumericIncluded(password);
    psd.assertNonAlphaNumericIncluded(password);
  }
  
  private PasswordServiceDescriptor getPasswordServiceDescriptor() throws ManagerException {
    PasswordServiceDescriptor d = (PasswordServiceDescriptor)findCurrentDomainDescriptor().findServiceDescriptor(PasswordServiceDescriptor.class);
    // When the domain has no password service descriptor, a freshly constructed one is used, so
    // the checks still run with its defaults.
    return d != null ? d : new PasswordServiceDescriptor();
  }
  
  private DomainDescriptor findCurrentDomainDescriptor() throws ManagerException {
    DomainDescriptor[] domains = manager.getAllDomains();
    for (int i = 0; i < domains.length; i++) {
      // The name match is exact and case-sensitive. The domain field must be non-null because
      // equals is called on it, and no match ends in the ManagerException below.
      if (domain.equals(domains[i].getName())) {
        return domains[i];
      }
    }
    throw new ManagerException(encodedStrings[9] + domain + encodedStrings[10]);
  }

  private static final String[] encodedStrings = new String[17];
  
  static {
    encodedStrings[15] = decodeString(toXorChars(""));
    encodedStrings[13] = decodeString(toXorChars(""));
    encodedStrings[14] = decodeString(toXorChars(""));
    encodedStrings[12] = decodeString(toXorChars(""));
    encodedStrings[11] = decodeString(toXorChars(""));
    encodedStrings[8] = decodeString(toXorChars(""));
    encodedStrings[1] = decodeString(toXorChars(""));
    encodedStrings[2] = decodeString(toXorChars(""));
    encodedStrings[3] = decodeString(toXorChars(""));
    encodedStrings[6] = decodeString(toXorChars(""));
    encodedStrings[5] = decodeString(toXorChars(""));
    encodedStrings[4] = decodeString(toXorChars(""));
    encodedStrings[7] = decodeString(toXorChars(""));
    encodedStrings[0] = decodeString(toXorChars(""));
    encodedStrings[9] = decodeString(toXorChars(""));
    encodedStrings[10] = decodeString(toXorChars(""));
    encodedStrings[16] = decodeString(toXorChars(""));
  }

  /**
   * Only a value of exactly one character gets this extra XOR. Combined with index 0 in
   * decodeString, it ends up XORed with 0x4F ^ 0x19 = 0x56.
   */
  private static char[] toXorChars(String value) {
    char[] res = value.toCharArray();
    if (res.length == 1)
    {
      // single-character values get an extra XOR on their first character
      res[0] ^= 0x4F;
    }
    return res;
  }

  /**
   * XORs each character in place with a constant that repeats every five positions. For example,
   * index 6 gives 6 % 5 = 1 and so 0x01. The result is interned before it is returned.
   */
  private static String decodeString(char[] xorString)
  {
    int length = xorString.length;
    for (int i = 0; i < length; i++)
    {
      xorString[i] ^= i % 5 == 0 ? 0x19 : i % 5 == 1 ? 0x01 : i % 5 == 2 ? 0x6E : i % 5 == 3 ? 0x2A : 0x4F;
    }
    return new String(xorString).intern();
  }
}
