/*
 * Handles the add and edit forms for the virtual paths of a managed account. When a session is
 * bound, the handler registers itself for AddVirtualPathMsg and EditVirtualPathMsg. Each request
 * first rebuilds the account's resource list from the paths submitted with it (mergeResources). On
 * save it validates the request and then appends or replaces a descriptor built by getDescriptor.
 * It always writes the list back to the account, then renders either a redirect or a JSTL form
 * view. String constants are decoded once during class initialization, by xorToChars followed by
 * xorDecode.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ManageVirtualPathsHandler extends AccountMessageHandler implements AddVirtualPathMsg.Handler, EditVirtualPathMsg.Handler {

    /**
     * Decoded constants, filled in by the static block and used as session attribute keys, view
     * names and model keys.
     */
    private static final String[] strings = new String[10];
    /**
     * Request parameter whose presence on a POST marks the request as a save (see isSave);
     * PARAM_CANCEL plays the same role for isCancel.
     */
    private static final String PARAM_SAVE = xorDecode(xorToChars(""));

    private static final String PARAM_CANCEL = xorDecode(xorToChars(""));

    static {
        strings[0] = xorDecode(xorToChars(""));
        strings[1] = xorDecode(xorToChars(""));
        strings[2] = xorDecode(xorToChars(""));
        strings[3] = xorDecode(xorToChars(""));
        strings[4] = xorDecode(xorToChars(""));
        strings[5] = xorDecode(xorToChars(""));
        strings[6] = xorDecode(xorToChars(""));
        strings[7] = xorDecode(xorToChars(""));
        strings[8] = xorDecode(xorToChars(""));
        strings[9] = xorDecode(xorToChars(""));
    }

    /**
     * Stores each message class under a session attribute and binds this handler, so the session
     * dispatches both message types to the handle methods below.
     */
    public void handle(BindEvent e) {
        Session s = e.getSession();

        s.setAttribute(strings[5], AddVirtualPathMsg.class);
        s.bind(AddVirtualPathMsg.class, this);

        s.setAttribute(strings[6], EditVirtualPathMsg.class);
        s.bind(EditVirtualPathMsg.class, this);
    }

    public void handle(AddVirtualPathMsg msg) {
        ResponseResult r = msg.getResult();

        Account managedAcct = getManagedAccount(msg);
        // A fresh list, so the account's own array is untouched until setResources below; the
        // validator is still given the account's original resources.
        List<VirtualFileDescriptor> resources = mergeResources(msg.getActualPaths(), managedAcct.getResources());

        if (isSave(msg)) {
            VirtualPathValidator v = new VirtualPathValidator(managedAcct.getLogin(), managedAcct.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg));
            v.validate(msg, r);
            // The new descriptor is appended only when validation leaves the result successful;
            // otherwise the errors stay in r and the form is re-rendered.
            if (r.isSuccess())
                resources.add(getDescriptor(msg));
        }

        // Runs even when not saving, so removals and reordering taken from the submitted paths are
        // applied to the account on every request.
        managedAcct.setResources(resources.toArray(new VirtualFileDescriptor[resources.size()]));

        View v;
        // && binds tighter than ||, so a cancel, or a save that passed validation, redirects to
        // strings[0]; a GET or a failed save shows the add form again.
        if (isCancel(msg) || isSave(msg) && r.isSuccess()) {
            v = new RedirectView(strings[0]);
            if (AccountMsg.flowFlag)
                v = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
        } else
            v = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
        v.render(msg.getRequest(), msg.getResponse());

        msg.setHandled();
    }

    public void handle(EditVirtualPathMsg msg) {
        boolean flowFlag = AccountMsg.flowFlag;
        ResponseResult r = msg.getResult();

        Account managedAcct = getManagedAccount(msg);
        List<VirtualFileDescriptor> resources = mergeResources(msg.getActualPaths(), managedAcct.getResources());
        // pathIdx is -1 when the edited path is not in the merged list, and a save then leaves the
        // list unchanged.
        int pathIdx = indexOfPath(msg.getPath(), resources);

        if (isSave(msg)) {
            // EditVirtualPathMsg is accepted by getRestrictDir and isAllowProxyMapping, which take
            // AddVirtualPathMsg, so it is a subtype of that class.
            VirtualPathValidator v = new VirtualPathValidator(managedAcct.getLogin(), managedAcct.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg));
            v.validate(msg, r);

            if (r.isSuccess() && pathIdx != -1)
                resources.set(pathIdx, getDescriptor(msg));
        }

        managedAcct.setResources(resources.toArray(new VirtualFileDescriptor[resources.size()]));

        View v;
        if (isCancel(msg) || isSave(msg) && r.isSuccess()) {
            v = new RedirectView(strings[0]);
            if (flowFlag) {
                AbstractEvent.flowCounter++;
                v = createEditView(pathIdx != -1 ? resources.get(pathIdx) : null, getAccount(msg.getSession()).getAdministration(), msg);
            }
        } else
            v = createEditView(pathIdx != -1 ? resources.get(pathIdx) : null, getAccount(msg.getSession()).getAdministration(), msg);
        v.render(msg.getRequest(), msg.getResponse());

        msg.setHandled();
    }

    /**
     * The add form starts from a default AccessPermissions and exposes the manager's restrict
     * directory under strings[2], or null when the manager has no administration.
     */
    private View createAddView(DomainAdministration administration, AddVirtualPathMsg msg) {
        return createView(strings[1], new AccessPermissions(), administration, msg)
                .addObject(strings[2], administration != null ? administration.getRestrictDir() : null);
    }

    /**
     * The edit form takes its permissions from the existing descriptor and exposes the descriptor
     * itself under strings[4].
     */
    private View createEditView(VirtualFileDescriptor vfd, DomainAdministration administration, EditVirtualPathMsg msg) {
        return createView(strings[3], vfd.getAccessPermissions(), administration, msg)
                .addObject(strings[4], vfd);
    }

    /**
     * Builds the model shared by both forms: login info, the response result, whether resource
     * mapping is allowed (false without an administration), the domain's resource names and the
     * permissions to show.
     */
    private View createView(String viewName, AccessPermissions accessPermissions, DomainAdministration administration, AccountMsg msg) {
        View v = new JstlView(viewName);
        v.addModel(createLoginInfoModel(msg));
        v.addObject(msg.getResult());

        v.addObject(strings[8], administration != null ? administration.isAllowResourceMapping() : Boolean.FALSE);
        v.addObject(strings[7], getResourceNames(msg.getDomain()));
        v.addObject(strings[9], accessPermissions);

        return v;
    }

    /**
     * Linear scan using exact String.equals on the stored path, so the first exact match wins.
     */
    private int indexOfPath(String path, List<VirtualFileDescriptor> resources) {
        boolean flowFlag = AccountMsg.flowFlag;
        for (int i = 0; i < resources.size(); i++) {
            if (resources.get(i).getPath().equals(path))
                return i;
            if (flowFlag)
                break;
        }

        return -1;
    }

    /**
     * Reads the restrict directory from the logged-in manager's administration, not from the
     * managed account.
     */
    private String getRestrictDir(AddVirtualPathMsg msg) {
        Account mgrAcct = getAccount(msg.getSession());

        return mgrAcct.getAdministration() != null ? mgrAcct.getAdministration().getRestrictDir() : null;
    }

    private boolean isAllowProxyMapping(AddVirtualPathMsg msg) {
        Account mgrAcct = getAccount(msg.getSession());

        // False when the manager has no administration object.
        return mgrAcct.getAdministration() != null && mgrAcct.getAdministration().isAllowResourceMapping();
    }

    /**
     * Fires a GetResourcesRequest for the domain and collects the descriptor names in the order
     * they are returned.
     */
    private List<String> getResourceNames(Domain domain) {
        boolean flowFlag = AccountMsg.flowFlag;
        List<String> names = new ArrayList<String>();

        GetResourcesRequest gm = new GetResourcesRequest(domain);
        for (ResourceDescriptor rd : gm.fire().getDescriptors()) {
            names.add(rd.getName());
            if (flowFlag)
                break;
        }

        return names;
    }

    private boolean isCancel(AccountMsg msg) {

        RequestContext ctx = msg.getRequestContext();

        return ctx.isPostMethod() && ctx.getParameter(PARAM_CANCEL) != null;
    }

    private boolean isSave(AccountMsg msg) {

        RequestContext ctx = msg.getRequestContext();

        return ctx.isPostMethod() && ctx.getParameter(PARAM_SAVE) != null;
    }

    /**
     * Copies the managed resources; a null newPaths returns that copy unchanged. Otherwise,
     * resources whose path is absent from newPaths are dropped, and each kept one is swapped to
     * the index of its path in newPaths. Example with AccountMsg.flowFlag false: resources
     * [/a,/b,/c] and newPaths [/b,/a]. At i=0, /a has j=1 and is swapped, giving [/b,/a,/c]. At
     * i=1, /a has j=1 and stays. At i=2, /c has j=-1 and is removed. The result is [/b,/a].
     */
    private List<VirtualFileDescriptor> mergeResources(String[] newPaths, VirtualFileDescriptor[] managedResouces) {
        boolean flowFlag = AccountMsg.flowFlag;
        List<VirtualFileDescriptor> resources = new ArrayList<VirtualFileDescriptor>(
                Arrays.asList(managedResouces)
        );
        if (newPaths == null) return resources;

        List<String> paths = Arrays.asList(newPaths);
        for (int i = 0; i < resources.size(); i++) {

            int j = paths.indexOf(resources.get(i).getPath());

            if (j == -1) {
                // Decrementing i makes the element that shifted into slot i the next one examined.
                resources.remove(i--);
                if (!flowFlag)
                    continue;
            }

            if (j != i)
                Collections.swap(resources, i, j);

            if (flowFlag)
                break;
        }

        return resources;
    }

    /**
     * Resolves the submitted path against the VFS empty path; when the result is that empty path
     * itself, a separator is appended so the root entry ends with a separator.
     */
    private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg msg) {
        String path = VfsPaths.resolve(VfsPaths.getEmptyPath(), msg.getPath());

        if (path.equals(VfsPaths.getEmptyPath()))
            path += VfsPaths.getSeparator();

        AccessPermissions perms = new AccessPermissions();
        perms.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
        perms.setFileUploadingAllowed(msg.isFileUploadingAllowed());
        perms.setFileAppendingAllowed(msg.isFileAppendingAllowed());
        perms.setFileDeletionAllowed(msg.isFileDeletionAllowed());
        perms.setFileRenamingAllowed(msg.isFileRenamingAllowed());
        perms.setFileListingAllowed(msg.isFileListingAllowed());
        perms.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
        perms.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
        perms.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
        perms.setSubdirectoriesBrowsingAllowed(msg.isSubdirectoriesBrowsingAllowed());

        // A real-path request yields a local descriptor mapped to msg.getRealPath() with its
        // local-only flags; otherwise a remote descriptor names the resource given by
        // msg.getResource().
        if (msg.isRealPath()) {
            VirtualLocalFileDescriptor vfd = new VirtualLocalFileDescriptor();
            vfd.setPath(path);
            vfd.setRealPath(msg.getRealPath());
            vfd.setCreateIfNotExists(msg.isCreateIfNotExists());
            vfd.setIndexable(msg.isIndexable());
            vfd.setAccessPermissions(perms);
            vfd.setSecured(msg.isSecured());
            vfd.setDenied(msg.isDenied());

            return vfd;
        }

        VirtualRemoteFileDescriptor vfd = new VirtualRemoteFileDescriptor();
        vfd.setAccessPermissions(perms);
        vfd.setName(msg.getResource());
        vfd.setPath(path);

        return vfd;
    }

    /**
     * Turns the string into a char array; a one-character input is also XORed with 0xe before
     * xorDecode runs, and longer inputs pass through as they are.
     */
    private static char[] xorToChars(String string) {
        char[] output = string.toCharArray();
        if (output.length == 1) {
            output[0] ^= 0xe;
        }
        return output;
    }

    // Decodes an encoded string constant with a repeating five-key XOR.
    private static String xorDecode(char[] input) {
        // output aliases the input array, so the characters are overwritten in place, with the key
        // chosen by the position modulo 5.
        char[] output = input;
        int i = 0;
        while (i < output.length) {
            int arg = 0;
            switch (i % 5) {
                case 0:
                    arg = 10;
                    break;
                case 1:
                    arg = 111;
                    break;
                case 2:
                    arg = 78;
                    break;
                case 3:
                    arg = 77;
                    break;
                default:
                    arg = 14;
                    break;
            }
            output[i] = (char)(output[i] ^ arg);
            i = i + 1;
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(output).intern();
    }

}
