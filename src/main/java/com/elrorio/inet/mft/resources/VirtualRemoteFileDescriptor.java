package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Visitable;

/**
 * A directory of a user's virtual file system that lies on one of the domain's remote
 * resources (named by the resource's name).
 */
public class VirtualRemoteFileDescriptor extends VirtualFileDescriptor<VirtualRemoteFileDescriptor.Visitor> {

    /** Builds the virtual file of a remote descriptor. */
    public interface Visitor extends Visitable.VisitorBase {
        Object handle(VirtualRemoteFileDescriptor descriptor) throws Visitable.VisitorException;
    }

    private String name;

    public VirtualRemoteFileDescriptor() {
    }

    public VirtualRemoteFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured,
                                       boolean denied, boolean indexable, String name) {
        super(path, accessPermissions, secured, denied, indexable);
        this.name = name;
    }

    public VirtualRemoteFileDescriptor(VirtualRemoteFileDescriptor other) {
        super(other);
        this.name = other.name;
    }

    /** @return the name of the remote resource */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public VirtualRemoteFileDescriptor copy() {
        return new VirtualRemoteFileDescriptor(this);
    }

    @Override
    public String toString() {
        return getPath() + " -> " + name;
    }
}
