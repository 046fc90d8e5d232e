/*
 * Checks docviewer messages before the handler acts, recording at most one error key in the
 * ResponseResult rather than throwing, and the handler then reads isSuccess or isError.
 * validate(WebMsg) picks one of three overloads by the message's runtime type. Files are looked up
 * through the VirtualFileSystem held in the framework Session. A blank name and a VfsException
 * both turn into a null file, which isValid treats as invalid.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.StringTools;

class DocumentValidator implements Validator {

    /**
     * Index 0 marks a remote file, 1 an unusable viewer file, 2 a conversion not sent by POST, and
     * 3 a missing target shared by get and convert; index 4 is the session attribute key for the
     * virtual file system.
     */
    private static final String[] errorKeys = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public void validate(WebMsg webMsg, ResponseResult result) {
        // With branchFlag at zero, each matching type returns after its own check. A message of
        // none of the three types reaches the IllegalArgumentException.
        int flag = GetDocumentViewerMessage.branchFlag;
        if (webMsg instanceof ConvertDocumentMessage) {
            validate((ConvertDocumentMessage) webMsg, result);
            if (flag == 0) {
                return;
            }
        }
        if (webMsg instanceof GetDocumentMessage) {
            validate((GetDocumentMessage) webMsg, result);
            if (flag == 0) {
                return;
            }
        }
        if (webMsg instanceof GetDocumentViewerMessage) {
            validate((GetDocumentViewerMessage) webMsg, result);
            if (flag == 0) {
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    public void validate(GetDocumentViewerMessage message, ResponseResult result) {
        // Checking for a remote file first gives it its own error key instead of the general one.
        // Each return keeps only the first failure.
        VirtualFile file = resolveFile(message.getFilename(), message.getSession());
        if (isRemote(file)) {
            result.setErrorKey(errorKeys[0]);
            return;
        }
        if (!isValid(file)) {
            result.setErrorKey(errorKeys[1]);
            return;
        }
    }

    public void validate(GetDocumentMessage message, ResponseResult result) {
        // Only the form of the logical name is checked; whether a document exists under it is left
        // to the handler's registry lookup.
        if (!StringTools.isValidString(message.getLogicalName())) {
            result.setErrorKey(errorKeys[3]);
        }
    }

    public void validate(ConvertDocumentMessage message, ResponseResult result) {
        // Conversion is accepted only by POST, and this check comes before the file lookup, so a
        // GET never touches the file system.
        if (!message.getRequestContext().isPostMethod()) {
            result.setErrorKey(errorKeys[2]);
            return;
        }
        VirtualFile file = resolveFile(message.getFilename(), message.getSession());
        if (!isValid(file)) {
            result.setErrorKey(errorKeys[3]);
            return;
        }
    }

    private boolean isValid(VirtualFile file) {
        // isRemote(null) is false because instanceof fails on null, so the null test still guards
        // the exists and isDirectory calls.
        return !isRemote(file) && file != null && file.exists() && !file.isDirectory();
    }

    private boolean isRemote(VirtualFile file) {
        return file instanceof RemoteFile;
    }

    private VirtualFile resolveFile(String filename, Session session) {
        // A blank or null name skips the lookup and counts as an invalid file.
        if (!StringTools.isValidString(filename)) {
            return null;
        }
        try {
            return ((VirtualFileSystem) session.getAttribute(errorKeys[4])).getFile(filename);
        } catch (VfsException e) {
            return null;
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String str) {
        // Only a one-character input is changed before decode runs.
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x4b;
        }
        return charArray;
    }

    // XORs each character with a five-value repeating key.
    private static String decode(char[] charArray) {
        // The key cycles through five values by position; the result is interned.
        for (int i = 0; i < charArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 75;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray).intern();
    }
}
