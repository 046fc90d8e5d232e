package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

/**
 * The key of a search index: the files of a domain, of a group or of an account.
 *
 * @param <H> the handler that visits keys of this kind
 */
public interface IndexKey<H extends Visitable.VisitorBase> extends Visitable<H> {
}
