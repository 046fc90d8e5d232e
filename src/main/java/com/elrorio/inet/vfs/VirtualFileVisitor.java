package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable;

public interface VirtualFileVisitor extends Visitable.VisitorBase {

    Object visitLocalFile(LocalVirtualFile file) throws Visitable.VisitorException;
}
