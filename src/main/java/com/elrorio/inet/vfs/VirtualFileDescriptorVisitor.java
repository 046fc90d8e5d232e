package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable;

public interface VirtualFileDescriptorVisitor extends Visitable.VisitorBase {

    Object handle(VirtualLocalFileDescriptor descriptor) throws Visitable.VisitorException;
}
