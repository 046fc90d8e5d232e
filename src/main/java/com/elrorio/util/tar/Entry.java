package com.elrorio.util.tar;

import com.elrorio.util.Visitable;

/**
 * An entry of a tar archive: a file or a directory, with its path within the archive.
 *
 * @param <H> the handler the entry accepts
 */
public interface Entry<H extends Visitable.VisitorBase> extends Visitable<H> {

    String getPath();

    /** Handles the entries of an archive, each after its kind. */
    interface Handler extends Visitable.VisitorBase {

        void handle(FileEntry entry) throws VisitorException;

        void handle(DirectoryEntry entry) throws VisitorException;
    }
}
