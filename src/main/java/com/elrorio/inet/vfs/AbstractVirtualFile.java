/*
 * Holds the state that virtual files share: a canonical virtual path, access permissions, and the
 * secured, denied and indexable flags, all read once from a descriptor. The name, containment and
 * sameness queries all compare against that canonical path. Subclasses that build successor files
 * must therefore produce paths in the same form.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public abstract class AbstractVirtualFile<V extends Visitable.VisitorBase> implements VirtualFile<V> {

    protected final String path;
    protected final AccessPermissions accessPermissions;
    protected final boolean secured;
    protected final boolean denied;
    protected boolean indexable;

    
    protected AbstractVirtualFile(VirtualFileDescriptor desc) {
        // Resolving against the empty path puts the descriptor path into the leading-"/" form that
        // includes, includesPath and isSamePath compare against.
        this.path = VfsPaths.resolve(VfsPaths.getEmptyPath(), desc.getPath());
        
        Assert.notNull(desc.getAccessPermissions());
        this.accessPermissions = desc.getAccessPermissions();

        this.secured = desc.isSecured();
        this.denied = desc.isDenied();
        this.indexable = desc.isIndexable();
    }

    public String getName() {
        return VfsPaths.getBaseName(path);
    }

    public String getPath() {
        return this.path;
    }

    public AccessPermissions getAccessPermissions() {
        // Hands out a new AccessPermissions built from the stored one rather than the stored
        // instance itself.
        return new AccessPermissions(accessPermissions);
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public boolean isIndexable() {
        return this.indexable;
    }

    public boolean includes(VirtualFile aFile) {
        // The separator is appended before the prefix test so that a sibling with a longer name
        // does not count: "/a" includes "/a/b" but not "/ab". The other file's path is used as it
        // is, without canonicalizing.
        return this.path.equals(aFile.getPath()) ||
               aFile.getPath().startsWith(path + VfsPaths.getSeparator());
    }

    public boolean includesPath(String aPath) {
        // Unlike includes, the argument is canonicalized first, so "a\\b" or "/a/./b" both match a
        // file whose path is "/a/b".
        String resolvedPath = VfsPaths.resolve(VfsPaths.getEmptyPath(), aPath);
        return this.path.equals(resolvedPath) ||
               resolvedPath.startsWith(path + VfsPaths.getSeparator());
    }

    public boolean isSamePath(VirtualFile aFile) {
        return this.path.equals(aFile.getPath());
    }


    @Override
    public String toString() {
        return this.path;
    }
} // AbstractVirtualFile
