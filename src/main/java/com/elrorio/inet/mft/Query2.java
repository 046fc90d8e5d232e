package com.elrorio.inet.mft;

import com.elrorio.util.Visitable;

/**
 * A part of a file search (the content, the name, the size, the date, or a combination): the
 * search engine visits it to build its own query.
 *
 * @param <V> the visitor the query accepts
 */
public interface Query2<V> {
    Object accept(V visitor) throws Visitable.VisitorException;
}
