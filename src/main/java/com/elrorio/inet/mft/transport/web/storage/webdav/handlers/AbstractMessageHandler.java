/*
 * Base class for WebDAV message handlers that turns servlet requests into virtual-file-system
 * operations for the session that owns them. Handlers take the source path from the request path
 * and the target from a request header, resolve both through the VirtualFileSystem and Account
 * stored as session attributes, and read or write content through getFileContent and
 * setFileContent. Those two methods post download and upload requests to the session, which can
 * veto the operation, and fire upload events around each transfer. The class also builds the
 * applet page model from the AuthToken held in the HTTP session, session attributes and requests
 * sent to enclosing event contexts. Header names and attribute keys are computed once during class
 * initialization.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLDecoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.UploadStartedEvent;
import com.elrorio.inet.vfs.FileOffsetEvent;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.ListPermissionCheck;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractMessageHandler implements MessageHandler {

  /**
   * Header and init-parameter names are computed once in class initialization by the static
   * helpers at the end of the class; the protected ones are shared with subclasses.
   */
  protected static final String CONTENT_LENGTH_HEADER =
    decodeString(decodeToChars("")).intern();

  private static final String DEPTH_HEADER =
    decodeString(decodeToChars("")).intern();

  protected static final String OVERWRITE_HEADER =
    decodeString(decodeToChars("")).intern();

  protected static final String LAST_MODIFIED_HEADER =
    decodeString(decodeToChars("")).intern();

  protected static final String DESTIONATION_HEADER =
    decodeString(decodeToChars("")).intern();

  private static final String WEB_DAV_PATH_PARAM =
    decodeString(decodeToChars("")).intern();

  private static final String HTTPS_SCHEME =
    decodeString(decodeToChars("")).intern();

  private static final String DOCUMENT_VIEWER_URI_PARAM =
    decodeString(decodeToChars("")).intern();

  /**
   * Compared with equals, so a request without the overwrite header (a null value) counts as not
   * overwriting.
   */
  private static final String OVERWRITE_TRUE = "";

  /**
   * Serves both as the fallback relative path and as the entry name that getDirListing drops from
   * listings.
   */
  private static final String CURRENT_DIR = "";

  private static final String SEPARATOR = "";

  /**
   * Any IOException from the container is rethrown as an unchecked RuntimeException, so callers
   * have no checked exception to handle.
   */
  protected void sendError(HttpServletResponse response, int errorCode) {
    sendError(response, errorCode, null);
  }

  protected void sendError(HttpServletResponse response, int errorCode, String errorMessage) {
    try {
      response.sendError(errorCode, errorMessage);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds the allowed-methods value cumulatively: the base entry always, then the existing-file
   * entry, then the directory entry; a path that does not exist gets entry 15 instead.
   */
  protected String getAllowedMethods(VirtualFile vFile) {
    StringBuffer allowedMethods =
      new StringBuffer(decodedStrings[18]);

    if (vFile.exists()) {
      allowedMethods.append(decodedStrings[17]);

      if (vFile.isDirectory()) {
        allowedMethods.append(decodedStrings[16]);

        if (guardCounter != 0) {
          allowedMethods.append(decodedStrings[15]);
        }
      }
    } else {
      allowedMethods.append(decodedStrings[15]);
    }

    return allowedMethods.toString();
  }

  protected boolean isOverwrite(HttpServletRequest request) {
    return OVERWRITE_TRUE.equals(request.getHeader(AbstractMessageHandler.OVERWRITE_HEADER));
  }

  /**
   * The raw header value goes straight to Depth.valueOf with no default here, so what happens for
   * a missing or unknown value is up to that method.
   */
  protected Depth getDepth(HttpServletRequest request) {
    return Depth.valueOf(request.getHeader(AbstractMessageHandler.DEPTH_HEADER));
  }

  /**
   * Returns everything before the last SEPARATOR, or null when the path contains none.
   */
  protected String getParentPath(String path) {
    int index = path.lastIndexOf(SEPARATOR);

    return index != -1 ? path.substring(0, index) : null;
  }

  /**
   * Prefers the path info and falls back to the servlet path, which carries the path when the
   * mapping leaves no path info; CURRENT_DIR is used when neither is valid per StringTools.
   */
  protected String getRelativePath(HttpServletRequest request) {
    UrlPathHelper helper = new UrlPathHelper(request);
    String relativePath = helper.getPathInfo();

    if (relativePath == null) {
      relativePath = helper.getServletPath();
    }

    return StringTools.isValidString(relativePath) ? relativePath : CURRENT_DIR;
  }

  protected String getDestinationPath(HttpServletRequest request) {
    String destinationPath = request.getHeader(DESTIONATION_HEADER);

    try {
      URI destURI = createPathURI(destinationPath);
      URI webDavURI = new URI(request.getRequestURL().toString());
      String webDavRoot = request.getContextPath() + request.getServletPath();
      URI displacedWebDavURI = new URI(webDavURI.getScheme(), webDavURI.getHost(), webDavRoot, null, null);
      URLDecoder decoder = new URLDecoder();

      return decoder.decode(displacedWebDavURI.relativize(destURI).normalize().toString());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Parses the path as is; only on a syntax error, such as raw spaces, is it percent-encoded, with
   * '/' and ':' kept so the scheme and path separators survive. The result is rebuilt from scheme,
   * host and decoded path, so user info, port, query and fragment are dropped.
   */
  protected URI createPathURI(String filePath) throws URISyntaxException, UnsupportedEncodingException {
    URI fileURI = null;

    try {
      fileURI = new URI(filePath).normalize();
    } catch (URISyntaxException e) {
      URLEncoder encoder = new URLEncoder();
      encoder.addSafeCharacter('/');
      encoder.addSafeCharacter(':');

      fileURI = new URI(encoder.encode(filePath)).normalize();
    }

    return new URI(fileURI.getScheme(), fileURI.getHost(), fileURI.getPath(), null);
  }

  /**
   * Returns null when the attribute is absent; resolvePath and getDirListing dereference it
   * directly.
   */
  protected VirtualFileSystem getVFS(Session session) {
    return (VirtualFileSystem)session.getAttribute(decodedStrings[2]);
  }

  protected Account getAccount(Session session) {
    return (Account)session.getAttribute(decodedStrings[3]);
  }

  protected VirtualFile resolvePath(String relativePath, Session session) throws HandleException, VfsException {
    return getVFS(session).getFile(relativePath);
  }

  protected FileInfo[] getDirListing(String relativePath, Session session, HttpServletRequest request) throws Exception {
    VirtualFileSystem vfs = getVFS(session);

    return getDirListing(vfs.getFile(relativePath), session, request);
  }

  /**
   * Order matters: the list permission check runs first, then the HTTPS rule for secured files,
   * and only then is the directory read. Entries named CURRENT_DIR are removed from the result.
   */
  protected FileInfo[] getDirListing(VirtualFile file, Session session, HttpServletRequest request)
    throws Exception {

    new ListPermissionCheck(session, getAccount(session), file).check();

    checkSecurity(file, request);

    FileInfo[] files = listFiles(getVFS(session), file);
    List<FileInfo> filteredFI = new ArrayList<FileInfo>();

    for (FileInfo fi : files) {
      if (!CURRENT_DIR.equals(fi.getName())) {
        filteredFI.add(fi);
      }
      if (guardCounter != 0) {
        break;
      }
    }

    return filteredFI.toArray(new FileInfo[filteredFI.size()]);
  }

  /**
   * Returns an empty listing when the parent directory forbids subdirectory browsing. A file that
   * is its own parent (the root) and a null parent are always listed.
   */
  protected FileInfo[] listFiles(VirtualFileSystem vfs, VirtualFile file) throws Exception {
    FileInfo[] files;
    VirtualFile parentDir = vfs.getFile(VfsPaths.getParentPath(file.getPath()));

    if (parentDir != null
      && !parentDir.getPath().equals(file.getPath())
      && !parentDir.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
      files = new FileInfo[0];
    } else {
      files = vfs.listFiles(file.getPath());
    }
    return files;
  }

  protected InputStream getFileContent(VirtualFile file, Session session) throws IOException, PermissionException {
        return getFileContent(file, session, 0);
    }

  /**
   * The DownloadRequest is posted before the stream is opened, so a veto (RequestException)
   * surfaces as PermissionException and no stream exists. The caller owns and must close the
   * returned stream, which starts at offset bytes.
   */
  protected InputStream getFileContent(VirtualFile file, Session session, long offset) throws IOException, PermissionException {
        try {
            DownloadRequest request = new DownloadRequest(getAccount(session), file);
            session.post(request);

            return file.getInputStream(offset);
        } catch (Request.RequestException e) {
            throw new PermissionException(e);
        }
    }

  protected void setFileContent(VirtualFile file, InputStream sourceStream, Session session) throws IOException,
                                                                                                    PermissionException {
        setFileContent(file, sourceStream, session, 0);
    }

  /**
   * Limits and the upload request are checked before getOutputStream, so a denied upload never
   * opens the target. UploadStartedEvent fires just before the transfer, and FileOffsetEvent
   * reports the listener's byte count, with success meaning no recorded error; it is skipped if
   * the transfer throws. Both streams are closed in finally, including the caller's source, which
   * cannot be reused afterwards.
   */
  protected void setFileContent(VirtualFile file, InputStream sourceStream, Session session, long skip) throws IOException,
                                                                                                                PermissionException {
        OutputStream fileOut = null;

        try {
            Account acc = getAccount(session);
            checkOperationPermission(session, file);
            Responder crl = new StreamTransfer();
            UploadListener listener = new UploadListener(session);
            fileOut = file.getOutputStream(skip);

            new UploadStartedEvent(session, acc, file).fire();
          crl.transfer(sourceStream, fileOut, listener);
          new FileOffsetEvent(session, acc, file, listener.getTotalBytes(), listener.getError() == null).execute();
        } finally {
            IOTools.close(sourceStream);
            IOTools.close(fileOut);
        }
        if (AbstractEvent.guardCounter != 0) {
            guardCounter++;
        }
    }

    /**
     * Any failure from the transfer limits or from posting UploadEvent becomes a
     * PermissionException, which copy maps to 403.
     */
    private void checkOperationPermission(Session session, VirtualFile file)
      throws PermissionException {
        try {
            WebSessionParameters.getTransferLimits(session).checkUpload(file, WebSessionParameters.getUploadedFiles(session));
            session.post(new UploadEvent(getAccount(session), file));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

  /**
   * Needs an AuthToken in the HTTP session, since its fields are read directly. Username and
   * domain are joined, then Base64-encoded like the password by encrypt, and the WebDAV and viewer
   * URLs are resolved against the current request URL.
   */
  protected View createAppletView(String pageId, WebMsg msg) {
    int guard = guardCounter;
    Session session = msg.getSession();
    HttpServletRequest request = msg.getRequest();
    AuthToken authToken = getAuthToken(request);
    View appletView = new JstlView(pageId);
    appletView.addModel(createLoginInfoModel(msg));
    appletView.addObject(msg.getResult());
    appletView.addObject(decodedStrings[8], createWebDavUrl(request));
    appletView.addObject(decodedStrings[5],
      encrypt(authToken.getUsername() + "" + authToken.getDomain()));
    appletView.addObject(decodedStrings[9], encrypt(authToken.getPassword()));
    appletView.addObject(decodedStrings[10], Boolean.TRUE);
    appletView.addObject(decodedStrings[7], request.getLocale().getLanguage());
    appletView.addObject(decodedStrings[11], isHtmlUiAllowed(session, request));
    appletView.addObject(decodedStrings[14],
      getAppletLicenseKey(session));
    appletView.addObject(decodedStrings[6],
      isDocumentViewerEnabled(session));
    appletView.addObject(decodedStrings[12],
      createViewRemoteFileUrl(request));
    appletView.addObject(decodedStrings[13],
      Boolean.valueOf(isClientCertificateRequired(msg.getSession())));
    if (guard != 0) {
      AbstractEvent.guardCounter++;
    }
    return appletView;
  }

  /**
   * The fifth model entry is always Boolean.FALSE; the others come from the AuthToken and session
   * attributes.
   */
  protected Map<String, Object> createLoginInfoModel(WebMsg msg) {
    Session session = msg.getSession();
    AuthToken authToken = getAuthToken(msg.getRequest());
    Map<String, Object> loginInfoModel = new HashMap<String, Object>();
    loginInfoModel.put(decodedStrings[22], authToken.getDomain());
    loginInfoModel.put(decodedStrings[19], authToken.getUsername());
    loginInfoModel.put(decodedStrings[23], isLoginInfoVisible(session));
    loginInfoModel.put(decodedStrings[20], isShowAccountLink(session));
    loginInfoModel.put(decodedStrings[21], Boolean.FALSE);
    return loginInfoModel;
  }

  /**
   * The scheme is compared case-insensitively, so a secured file is served only over https;
   * otherwise an unchecked SecurityException propagates to the caller.
   */
  protected void checkSecurity(VirtualFile file, HttpServletRequest request) {
    if (file.isSecured() && !HTTPS_SCHEME.equalsIgnoreCase(request.getScheme())) {
      throw new SecurityException();
    }
  }

  /**
   * Keyed by the AuthToken class name; request.getSession() creates an HTTP session if none
   * exists.
   */
  protected AuthToken getAuthToken(HttpServletRequest request) {
    return (AuthToken)request.getSession().getAttribute(AuthToken.class.getName());
  }

  protected void setAuthToken(HttpServletRequest request, AuthToken authToken) {
    request.getSession().setAttribute(AuthToken.class.getName(), authToken);
  }

  /**
   * The domain context is two enclosing levels up from the session, and the request scheme is
   * passed along so the answer can differ between http and https.
   */
  private Boolean isHtmlUiAllowed(Session session, HttpServletRequest request) {
    return new GetAllowedWebUiRequest(getDomainContext(session),
      request.getScheme()).fire().isHtmlUiAllowed();
  }

  private String getAppletLicenseKey(Session session) {
    return new GetAppletLicenseKeyRequest(getDomainContext(session)
      .getEnclosedContext()).fire().getLicenseKey();
  }

  protected Boolean isLoginInfoVisible(Session session) {
    return this.<Boolean> getSessionAttribute(session, decodedStrings[4]);
  }

  private Boolean isShowAccountLink(Session session) {
    return this.<Boolean> getSessionAttribute(session, decodedStrings[0]);
  }

  private Boolean isDocumentViewerEnabled(Session session) {
    return this.<Boolean> getSessionAttribute(session,
      decodedStrings[1]);
  }

  /**
   * An unchecked cast, so an attribute of the wrong type fails at the caller's use site, not here.
   */
  private <T> T getSessionAttribute(Session session, String attrKey) {
    return (T)session.getAttribute(attrKey);
  }

  private EventContext getDomainContext(Session session) {
    return session.getEnclosedContext().getEnclosedContext();
  }

  /**
   * This is reversible Base64 encoding of the platform-default-charset bytes, so the output for
   * non-ASCII text depends on that charset.
   */
  private String encrypt(String text) {
    return new String(new Base64().encode(text.getBytes()));
  }

  private String createWebDavUrl(HttpServletRequest request) {
    return resolveURI(
      request.getSession().getServletContext().getInitParameter(WEB_DAV_PATH_PARAM), request).toString();
  }

  private String createViewRemoteFileUrl(HttpServletRequest request) {
    return resolveURI(request.getSession().getServletContext()
      .getInitParameter(DOCUMENT_VIEWER_URI_PARAM), request).toString();
  }

  private URI resolveURI(String relativePath, HttpServletRequest request) {
    URI baseUri = URI.create(request.getRequestURL().toString());
    
    return baseUri.resolve(relativePath);
  }
  
  /**
   * Looks three enclosing levels up for the configuration. Both the configured flag and a
   * protected connection are needed, and any exception, including a connection that is not a
   * WebConnection, yields false.
   */
  private boolean isClientCertificateRequired(Session session) {
    try {
      EventContext context = session.getEnclosedContext()
        .getEnclosedContext().getEnclosedContext();
      ConfigurationLoader configLoader =
        new ConfigurationLoader(context);
      return configLoader.load().getWebConfiguration()
        .isClientCertificateRequired()
        && ((WebConnection)session.getConnection()).isProtected();       
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Declared before the static block that fills it; with the order reversed, the block would write
   * into a null array during class initialization.
   */
  private static final String[] decodedStrings = new String[24];

  static {
    decodedStrings[0] =
      decodeString(decodeToChars(""));
    decodedStrings[1] =
      decodeString(decodeToChars(""));
    decodedStrings[2] =
      decodeString(decodeToChars(""));
    decodedStrings[3] =
      decodeString(decodeToChars(""));
    decodedStrings[4] =
      decodeString(decodeToChars(""));
    decodedStrings[5] =
      decodeString(decodeToChars(""));
    decodedStrings[6] =
      decodeString(decodeToChars(""));
    decodedStrings[7] =
      decodeString(decodeToChars(""));
    decodedStrings[8] =
      decodeString(decodeToChars(""));
    decodedStrings[9] =
      decodeString(decodeToChars(""));
    decodedStrings[10] =
      decodeString(decodeToChars(""));
    decodedStrings[11] =
      decodeString(decodeToChars(""));
    decodedStrings[12] =
      decodeString(decodeToChars(""));
    decodedStrings[13] =
      decodeString(decodeToChars(""));
    decodedStrings[14] =
      decodeString(decodeToChars(""));
    decodedStrings[15] =
      decodeString(decodeToChars(""));
    decodedStrings[16] =
      decodeString(decodeToChars(""));
    decodedStrings[17] =
      decodeString(decodeToChars(""));
    decodedStrings[18] =
      decodeString(decodeToChars(""));
    decodedStrings[19] =
      decodeString(decodeToChars(""));
    decodedStrings[20] =
      decodeString(decodeToChars(""));
    decodedStrings[21] =
      decodeString(decodeToChars(""));
    decodedStrings[22] =
      decodeString(decodeToChars(""));
    decodedStrings[23] =
      decodeString(decodeToChars(""));
  }

  /**
   * Only one-character inputs are changed here; longer strings come back as an unmodified copy
   * from toCharArray.
   */
  private static char[] decodeToChars(String str) {
    char[] ca = str.toCharArray();
    if (ca.length == 1)
      ca[0] ^= 82;
    return ca;
  }

  // XORs each char with a five-entry repeating key
  private static String decodeString(char[] ca) {
    // The array is modified in place and the result interned, so equal strings share one instance.
    for (int i = 0; i < ca.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 55;
          break;
        case 1:
          key = 41;
          break;
        case 2:
          key = 8;
          break;
        case 3:
          key = 119;
          break;
        default:
          key = 82;
          break;
      }
      ca[i] ^= key;
    }
    return new String(ca).intern();
  }

  public static int guardCounter = 0;

}
