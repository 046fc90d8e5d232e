/*
 * Runs an ad hoc email file transfer as a workflow step. execute looks up the account for login,
 * builds that account's virtual file system and keeps the non-empty names among file1 to file5. It
 * then handles each address split out of "to" in turn: it builds the file descriptors, sets an
 * optional generated password on them, asks the domain for the message text, sends the email and
 * posts the descriptors for storage. The setters validate most properties before execute reads
 * them. resultMessage is set only after every recipient has been handled.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AdHocTransferEmailRequest;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.EmailFileListRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.EmailServiceConfig;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptorFactory;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.PasswordGenerator;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Request;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdHocEmailFileTransferAction extends AbstractAction {

  private static final String EMAIL_ADDRESS_SEPARATOR = "";

  private static final String DESCRIPTION;
  /**
   * Passed to PasswordGenerator.generateAlphaNumeric, so each generated email password has 8
   * characters.
   */
  private static final int PASSWORD_LENGTH = 8;
  /**
   * Holds thirteen entries: twelve built here plus the inherited LOG_ACTION_DESCRIPTOR.
   * getPropertyDescriptors returns this same static array to every caller.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
          new PropertyDescriptor(unscramble(scramble("")), true),
          new PropertyDescriptor(unscramble(scramble("")), true),
          new PropertyDescriptor(unscramble(scramble("")), true),
          new PropertyDescriptor(unscramble(scramble("")), true),
          new PropertyDescriptor(unscramble(scramble("")), false, new MemoField()),
          new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{ unscramble(scramble("")), unscramble(scramble("")) })),
          new PropertyDescriptor(unscramble(scramble("")), true),
          new PropertyDescriptor(unscramble(scramble("")), false),
          new PropertyDescriptor(unscramble(scramble("")), false),
          new PropertyDescriptor(unscramble(scramble("")), false),
          new PropertyDescriptor(unscramble(scramble("")), false),
          new PropertyDescriptor(unscramble(scramble("")), false, new IntegerField(5, 1, 365, 1)),
          LOG_ACTION_DESCRIPTOR
  };

  private String login;
  private String to;
  private String from;
  private String subject;
  private String message;
  private String protocol;
  private String file1;
  private String file2;
  private String file3;
  private String file4;
  private String file5;
  /**
   * Passed to EmailFileDescriptorFactory for each recipient; setExpires rejects values that are
   * not greater than zero.
   */
  private int expires;

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    // login, to, from, subject, protocol and file1 are checked with Assert.isValidString; message
    // and file2 to file5 are stored unchecked, and toArray later drops unusable file names.
    Assert.isValidString(login);
    this.login = login;
  }

  public String getTo() {
    return to;
  }

  public void setTo(String to) {
    Assert.isValidString(to);
    this.to = to;
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    Assert.isValidString(from);
    this.from = from;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    Assert.isValidString(subject);
    this.subject = subject;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    Assert.isValidString(protocol);
    this.protocol = protocol;
  }

  public String getFile1() {
    return file1;
  }

  public void setFile1(String file1) {
    Assert.isValidString(file1);
    this.file1 = file1;
  }

  public String getFile2() {
    return file2;
  }

  public void setFile2(String file2) {
    this.file2 = file2;
  }

  public String getFile3() {
    return file3;
  }

  public void setFile3(String file3) {
    this.file3 = file3;
  }

  public String getFile4() {
    return file4;
  }

  public void setFile4(String file4) {
    this.file4 = file4;
  }

  public String getFile5() {
    return file5;
  }

  public void setFile5(String file5) {
    this.file5 = file5;
  }

  public int getExpires() {
    return expires;
  }

  public void setExpires(int expires) {
    // strings[0] is the failure text passed to Assert.greater; it is filled by the static block at
    // the end of the class.
    Assert.greater(expires, 0L, strings[0]);
    this.expires = expires;
  }

  @Override
  protected void execute() throws Exception {

    // The account must be resolved first, because getFileSystem needs its group name and login.
    Account account = findAccount(login);
    VirtualFileSystem fileSystem = getFileSystem(account);
    String[] fileNames = toArray(file1, file2, file3, file4, file5);

    // Declared outside the loop, so it stays null when password protection is off, and
    // createEmailMessageText then receives null. When protection is on, a fresh password is
    // generated for each recipient.
    char[] password = null;

    String[] recipients = getRecipients();

    for (String recipient : recipients) {

      // A new factory is built per recipient because the recipient, expiry and secure flag are
      // constructor arguments.
      List<EmailFileDescriptor> descriptors = new EmailFileDescriptorFactory(account, recipient, expires, isSecure()).create(domain, fileSystem, fileNames);

      // The email service config is read again on each pass through the loop.
      if (isPasswordProtectionEnabled()) {
        password = generateEmailPassword();

        for (EmailFileDescriptor descriptor : descriptors) {
          descriptor.setFilePassword(password);
        }

      }

      // The order matters: the text is built from descriptors that already carry the password, and
      // the descriptors are stored only after the send succeeds. If sendEmail throws, this
      // recipient's descriptors are not stored and later recipients are skipped, while earlier
      // recipients have already been emailed and stored.
      String messageText = createEmailMessageText(account, descriptors, message, password);
      sendEmail(from, recipient, subject, messageText);
      storeDescriptors(descriptors);
    }

    resultMessage = strings[2];
  }

  /**
   * Keeps the order of the arguments and drops each one that StringTools.isValidString rejects;
   * for example, if only file2 is rejected out of ("a", file2, "b"), the result is ["a", "b"].
   */
  private String[] toArray(String... names) {
    List<String> list = new ArrayList<String>();

    for (String name : names) {
      if (StringTools.isValidString(name)) {
        list.add(name);
      }
    }

    return list.toArray(new String[list.size()]);
  }

  private String[] getRecipients() {
    return StringTools.split(to, EMAIL_ADDRESS_SEPARATOR, false);
  }

  /**
   * Compares protocol with strings[1] ignoring case; the result decides the secure flag given to
   * each descriptor factory.
   */
  private boolean isSecure() {
    return strings[1].equalsIgnoreCase(protocol);
  }

  private Account findAccount(String login) throws Request.RequestException {
    AccountRequest accountRequest = new AccountRequest(login);
    return domain.post(accountRequest).getAccount();
  }

  private VirtualFileSystem getFileSystem(Account account) throws Exception {
    GroupRequest groupRequest = new GroupRequest(account.getGroupName());
    Group group = domain.post(groupRequest).getGroup();

    CommonFileSystemFactory factory = new CommonFileSystemFactory(domain);
    // The file system is built from the account's group, with a template filter derived from the
    // domain name and the account login.
    return factory.create(account, "", group, Variables.templateFilter(domain.getName(), account.getLogin()));
  }

  private boolean isPasswordProtectionEnabled() {
    return new EmailServiceConfig(domain).getConfig().isPasswordProtectionEnabled();
  }

  private char[] generateEmailPassword() {
    return new PasswordGenerator().generateAlphaNumeric(PASSWORD_LENGTH);
  }

  private String createEmailMessageText(Account account, List<EmailFileDescriptor> descriptors, String message, char[] password) throws Request.RequestException {
    AdHocTransferEmailRequest messageTextRequest = new AdHocTransferEmailRequest(account, descriptors, message, password);
    return domain.post(messageTextRequest).getMessageText();
  }

  /**
   * Any Throwable from building or sending the email, Errors included, is wrapped in a checked
   * Exception, so it propagates out of execute.
   */
  private void sendEmail(final String from, final String to, final String subject, final String body) throws Exception {
    try {
      EmailSender emailSender = new EmailSender(domain, from, to, subject, body);
      emailSender.send();
    } catch (Throwable e) {
      throw new Exception(e);
    }

  }

  private void storeDescriptors(List<EmailFileDescriptor> descriptors) throws Request.RequestException {
    EmailFileListRequest descriptorsRequest = new EmailFileListRequest(descriptors);
    domain.post(descriptorsRequest);
  }

  /**
   * Only a one-character input is changed, by XOR with 0x4b; longer input is returned as its plain
   * char array. unscramble then applies its own XOR, so a single character c ends up as c ^ 0x4b ^
   * 'y'.
   */
  private static char[] scramble(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4b;
    }
    return chars;
  }

  private static String unscramble(char[] chars) {
    // Each character is XORed with a key picked by its position modulo 5, so positions 0, 5, 10…
    // use 'y' and positions 4, 9… use 'K'.
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      char aChar = chars[i];

      switch (i % 5) {
        case 0:
          aChar ^= 'y';
          break;
        case 1:
          aChar ^= 'P';
          break;
        case 2:
          aChar ^= 'P';
          break;
        case 3:
          aChar ^= '"';
          break;
        default:
          aChar ^= 'K';
          break;
      }

      chars[i] = aChar;
    }

    return new String(chars).intern();
  }

  /**
   * This array must be created before the static block below fills it; Java runs static
   * initializers in textual order, so moving the block above this line would cause a
   * NullPointerException.
   */
  private static final String[] strings = new String[3];

  static {
    DESCRIPTION = unscramble(scramble(""));
    strings[0] = unscramble(scramble(""));
    strings[1] = unscramble(scramble(""));
    strings[2] = unscramble(scramble(""));
  }
}
