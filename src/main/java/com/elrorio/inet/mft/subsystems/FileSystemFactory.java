/*
 * Declares two ways to build a VirtualFileSystem: one from an account, a root path, a group and a
 * name-mapping function, the other from descriptor arrays, a buffer size and an encoding given as
 * strings, plus a function. Both report failure as a CreationException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.functor.UnaryFunction;

public interface FileSystemFactory {
    VirtualFileSystem create(Account account, String rootPath, Group group,
            UnaryFunction<String, String> osNameFunction) throws CreationException;

    VirtualFileSystem create(VirtualFileDescriptor[] entries, VirtualFileDescriptor[] home, String bufferSize,
            String encoding, UnaryFunction<String, String> function) throws CreationException;

    /**
     * Thrown when the file system of an account can't be created.
     */
    class CreationException extends Exception {
        /**
         * Keeps the underlying failure as the cause, so callers can inspect or log it.
         */
        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
