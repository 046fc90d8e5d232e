/*
 * Lets signed-in users share stored files by email, and lets recipients fetch a shared file.
 * Sending and generating take the same path: descriptors are built for the chosen paths,
 * optionally given one generated password, turned into message text by a domain request, and
 * stored through the domain. Sending also mails the text and fires sent events. Downloading looks
 * a descriptor up by id and checks expiry, scheme, the owning account and the file. It then checks
 * the password, puts the owner account into the session and streams the file. The BindEvent
 * handler must run on a session before the other three handlers receive messages.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.Session;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.EmailFileListRequest;
import com.elrorio.inet.mft.EmailFileRequest;
import com.elrorio.inet.mft.AdHocTransferEmailRequest;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.EmailServiceConfig;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ResolvePropertyEvent;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptorFactory;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.PasswordGenerator;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no instance fields of its own, only static constants, so one bound instance can serve
 * every message and session it is bound to.
 */
public class EmailFileMessageHandler
extends AbstractMessageHandler
implements EmailFileMsg.Handler, EmailFileDownloadMsg.Handler, EmailFileGenerateMsg.Handler {

  /**
   * Request parameter whose presence on a POST marks a real send rather than a request for the
   * compose form; see isSendEmail.
   */
  private static final String PARAM_SEND = decodeString(toXorChars(""));
  /**
   * Default passed to the domain resource lookup in getSubject, used when neither the request nor
   * the domain supplies a subject.
   */
  private static final String DEFAULT_SUBJECT = decodeString(toXorChars(""));
  /**
   * Fallback used by getExpires whenever the expires parameter does not parse as an int, for
   * example null or "abc" gives 5.
   */
  private static final int DEFAULT_EXPIRES_DAYS = 5;
  /**
   * Length handed to generateAlphaNumeric for each password generated when the domain enables
   * password protection.
   */
  private static final int PASSWORD_LENGTH = 8;
  /**
   * Constants looked up by position; the handlers pick view names, error keys, log messages,
   * session attribute names and header values by index, so reordering the static block changes
   * every use.
   */
  private static final String[] STRINGS;

  static {
    // Sized 38 because the highest index read anywhere is 37 in fireFileSentEvent; adding a
    // constant means growing this array.
    final String[] strings = new String[38];
    strings[0] = decodeString(toXorChars(""));
    strings[1] = decodeString(toXorChars(""));
    strings[2] = decodeString(toXorChars(""));
    strings[3] = decodeString(toXorChars(""));
    strings[4] = decodeString(toXorChars(""));
    strings[5] = decodeString(toXorChars(""));
    strings[6] = decodeString(toXorChars(""));
    strings[7] = decodeString(toXorChars(""));
    strings[8] = decodeString(toXorChars(""));
    strings[9] = decodeString(toXorChars(""));
    strings[10] = decodeString(toXorChars(""));
    strings[11] = decodeString(toXorChars(""));
    strings[12] = decodeString(toXorChars(""));
    strings[13] = decodeString(toXorChars(""));
    strings[14] = decodeString(toXorChars(""));
    strings[15] = decodeString(toXorChars(""));
    strings[16] = decodeString(toXorChars(""));
    strings[17] = decodeString(toXorChars(""));
    strings[18] = decodeString(toXorChars(""));
    strings[19] = decodeString(toXorChars(""));
    strings[20] = decodeString(toXorChars(""));
    strings[21] = decodeString(toXorChars(""));
    strings[22] = decodeString(toXorChars(""));
    strings[23] = decodeString(toXorChars(""));
    strings[24] = decodeString(toXorChars(""));
    strings[25] = decodeString(toXorChars(""));
    strings[26] = decodeString(toXorChars(""));
    strings[27] = decodeString(toXorChars(""));
    strings[28] = decodeString(toXorChars(""));
    strings[29] = decodeString(toXorChars(""));
    strings[30] = decodeString(toXorChars(""));
    strings[31] = decodeString(toXorChars(""));
    strings[32] = decodeString(toXorChars(""));
    strings[33] = decodeString(toXorChars(""));
    strings[34] = decodeString(toXorChars(""));
    strings[35] = decodeString(toXorChars(""));
    strings[36] = decodeString(toXorChars(""));
    strings[37] = decodeString(toXorChars(""));
    STRINGS = strings;
  }

  /**
   * Binds this handler for all three message classes on the session; the compose and generate
   * message classes are also stored as session attributes, while the download class is only bound.
   */
  @Override
  public void handle(final BindEvent event) {
    final Session session = event.getSession();
    final Class<EmailFileMsg> emailFileMsgClass = EmailFileMsg.class;
    session.setAttribute(STRINGS[15], emailFileMsgClass);
    session.bind(emailFileMsgClass, this);

    final Class<EmailFileGenerateMsg> emailFileGenerateMsgClass = EmailFileGenerateMsg.class;
    session.setAttribute(STRINGS[16], emailFileGenerateMsgClass);
    session.bind(emailFileGenerateMsgClass, this);

    session.bind(EmailFileDownloadMsg.class, this);
  }

  /**
   * A GET, or a POST without the send parameter, only renders the compose form. On a send, the
   * checks run in order (recipients, sender, subject, permission) and the first failure sets the
   * error key. Only when all pass is one email sent per recipient. sendEmail records its own
   * failures on this same result, so result.isSuccess later chooses between the confirmation view
   * and redisplaying the form with the error.
   */
  @Override
  public void handle(final EmailFileMsg message) {
    if (!isSendEmail(message)) {
      final View view = createView(STRINGS[12], message);
      view.render(message.getRequest(), message.getResponse());
      message.setHandled();
      return;
    }

    final String[] pathes = message.getPathes();
    final String from = getFromAddress(message);
    final String[] recipients = message.getToAddresses();
    final String subject = getSubject(message);
    final ResponseResult result = message.getResult();

    if (pathes != null) {
      if (!isValidEmails(recipients)) {
        result.setErrorKey(STRINGS[13]);
      } else if (!isValidEmail(from)) {
        result.setErrorKey(STRINGS[11]);
      } else if (!StringTools.isValidString(subject)) {
        result.setErrorKey(STRINGS[9]);
      } else if (isEmailFileDenied(message.getSession())) {
        result.setErrorKey(STRINGS[2]);
      } else {
        // Each recipient gets a separate call with its own descriptors, so links and any password
        // differ per recipient; sendEmail catches everything, so one failed recipient sets the
        // error key but the loop still continues with the rest.
        for (final String recipient : recipients) {
          sendEmail(message, from, recipient, subject);
        }
      }

      // The confirmation view is built without the result object; the error branch goes through
      // createView so the user's input is shown again.
      if (result.isSuccess()) {
        final JstlView view = new JstlView(STRINGS[10]);
        view.render(message.getRequest(), message.getResponse());
      } else {
        final View view = createView(STRINGS[8], message);
        view.render(message.getRequest(), message.getResponse());
      }
    } else {
      // Null paths skip all other checks and render a separate error view that carries only the
      // result.
      result.setErrorKey(STRINGS[1]);
      final JstlView view = new JstlView(STRINGS[14]);
      view.addObject(result);
      view.render(message.getRequest(), message.getResponse());
    }

    message.setHandled();
  }

  /**
   * Checks paths (null or empty), then the recipient, then permission, stopping at the first
   * failure. The response is always plain text: on success it is the generated message; otherwise
   * it is the localized message for the error key and its parameters. generateEmail turns its own
   * failures into text, so a view is rendered in every case.
   */
  @Override
  public void handle(final EmailFileGenerateMsg message) {
    final RequestContext requestContext = message.getRequestContext();
    final ResponseResult result = message.getResult();
    final String[] pathes = message.getPathes();
    final String recipient = message.getRecipient();

    if (pathes == null || pathes.length == 0) {
      result.setErrorKey(STRINGS[1]);
    } else if (!isValidEmail(recipient)) {
      result.setErrorKey(STRINGS[0]);
    } else if (isEmailFileDenied(message.getSession())) {
      result.setErrorKey(STRINGS[2]);
    }

    final String text;
    if (result.isSuccess()) {
      text = generateEmail(message);
    } else {
      text = requestContext.getMessage(result.getKey(), result.getParams());
    }

    new PlainTextView(text).render(message.getRequest(), message.getResponse());
    message.setHandled();
  }

  /**
   * Invalid links get the STRINGS[20] view at once. For a valid link the descriptor's password
   * check decides between streaming the file and showing the password form.
   */
  @Override
  public void handle(final EmailFileDownloadMsg message) {
    if (!validate(message)) {
      final View view = createDownloadView(STRINGS[20], message);
      view.render(message.getRequest(), message.getResponse());
      message.setHandled();
      return;
    }

    final Domain domain = message.getDomain();
    final Session session = message.getSession();
    // validate has just returned true only after this same lookup found a non-expired descriptor,
    // which is why fd is dereferenced without a null check.
    final EmailFileDescriptor fd = findDescriptor(message.getFileId(), domain);

    // On a granted password the owner account is stored under the same session attribute that
    // getFromAddress reads, before download resolves the file and checks permissions.
    if (fd.isAccessGranted(message.getFilePassword())) {
      final String login = fd.getLogin();
      final Account account = getAccount(domain, login);
      session.setAttribute(STRINGS[4], account);
      download(domain, session, message.getResponse(), fd);
      message.setHandled();
      return;
    }

    // A denied password shows the password form; only a POST counts as a failed attempt, so a
    // first visit by GET shows the form without an error.
    final View view = createDownloadView(STRINGS[21], message);
    if (isFormSubmit(message)) {
      final ResponseResult result = message.getResult();
      result.setErrorKey(STRINGS[19]);
      view.addObject(result);
    }

    view.render(message.getRequest(), message.getResponse());
    message.setHandled();
  }

  /**
   * Uses the resources of the message's domain (getDomainResources with false), so the page text
   * follows that domain; the result object is always attached, error or not.
   */
  private View createDownloadView(final String viewName,
                                  final EmailFileDownloadMsg message) {
    final String domainName = message.getDomain().getName();
    final RequestContext requestContext = message.getRequestContext();
    final TaggedProperties domainResources = requestContext.getDomainResources(domainName, false);
    final JstlView view = new JstlView(viewName, domainResources);
    final ResponseResult result = message.getResult();
    view.addObject(result);
    return view;
  }

  private boolean isFormSubmit(final EmailFileDownloadMsg message) {
    return message.getRequestContext().isPostMethod();
  }

  /**
   * Returns true only if the id is non-blank and the descriptor is found and not expired. The
   * request scheme must equal the descriptor's scheme, and the owner account must exist, be
   * enabled and not be expired. The path must also resolve to an existing file in the owner's file
   * system. For example, a link whose descriptor holds a different scheme from the incoming
   * request fails here. Any exception while resolving the file counts as invalid.
   */
  private boolean validate(final EmailFileDownloadMsg message) {
    final String id = message.getFileId();
    if (!StringTools.isValidString(id)) {
      return false;
    }

    final Domain domain = message.getDomain();
    final EmailFileDescriptor fd = findDescriptor(id, domain);
    final String scheme = message.getRequest().getScheme();
    if (fd == null || fd.isExpired()) {
      return false;
    }

    if (!scheme.equals(fd.getScheme())) {
      return false;
    }

    final String login = fd.getLogin();
    final Account account = getAccount(message.getDomain(), login);
    if (account == null || !account.isEnabled() || account.isExpired()) {
      return false;
    }

    try {
      final VirtualFile file = resolvePath(message.getDomain(), account, fd.getPath());
      return file.exists();
    } catch (final Exception e) {
      return false;
    }
  }

  /**
   * Steps run in a fixed order: build descriptors, set the optional password, build the text,
   * send, fire events, store. Storing comes last, so if building the text or sending throws, the
   * descriptors are not stored. Every Throwable is logged and turned into error key STRINGS[5] on
   * the message result, so the caller's recipient loop keeps going.
   */
  private void sendEmail(final EmailFileMsg message, final String from,
                         final String recipient, final String subject) {
    try {
      final Domain domain = message.getDomain();
      final Session session = message.getSession();
      final Account account = getAccount(session);
      final String[] pathes = message.getPathes();
      final int expires = getExpires(message.getExpires());

      // Stays null when protection is off; createEmailMessageText then receives a null password.
      char[] password = null;

      final List<EmailFileDescriptor> fdList =
              createDescriptors(domain, account, getVFS(session), pathes, recipient, expires,
                                message.getRequest());

      if (isPasswordProtectionEnabled(domain)) {
        // One password per call, shared by every descriptor created for this recipient.
        password = generateEmailPassword();
        setEmailPassword(fdList, password);
      }

      final String text = createEmailMessageText(domain, account, fdList, message.getMessage(),
                                                 message.getRequest(), password);
      new EmailSender(domain, from, recipient, subject, text).send();

      fireFilesSentEvents(domain, session, fdList);
      storeDescriptors(fdList, domain);
    } catch (final Throwable e) {
      logger.log(Level.WARNING, STRINGS[6], e);
      message.getResult().setErrorKey(STRINGS[5]);
    }
  }

  /**
   * Same steps as sendEmail minus mailing and sent events; descriptors are stored after the text
   * is built. Any exception is logged and replaced by the localized STRINGS[34] text rather than
   * setting an error key on the result.
   */
  private String generateEmail(final EmailFileGenerateMsg message) {
    String text;
    try {
      final Domain domain = message.getDomain();
      final Session session = message.getSession();
      final Account account = getAccount(session);
      final String[] pathes = message.getPathes();
      final int expires = getExpires(message.getExpires());

      char[] password = null;

      final List<EmailFileDescriptor> fdList =
              createDescriptors(domain, account, getVFS(session), pathes, message.getRecipient(), expires,
                                message.getRequest());

      if (isPasswordProtectionEnabled(domain)) {
        password = generateEmailPassword();
        setEmailPassword(fdList, password);
      }

      text = createEmailMessageText(domain, account, fdList, message.getMessage(),
                                    message.getRequest(), password);

      storeDescriptors(fdList, domain);
    } catch (final Exception e) {
      logErrorGenerateEmail(e);
      text = message.getRequestContext().getMessage(STRINGS[34]);
    }
    return text;
  }

  /**
   * Resolves the file through the session's account and checks permission before any stream is
   * opened. Headers are set just before the transfer; setHeaders resets the response. The
   * retrieved event fires only after the transfer and flush finish. Any exception is logged and
   * the status is set to 500; both streams are closed in finally either way.
   */
  private void download(final Domain domain, final Session session,
                        final HttpServletResponse response,
                        final EmailFileDescriptor fd) {
    InputStream in = null;
    OutputStream out = null;

    try {
      final Account account = getAccount(session);
      final VirtualFile file = resolvePath(domain, account, fd.getPath());

      checkOperationPermission(session, file);

      in = file.getInputStream(0L);
      out = response.getOutputStream();

      final Responder transfer = new StreamTransfer();
      // The listener counts the bytes the transfer moves; fireFileRetrievedEvent reports that
      // count rather than the file length.
      final DownloadListener listener = new DownloadListener(session, account, file);
      setHeaders(response, file);
      transfer.transfer(in, out, listener);
      out.flush();

      fireFileRetrievedEvent(domain, session, file, listener, fd);
    } catch (final Exception e) {
      logger.log(Level.WARNING, STRINGS[18], e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      IOTools.close(in);
      IOTools.close(out);
    }
  }

  /**
   * Builds the account's file system: the group comes from a GroupRequest on the account's group
   * name, and the template filter is built from the domain name and login. The path is then
   * resolved in that file system; failures from any step propagate as exceptions.
   */
  private VirtualFile resolvePath(final EventContext management, final Account account,
                                  final String path)
          throws Exception {
    final Group group =
            management.post(new GroupRequest(account.getGroupName())).getGroup();
    final CommonFileSystemFactory factory = new CommonFileSystemFactory(management);
    final String domainName = management.getName();
    final String accountName = account.getLogin();
    final UnaryFunction<String, String> templateFilter =
            Variables.templateFilter(domainName, accountName);

    return factory
            .create(account, "", group, templateFilter)
            .getFile(path);
  }

  /**
   * Falls back in order: the sender address from the request, then the session account's email
   * address, then the domain email configuration's sender address. For example, a blank form field
   * and an account without an email address give the domain default.
   */
  private String getFromAddress(final EmailFileMsg message) {
    final String fromAddress = message.getFromAddress();
    if (StringTools.isValidString(fromAddress)) {
      return fromAddress;
    }

    final Session session = message.getSession();
    final Account account = (Account)session.getAttribute(STRINGS[4]);
    final String accountEmailAddress = account.getEmailAddress();
    if (StringTools.isValidString(accountEmailAddress)) {
      return accountEmailAddress;
    }

    final Domain domain = message.getDomain();
    final EmailServiceConfig config = new EmailServiceConfig(domain);
    return config.getConfig().getFromAddress();
  }

  /**
   * A new EmailServiceConfig is built on every call, so the range is read from the domain's
   * current configuration each time.
   */
  private LinkExpiresRange getLinkExpiresRange(final EmailFileMsg message) {
    return new EmailServiceConfig(message.getDomain()).getConfig()
            .getLinkExpiresRange();
  }

  private boolean isPasswordProtectionEnabled(final Domain domain) {
    return new EmailServiceConfig(domain).getConfig().isPasswordProtectionEnabled();
  }

  /**
   * The request's subject wins when valid; otherwise the domain property STRINGS[17] is resolved,
   * defaulting to DEFAULT_SUBJECT.
   */
  private String getSubject(final EmailFileMsg message) {
    return StringTools.isValidString(message.getSubject()) ? message.getSubject() :
            getEmailResource(message.getDomain(), STRINGS[17], DEFAULT_SUBJECT);
  }

  /**
   * Requires both a POST and the presence of the send parameter; its value is not inspected, so
   * any value counts.
   */
  private boolean isSendEmail(final EmailFileMsg message) {
    return message.getRequestContext().isPostMethod() &&
           message.getRequestContext().getParameter(PARAM_SEND) != null;
  }

  /**
   * An empty array is rejected, and a single invalid address rejects the whole list.
   */
  private boolean isValidEmails(final String[] recipients) {
    if (recipients.length == 0) {
      return false;
    }
    for (final String recipient : recipients) {
      if (!isValidEmail(recipient)) {
        return false;
      }
    }
    return true;
  }

  private boolean isValidEmail(final String email) {
    return email != null && new EmailValidator(email).isValid();
  }

  /**
   * String.valueOf turns null into "null", which fails to parse, so a missing value also yields
   * the default; zero and negative numbers pass through unchanged. For example "10" gives 10 and
   * null gives 5.
   */
  private int getExpires(final String expires) {
    try {
      return Integer.parseInt(String.valueOf(expires));
    } catch (final NumberFormatException e) {
      return DEFAULT_EXPIRES_DAYS;
    }
  }

  /**
   * A failed request becomes null, which validate treats as an invalid link.
   */
  private EmailFileDescriptor findDescriptor(final String id, final EventContext context) {
    try {
      return context.post(new EmailFileRequest(id)).getDescriptor();
    } catch (final Request.RequestException e) {
      return null;
    }
  }

  /**
   * All descriptors go in one request; a request failure becomes an IOException with the formatted
   * STRINGS[22] message, which the callers' catch blocks log.
   */
  private void storeDescriptors(final List<EmailFileDescriptor> descriptors,
                                final EventContext context)
          throws IOException {
    try {
      context.post(new EmailFileListRequest(descriptors));
    } catch (final Request.RequestException e) {
      throw new IOException(String.format(STRINGS[22], e.getMessage()));
    }
  }

  /**
   * Re-resolves each descriptor path in the sender's file system; a VfsException from getFile
   * leaves the loop and reaches sendEmail's handler, while failures inside a single event are only
   * logged.
   */
  private void fireFilesSentEvents(final Domain domain, final Session session,
                                   final List<EmailFileDescriptor> fdList)
          throws VfsException {
    final VirtualFileSystem vfs = getVFS(session);
    for (final EmailFileDescriptor fd : fdList) {
      final VirtualFile file = vfs.getFile(fd.getPath());
      fireFileSentEvent(domain, session, file, fd);
    }
  }

  /**
   * The event carries the session account's login, the descriptor owner's account, the file length
   * and the recipient; any failure is logged and swallowed so it cannot fail the send.
   */
  private void fireFileSentEvent(final Domain domain, final Session session,
                                 final VirtualFile file, final EmailFileDescriptor fd) {
    try {
      final Account account = getAccount(domain, fd.getLogin());
      final EmailFileSentEvent event = new EmailFileSentEvent(domain, getAccount(session).getLogin(),
                                                              account, file, file.getLength(),
                                                              fd.getRecipient());
      event.fire();
    } catch (final Exception e) {
      logger.log(Level.WARNING, STRINGS[37], e);
    }
  }

  /**
   * Same shape as the sent event but reports listener.getTotalBytes(), the bytes actually written;
   * failures are logged and swallowed after the file has already been delivered.
   */
  private void fireFileRetrievedEvent(final Domain domain, final Session session,
                                      final VirtualFile file, final DownloadListener listener,
                                      final EmailFileDescriptor fd) {
    try {
      final Account account = getAccount(domain, fd.getLogin());
      final EmailFileRetrievedEvent retrievedEvent =
              new EmailFileRetrievedEvent(domain, getAccount(session).getLogin(), account, file,
                                          listener.getTotalBytes(), fd.getRecipient());
      retrievedEvent.fire();
    } catch (final Exception e) {
      logger.log(Level.WARNING, STRINGS[3], e);
    }
  }

  /**
   * request.isSecure() is passed to the factory along with owner, recipient and ttl; validate
   * later compares the incoming request scheme with the descriptor's scheme.
   */
  private List<EmailFileDescriptor> createDescriptors(final Domain domain, final Account account,
                                                      final VirtualFileSystem vfs,
                                                      final String[] pathes,
                                                      final String recipient, final int ttl,
                                                      final HttpServletRequest request)
          throws VfsException, PermissionException {
    final EmailFileDescriptorFactory factory =
            new EmailFileDescriptorFactory(account, recipient, ttl, request.isSecure());
    return factory.create(domain, vfs, pathes);
  }

  /**
   * Passes the current request's server name and port along with the descriptors, the message and
   * the password; a failure is logged here and rethrown so the caller's handler also sees it.
   */
  private String createEmailMessageText(final Domain domain, final Account account,
                                        final List<EmailFileDescriptor> descriptors,
                                        final String message,
                                        final HttpServletRequest request, final char[] password)
          throws Request.RequestException {
    try {
      return domain.post(new AdHocTransferEmailRequest(account, descriptors, message,
                                                 request.getServerName(),
                                                 request.getServerPort(),
                                                 password)).getMessageText();
    } catch (final Request.RequestException e) {
      logger.log(Level.WARNING, STRINGS[7], e);
      throw e;
    }
  }

  /**
   * Fills the compose form with the current input, the allowed expiry range and a preview of the
   * selected paths; a null message is shown as an empty string.
   */
  private View createView(final String templateName, final EmailFileMsg message) {
    final JstlView view = new JstlView(templateName);

    final ResponseResult result = message.getResult();
    view.addObject(result);
    view.addObject(STRINGS[27], message.getToAddresses());
    view.addObject(STRINGS[32], getFromAddress(message));
    view.addObject(STRINGS[29], getSubject(message));
    view.addObject(STRINGS[33], message.getMessage() != null ?
                                message.getMessage() :
                                "");
    view.addObject(STRINGS[30], getLinkExpiresRange(message));
    view.addObject(STRINGS[28], getFilePreviewList(message));
    view.addObject(STRINGS[31], message.getPathes());
    return view;
  }

  /**
   * Builds descriptors only to list their paths, with recipient STRINGS[35] and ttl 0; they are
   * never stored. Any failure is logged and an empty list returned, so the form still renders.
   */
  private List<String> getFilePreviewList(final EmailFileMsg message) {
    try {
      final List<String> pathes = new ArrayList<String>();
      final Session session = message.getSession();
      final Account account = getAccount(session);
      final boolean secure = message.getRequest().isSecure();
      final EmailFileDescriptorFactory factory =
              new EmailFileDescriptorFactory(account, STRINGS[35], 0, secure);
      final List<EmailFileDescriptor> descriptors =
              factory.create(message.getDomain(), getVFS(session), message.getPathes());
      for (final EmailFileDescriptor descriptor : descriptors) {
        pathes.add(descriptor.getPath());
      }
      return pathes;
    } catch (final Exception e) {
      logger.log(Level.WARNING, STRINGS[36], e);
      return Collections.emptyList();
    }
  }

  private String getEmailResource(final EventContext context, final String name,
                                  final String defValue) {
    return getEmailResource(context, name, defValue, null);
  }

  /**
   * The resolved property falls back to defValue, then passes through pathTransformer when one is
   * given; the three-argument overload passes null, so its result is not transformed.
   */
  private String getEmailResource(final EventContext context, final String name,
                                  final String defValue,
                                  final UnaryFunction<String, String> pathTransformer) {
    final String subject = new ResolvePropertyEvent(context, name).fire().getValue(defValue);
    return pathTransformer != null ? pathTransformer.evaluate(subject) : subject;
  }

  /**
   * Two gates: the file's own permission flag, then a DownloadRequest posted on the session. Any
   * failure of the request is wrapped as PermissionException, which download's catch turns into a
   * 500 status.
   */
  private void checkOperationPermission(final Session session, final VirtualFile file)
          throws PermissionException {
    if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
      throw new PermissionException();
    }

    try {
      session.post(new DownloadRequest(getAccount(session), file));
    } catch (final Exception e) {
      throw new PermissionException(e);
    }
  }

  /**
   * reset clears anything already buffered in the response before the status, content type,
   * disposition with the file name and content length are written.
   */
  private void setHeaders(final HttpServletResponse response, final VirtualFile file)
          throws UnsupportedEncodingException {
    response.reset();
    response.setStatus(HttpServletResponse.SC_OK);
    response.setContentType(STRINGS[24]);
    response.setHeader(STRINGS[25], STRINGS[26] + file.getName() + "");
    response.setHeader(STRINGS[23], String.valueOf(file.getLength()));
  }

  /**
   * Returns null when the request fails; validate treats a null account as an invalid link.
   */
  private Account getAccount(final EventContext context, final String login) {
    try {
      return context.post(new AccountRequest(login)).getAccount();
    } catch (final Request.RequestException e) {
      return null;
    }
  }

  /**
   * Generates a fresh alphanumeric password of PASSWORD_LENGTH characters on every call.
   */
  private char[] generateEmailPassword() {
    final PasswordGenerator generator = new PasswordGenerator();
    return generator.generateAlphaNumeric(PASSWORD_LENGTH);
  }

  /**
   * The same char array instance is passed to every descriptor in the list.
   */
  private void setEmailPassword(final List<EmailFileDescriptor> descriptors,
                                final char[] password) {
    for (final EmailFileDescriptor ed : descriptors) {
      ed.setFilePassword(password);
    }
  }

  private void logErrorGenerateEmail(final Exception e) {
    logger.log(Level.WARNING, STRINGS[7], e);
  }

  /**
   * Only a one-character input is changed, XORed with 0x4c; longer inputs are returned as their
   * plain char arrays before decodeString applies its key.
   */
  private static char[] toXorChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(final char[] chars) {
    // Each char is XORed in place with the key picked by i % 5; for example index 7 uses the
    // case-2 key. The result is interned, so equal constants share one instance.
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 46;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 76;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
