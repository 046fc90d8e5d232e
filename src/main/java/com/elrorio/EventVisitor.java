/*
 * Visitor for the event classes, with one visit overload per event type; each event's handle calls
 * visit(this), so Java overload resolution picks the matching method. Extending EventListener lets
 * visitors sit in listener lists.
 */
package com.elrorio;

import java.util.EventListener;

public interface EventVisitor extends EventListener {
    void visit(NamedEvent namedEvent);

    void visit(MessageEvent2 messageEvent);

    void visit(SymlinkEvent symlinkEvent);

    void visit(TransferEvent transferEvent);

    void visit(ProxyEvent proxyEvent);

    void visit(IndexEvent indexEvent);

    void visit(RenameEvent renameEvent);

    void visit(ComparedEvent comparedEvent);

    void visit(StringPairEvent stringPairEvent);

    void visit(QuotaEvent quotaEvent);

    void visit(DualValueEvent dualValueEvent);

    void visit(HostEvent hostEvent);
}
