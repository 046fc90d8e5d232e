/*
 * Checks virtual path mappings and account root paths, recording failures as error keys on a
 * ResponseResult. A mapping points either at a real path or at a resource. A real path is resolved
 * for the account's domain and login, canonicalized, and must lie inside the restricted directory
 * when one is set. A resource needs a name and permission for proxy mapping. Adding a mapping also
 * rejects a path already among the given descriptors, while editing skips that test. UserValidator
 * calls validateRealPath directly to check a new user's root.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.common.VirtualPathResolver;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;

public class VirtualPathValidator
implements Validator {
    private String login;
    /**
     * May be null, in which case real paths are not confined to a directory.
     */
    private String restrictDir;
    /**
     * Existing mappings, used only to reject a duplicate path when adding.
     */
    private VirtualFileDescriptor[] resources;
    private boolean allowProxyMapping;
    private static final String[] errorKeys = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public VirtualPathValidator(String login, String restrictDir, boolean allowProxyMapping) {
        // With an empty descriptor array, the duplicate-path check in the add path never finds a
        // match.
        this(login, new VirtualFileDescriptor[0], restrictDir, allowProxyMapping);
    }

    public VirtualPathValidator(String login, VirtualFileDescriptor[] resources, String restrictDir, boolean allowProxyMapping) {
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(resources);
        this.resources = resources;
        this.restrictDir = restrictDir;
        this.allowProxyMapping = allowProxyMapping;
    }

    public void validate(WebMsg msg, ResponseResult response) {
        if (msg instanceof EditVirtualPathMsg) {
            this.validate((EditVirtualPathMsg)msg, response);
            return;
        }
        if (msg instanceof AddVirtualPathMsg) {
            this.validate((AddVirtualPathMsg)msg, response);
            return;
        }
        throw new IllegalArgumentException(errorKeys[4] + msg);
    }

    public void validate(AddVirtualPathMsg msg, ResponseResult response) {
        String path = msg.getPath();
        if (!StringTools.isValidString(path)) {
            response.setErrorKey(errorKeys[2]);
            return;
        }
        // A duplicate is an exact, case-sensitive match on the mapping path.
        if (this.findDescriptor(path, this.resources) != null) {
            response.setErrorKey(errorKeys[3], path);
            return;
        }
        this.validatePath(msg, response);
    }

    public void validate(EditVirtualPathMsg msg, ResponseResult response) {
        this.validatePath(msg, response);
    }

    public void validateRealPath(String realPath, AccountMsg msg, ResponseResult response) {
        if (!StringTools.isValidString(realPath)) {
            response.setErrorKey(errorKeys[6]);
            return;
        }
        // A path that cannot be resolved or canonicalized gets the same error as an empty one.
        String path = this.resolveLocalPath(realPath, msg);
        if (path == null) {
            response.setErrorKey(errorKeys[6]);
            return;
        }
        // restrictDir goes through the same resolution, so both sides are compared in canonical
        // form; a null restrictDir yields null and skips the containment check.
        String resourcePath = this.resolveLocalPath(this.restrictDir, msg);
        if (resourcePath != null && !isInsideDirectory(path, resourcePath)) {
            response.setErrorKey(errorKeys[5], this.restrictDir);
            return;
        }
    }

    // True if the path is the directory itself or lies below it.
    private static boolean isInsideDirectory(String path, String directory) {
        if (path.equals(directory)) {
            return true;
        }
        // Appending the separator stops sibling prefixes matching: with directory /data/home,
        // /data/home/a passes but /data/homework fails. endsWith covers a root directory that
        // already ends in the separator.
        String prefix = directory.endsWith(File.separator) ? directory : directory + File.separator;
        return path.startsWith(prefix);
    }

    private void validatePath(AddVirtualPathMsg msg, ResponseResult response) {
        if (msg.isRealPath()) {
            this.validateRealPath(msg.getRealPath(), msg, response);
            return;
        }
        // The resource name is checked before the permission, so an empty resource is reported
        // even when proxy mapping is not allowed.
        if (!StringTools.isValidString(msg.getResource())) {
            response.setErrorKey(errorKeys[1]);
            return;
        }
        if (!this.allowProxyMapping) {
            response.setErrorKey(errorKeys[0]);
            return;
        }
    }

    private VirtualFileDescriptor findDescriptor(String path, VirtualFileDescriptor[] resources) {
        VirtualFileDescriptor[] descriptors = resources;
        int length = descriptors.length;
        int i = 0;
        while (i < length) {
            VirtualFileDescriptor descriptor = descriptors[i];
            // Returns the first descriptor whose path equals the given one exactly.
            if (descriptor.getPath().equals(path)) {
                return descriptor;
            }
            ++i;
        }
        return null;
    }

    private String resolveLocalPath(String source, AccountMsg msg) {
        String path;
        if (source == null) {
            return null;
        }
        try {
            path = new VirtualPathResolver(msg.getDomain().getName(), this.login).apply(source);
            // getCanonicalPath resolves "." and ".." segments and symbolic links, so a path like
            // restrict/../other cannot pass the prefix test in isInsideDirectory.
            return new File(path).getCanonicalPath();
        }
        catch (StringFilter.ProcessException e) {
            return null;
        }
        catch (IOException e) {
            return null;
        }
    }

    // Decodes the obfuscated message keys.
    private static char[] decodeChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char)(cArray[0] ^ 0x25);
        }
        return cArray;
    }

    /**
     * Rewrites the array in place, combining each character with a key chosen by its index modulo
     * 5, and returns the interned result.
     */
    private static String decodeString(char[] cArray) {
        int n = cArray.length;
        int i = 0;
        while (n > i) {
            cArray[i] = (char)(cArray[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 37 : 64) : 112) : 70) : 1));
            ++i;
        }
        return new String(cArray).intern();
    }
}
