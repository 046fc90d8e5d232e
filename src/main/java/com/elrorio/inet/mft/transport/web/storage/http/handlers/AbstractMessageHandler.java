/*
 * Builds the directory-listing page of a web file-transfer front end on top of a per-session
 * virtual file system. createListView(WebMsg) reads the session's working directory, checks list
 * permission and the secure-transport flag, and lists entries through getDirListing and listFiles.
 * Failures inside that step become an error key on the message result, and a list view is still
 * built. The other createListView overload sorts the entries by the session's SortOrderToken and
 * fills a JstlView with them. It also adds flags read from transfer-session attributes, from the
 * servlet HTTP session and from domain-level requests. Attribute keys and view names come from
 * stringTable, which the static block fills before any instance is constructed.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.EmailServiceConfig;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.ListPermissionCheck;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMessageHandler implements MessageHandler {

    protected static final String CURRENT_DIR = "";
    protected static final String ERROR_IO = decodeString(toXorChars(""));
    protected static final String ERROR_ACCESS_DENIED = decodeString(toXorChars(""));
    protected static final String HTTP_SCHEME = decodeString(toXorChars(""));
    protected static final String HTTPS_SCHEME = decodeString(toXorChars(""));
    protected static final String LOGIN_INFO_VISIBLE = decodeString(toXorChars(""));
    /**
     * Holds session-attribute keys, view-model names, the logger name and a log message. Slots are
     * filled once in the static block and read by fixed index, so a new key needs both a larger
     * array and a matching assignment there.
     */
    private static final String[] stringTable = new String[33];
    /**
     * An instance initializer runs after the static block has set stringTable[31].
     * Logger.getLogger returns the same named logger, so every handler instance shares it.
     */
    protected final Logger logger = Logger.getLogger(stringTable[31]);
    public static int suppressFlag;

    static {
        stringTable[0] = decodeString(toXorChars(""));
        stringTable[1] = decodeString(toXorChars(""));
        stringTable[2] = decodeString(toXorChars(""));
        stringTable[3] = decodeString(toXorChars(""));
        stringTable[4] = decodeString(toXorChars(""));
        stringTable[5] = decodeString(toXorChars(""));
        stringTable[6] = decodeString(toXorChars(""));
        stringTable[7] = decodeString(toXorChars(""));
        stringTable[8] = decodeString(toXorChars(""));
        stringTable[9] = decodeString(toXorChars(""));
        stringTable[10] = decodeString(toXorChars(""));
        stringTable[11] = decodeString(toXorChars(""));
        stringTable[12] = decodeString(toXorChars(""));
        stringTable[13] = decodeString(toXorChars(""));
        stringTable[14] = decodeString(toXorChars(""));
        stringTable[15] = decodeString(toXorChars(""));
        stringTable[16] = decodeString(toXorChars(""));
        stringTable[17] = decodeString(toXorChars(""));
        stringTable[18] = decodeString(toXorChars(""));
        stringTable[19] = decodeString(toXorChars(""));
        stringTable[20] = decodeString(toXorChars(""));
        stringTable[21] = decodeString(toXorChars(""));
        stringTable[22] = decodeString(toXorChars(""));
        stringTable[23] = decodeString(toXorChars(""));
        stringTable[24] = decodeString(toXorChars(""));
        stringTable[25] = decodeString(toXorChars(""));
        stringTable[26] = decodeString(toXorChars(""));
        stringTable[27] = decodeString(toXorChars(""));
        stringTable[28] = decodeString(toXorChars(""));
        stringTable[29] = decodeString(toXorChars(""));
        stringTable[30] = decodeString(toXorChars(""));
        stringTable[31] = decodeString(toXorChars(""));
        stringTable[32] = decodeString(toXorChars(""));
    }

    protected AbstractMessageHandler() {}

    /**
     * The scheme is compared case-insensitively, so a scheme reported in upper case still matches.
     */
    protected boolean isHttpScheme(RequestContext context) {
        return HTTP_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    protected boolean isHttpsScheme(RequestContext context) {
        return HTTPS_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    /**
     * The unchecked SecurityException is not a PermissionException, so in createListView it falls
     * into the Throwable branch and is reported as ERROR_IO.
     */
    protected void checkSecurity(VirtualFile dir, HttpServletRequest request) {
        if (dir.isSecured() && !request.isSecure()) {
            throw new SecurityException();
        }
    }

    /**
     * files is sorted in place, so the caller's list order changes too. Each flag getter below is
     * a plain cast of an attribute, so an attribute of the wrong type fails here with
     * ClassCastException rather than inside the view.
     */
    protected JstlView createListView(List<WebFileInfo> files, WebMsg msg) {
        boolean d = suppressFlag != 0;
        HttpServletRequest req = msg.getRequest();
        Session session = msg.getSession();
        // sortFiles dereferences this token, so the HTTP session must hold a SortOrderToken before
        // any listing is rendered; otherwise a NullPointerException is thrown.
        SortOrderToken sortOrderToken = getSortOrderToken(req);
        sortFiles(files, sortOrderToken);

        JstlView view = new JstlView(stringTable[14]);
        view.addObject(msg.getResult());
        view.addModel(createLoginInfoModel(msg));
        view.addObject(stringTable[24], sortOrderToken);
        view.addObject(stringTable[13], getAutoLogoutToken(req));
        view.addObject(stringTable[15], getConnectionTimeout(session));
        // isEmailFileDenied itself calls isEmailServiceEnabled, so the email check runs twice per
        // page. The denied flag is true whenever the service flag on the next line is false.
        view.addObject(stringTable[21], Boolean.valueOf(this.isEmailFileDenied(session)));
        view.addObject(stringTable[18], this.isEmailServiceEnabled(session));
        view.addObject(stringTable[20], this.isAppletUiAllowed(session, req));
        view.addObject(stringTable[19], this.isShowButtonsShortcuts(session));
        view.addObject(stringTable[17], isShowTransferType(session));
        view.addObject(stringTable[23], isShowSearch(session));
        view.addObject(stringTable[16], isDocumentViewerEnabled(session));
        view.addObject(stringTable[25], isUseFlashUploadComponent(session));
        view.addObject(stringTable[22], getWorkingDir(session).getPath());
        view.addObject(stringTable[12], files);
        view.addObject(stringTable[11], getUploadForms(session));
        if (d) {
            AbstractEvent.suppressFlag++;
        }
        return view;
    }

    /**
     * A PermissionException sets ERROR_ACCESS_DENIED and anything else sets ERROR_IO. This
     * includes a SecurityException from checkSecurity or a missing VFS attribute. In each case the
     * page is built from whatever files holds, which stays the empty list unless getDirListing
     * returned.
     */
    protected View createListView(WebMsg msg) {
        boolean d = suppressFlag != 0;
        Session session = msg.getSession();
        ResponseResult result = msg.getResult();
        List<FileInfo> files = new ArrayList<FileInfo>();

        try {
            VirtualFileSystem vfs = this.getVFS(session);
            VirtualFile workingDir = vfs.getWorkingDirectory();
            // Both the list-permission and secure-transport checks run before any listing, so a
            // refused or insecure request never reaches vfs.listFiles.
            this.checkListOperationPermission(session, workingDir);
            this.checkSecurity(workingDir, msg.getRequest());
            files = this.getDirListing(vfs, workingDir);
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            result.setErrorKey(ERROR_IO);
        }

        // The comparators used by sortFiles work on WebFileInfo, so entries are wrapped before
        // sorting.
        List<WebFileInfo> webFiles = new ArrayList<WebFileInfo>(files.size());
        for (FileInfo fileInfo : files) {
            webFiles.add(new WebFileInfo(fileInfo));
            if (d) {
                break;
            }
        }
        return createListView(webFiles, msg);
    }

    protected Map<String, Object> createLoginInfoModel(WebMsg msg) {
        // This is the default login model: the account-link flag comes from the session and the
        // extra option is off.
        return this.createLoginInfoModel(msg, isShowAccountLink(msg.getSession()), false);
    }

    protected Map<String, Object> createLoginInfoModel(WebMsg msg, boolean showAccountLink, boolean extraOption) {
        Session session = msg.getSession();
        // The AuthToken must already be in the HTTP session through setAuthToken; if it is absent,
        // authToken is null and the next lines throw NullPointerException.
        AuthToken authToken = getAuthToken(msg.getRequest());

        Map<String, Object> model = new HashMap<String, Object>();

        model.put(stringTable[27], authToken.getDomain());
        model.put(stringTable[28], authToken.getUsername());
        model.put(stringTable[30], isLoginInfoVisible(session));
        model.put(stringTable[26], showAccountLink);
        model.put(stringTable[29], extraOption);

        return model;
    }

    protected VirtualFileSystem getVFS(Session session) {
        // A Session attribute holding another type makes this cast throw ClassCastException. The
        // same applies to getAccount.
        return (VirtualFileSystem) session.getAttribute(stringTable[1]);
    }

    protected Account getAccount(Session session) {
        return (Account) session.getAttribute(stringTable[3]);
    }

    /**
     * Column 1 sorts by name, 2 by size and 3 by date, and any other column keeps the incoming
     * order. Descending order does not use a reversed comparator; the reversal below keeps
     * directories together only if they already form the leading run after sorting.
     */
    private void sortFiles(List<WebFileInfo> files, SortOrderToken sortOrderToken) {
        boolean d = suppressFlag != 0;

        switch (sortOrderToken.getColumn()) {
            case 1:
                Collections.sort(files, new WebFileInfo.FilenameComparator());
                if (!d) {
                    break;
                }
            case 2:
                Collections.sort(files, new WebFileInfo.FileSizeComparator());
                if (!d) {
                    break;
                }
            case 3:
                Collections.sort(files, new WebFileInfo.FileDateComparator());
                break;
            default:
                break;
        }

        // directories and files are reversed separately so directories stay first
        if (!sortOrderToken.isAscending()) {
            // i ends as the length of the leading run of directories. For example, [dirA, dirB,
            // f1, f2] gives i = 2 and becomes [dirB, dirA, f2, f1]. With no leading directory, i
            // is 0 and the whole list is reversed as one block.
            int i = 0;
            int size = files.size();
            while (i < size && files.get(i).isDirectory()) {
                i++;
                if (d) {
                    break;
                }
            }
            Collections.reverse(files.subList(0, i));
            Collections.reverse(files.subList(i, files.size()));
        }
    }

    protected void checkListOperationPermission(Session session, VirtualFile dir) throws PermissionException {
        // The check uses the session's account, and a PermissionException from check() propagates
        // to createListView, which maps it to ERROR_ACCESS_DENIED.
        new ListPermissionCheck(session, getAccount(session), dir).check();
    }

    protected AuthToken getAuthToken(HttpServletRequest request) {
        // The token lives in the servlet HttpSession under its class name, apart from the transfer
        // Session attributes. request.getSession() creates an HTTP session if none exists.
        return (AuthToken) request.getSession().getAttribute(AuthToken.class.getName());
    }

    protected void setAuthToken(HttpServletRequest request, AuthToken authToken) {
        request.getSession().setAttribute(AuthToken.class.getName(), authToken);
    }

    protected List<FileInfo> getDirListing(VirtualFileSystem vfs, VirtualFile workingDir) throws Exception {
        boolean d = suppressFlag != 0;
        // A linked list is used so callers get a mutable list. Any entry whose name equals
        // CURRENT_DIR is dropped. An empty array, as when subdirectory browsing is refused, yields
        // an empty list.
        List<FileInfo> fileInfos = CollectionTools.newLinkedList();
        FileInfo[] listedFiles = this.listFiles(vfs, workingDir);
        int length = listedFiles.length;
        int i = 0;

        while (i < length) {
            FileInfo f = listedFiles[i];

            if (!CURRENT_DIR.equals(f.getName())) {
                fileInfos.add(f);
            }

            ++i;
            if (d) {
                break;
            }
        }
        return fileInfos;
    }

    protected FileInfo[] listFiles(VirtualFileSystem vfs, VirtualFile workingDir) throws Exception {
        // Browsing rights are checked on the parent of the working directory. If getFile returns
        // null, or the parent has the same path as the working directory, no browsing check
        // applies and the listing goes ahead.
        VirtualFile parentDir = vfs.getFile(VfsPaths.getParentPath(workingDir.getPath()));
        if (parentDir != null && !parentDir.getPath().equals(workingDir.getPath())) {
            if (!parentDir.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                // Returns an empty array rather than throwing, so the page shows no entries and no
                // error key.
                return new FileInfo[0];
            }
        }

        return vfs.listFiles(workingDir.getPath());
    }

    private VirtualFile getWorkingDir(Session session) {
        return this.getVFS(session).getWorkingDirectory();
    }

    private boolean isEmailServiceEnabled(Session session) {
        try {
            // Both the account flag and the domain's EmailServiceConfig must allow it. The config
            // is read only when the account flag is true. Any exception, including a missing
            // account attribute, is logged as a warning and treated as disabled.
            return ((Account) session.getAttribute(stringTable[3])).isEmailFileTransferAllowed() && (new EmailServiceConfig(getDomainContext(session))).getConfig().isEnabled();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, stringTable[2], e);
            return false;
        }
    }

    private Boolean isAppletUiAllowed(Session session, HttpServletRequest req) {
        // The request carries the servlet scheme, so the answer can differ between http and https
        // access.
        return (new GetAllowedWebUiRequest(getDomainContext(session), req.getScheme())).fire().isAppletUiAllowed();
    }

    protected boolean isEmailFileDenied(Session session) {
        // The allowed-request is asked of the context one level above the domain context and fires
        // first. If it throws, the exception propagates even when the email service is off.
        return (new EmailFileAllowedRequest(getDomainContext(session).getEnclosedContext())).fire().isDenied() || !this.isEmailServiceEnabled(session);
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest req) {
        return (AutoLogoutToken) req.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    private SortOrderToken getSortOrderToken(HttpServletRequest req) {
        return (SortOrderToken) req.getSession().getAttribute(SortOrderToken.class.getName());
    }

    private Boolean isLoginInfoVisible(Session session) {
        return (Boolean) this.getSessionAttribute(session, stringTable[10]);
    }

    private Boolean isShowAccountLink(Session session) {
        return (Boolean) this.getSessionAttribute(session, stringTable[7]);
    }

    private Boolean isShowButtonsShortcuts(Session session) {
        return (Boolean) this.getSessionAttribute(session, stringTable[4]);
    }

    private Boolean isShowTransferType(Session session) {
        return (Boolean) this.getSessionAttribute(session, stringTable[5]);
    }

    private Boolean isShowSearch(Session session) {
        return this.<Boolean>getSessionAttribute(session, stringTable[8]);
    }

    private Boolean isDocumentViewerEnabled(Session session) {
        return this.<Boolean>getSessionAttribute(session, stringTable[0]);
    }

    private Boolean isUseFlashUploadComponent(Session session) {
        return (Boolean) this.getSessionAttribute(session, stringTable[6]);
    }

    private Long getConnectionTimeout(Session session) {
        return (Long) this.getSessionAttribute(session, stringTable[32]);
    }

    private List<Form> getUploadForms(Session session) {
        boolean d = suppressFlag != 0;
        List<Form> forms = this.getSessionAttribute(session, stringTable[9]);
        // Returns a filtered copy so the list stored in the session is left unchanged. Copying a
        // null attribute throws NullPointerException, so the forms attribute must be set.
        List<Form> clone = new LinkedList<Form>(forms);
        String groupName = getAccount(session).getGroupName();

        Iterator i = clone.iterator();
        while (i.hasNext()) {
            Form form = (Form) i.next();
            // A form is dropped if it is disabled or names a group other than the account's, and a
            // form with a null group is kept for every group. For example, with forms A (enabled,
            // no group), B (enabled, group "x") and C (disabled), an account in group "y" keeps
            // only A.
            if (!form.isEnabled() || null != form.getGroup() && !form.getGroup().equals(groupName)) {
                i.remove();
            }
            if (d) {
                break;
            }
        }
        return clone;
    }

    private <T> T getSessionAttribute(Session session, String sessionAttrKey) {
        // This cast is unchecked. The real type check happens at the caller's cast or assignment,
        // which throws ClassCastException for a wrongly typed attribute.
        return (T) session.getAttribute(sessionAttrKey);
    }

    private EventContext getDomainContext(Session session) {
        // The domain context sits two levels above the session: the session's enclosing context,
        // then that context's enclosing one.
        return session.getEnclosedContext().getEnclosedContext();
    }

    // first step of decoding an obfuscated string constant
    private static char[] toXorChars(String s) {
        // The array is changed in place. Only a one-character input gets this extra XOR with 124
        // before decodeString applies its key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 124;
        }

        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;

        for (int length = chars.length; (length = length) > i; ++i) {
            // The key value is chosen by i % 5, so it repeats every five characters.
            chars[i] ^= i % 5 == 0 ? '~' : (i % 5 == 1 ? 22 : (i % 5 == 2 ? 53 : (i % 5 == 3 ? 69 : 124)));
        }

        // intern() returns the pooled instance, so equal decoded constants share one String.
        return (new String(chars)).intern();
    }

}
