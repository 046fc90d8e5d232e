/*
 * Gates incoming named requests by client IP against an ordered rule list, and answers requests
 * that read, replace, block or unblock those rules. The constructor copies the given rules into a
 * list and binds the handlers to the event context. Every edit to the list happens under this
 * object's monitor, and each edit fires an IPAccessRulesUpdatedEvent carrying a fresh array
 * snapshot. Lookup is first-match: the earliest rule whose mask matches decides. A block puts its
 * rule at index 0, so it wins over any later allow rule.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ContextRequestHandler;
import com.elrorio.inet.ElapsedEvent;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class IPAccessController extends AbstractService2 implements ContextRequestHandler, IPAccessRulesRequestHandler, Flags2, IPBlockRequestHandler, IPUnblockRequestHandler {
    /**
     * Order matters: isAddressAllowed and findRule scan from index 0 and stop at the first hit.
     */
    private final List<IPAccessRule> rules;
    /**
     * Messages built once by the static block at the end of the class.
     */
    private static final String[] strings;

    public IPAccessController(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        this.rules = CollectionTools.list(rules);
        this.logger.log(Level.INFO, strings[0] + this.context);
        this.bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Returns a new array, so callers and fired events do not share the live list.
     */
    public synchronized IPAccessRule[] getRules() {
        return this.rules.toArray(new IPAccessRule[this.rules.size()]);
    }

    /**
     * Attached, not bound, to NamedRequest in bindEvents; throwing ElapsedEvent refuses the
     * request when the name's IP is not allowed.
     */
    public void handle(NamedRequest request, EventContext context) throws Request.RequestException {
        if (!this.isAddressAllowed(request.getName())) {
            throw new ElapsedEvent(request, strings[1]);
        }
    }

    public void handle(IPAccessRulesRequest request) {
        request.setRules(this.getRules());
    }

    /**
     * Clears and refills the list in one locked step, so no lookup sees a half-filled list; the
     * event's snapshot is then taken by a separate synchronized call.
     */
    public void handle(IPAccessRulesUpdateRequest request) {
        IPAccessRule[] rules_ = request.getRules();
        synchronized(this) {
            this.rules.clear();
            this.rules.addAll(Arrays.asList(rules_));
        }

        (new IPAccessRulesUpdatedEvent(this.context, this.getRules())).fire();
        request.setHandled();
    }

    /**
     * If a rule with the same mask already denies, nothing changes and no event fires. An allowing
     * rule with that mask is taken out, turned into a deny with the request's reason, and put back
     * at index 0. Without a match, a new deny rule is created. Example: [A allow, B allow] and a
     * block of A gives [A deny, B allow].
     */
    public void handle(IPBlockRequest request) {
        synchronized(this) {
            IPAccessRule rule = this.findRule(request.getAddressMask());
            if (rule != null) {
                if (!rule.isAllowed()) {
                    return;
                }

                this.rules.remove(rule);
                rule.setAllowed(false);
                rule.setReason(request.getReason());
            }

            // When shortCircuit is set, a fresh rule is built even if one was found.
            if (rule == null || IPAccessRule.shortCircuit) {
                rule = new IPAccessRule(request.getAddressMask(), request.getReason(), false);
            }

            this.rules.add(0, rule);
        }

        (new IPAccessRulesUpdatedEvent(this.context, this.getRules())).fire();
        request.setHandled();
    }

    /**
     * Removes the rule with that mask only if it denies; an allowing rule or an unknown mask
     * leaves the list as it was, yet the event still fires and the request is marked handled.
     */
    public void handle(IPUnblockRequest request) {
        synchronized(this) {
            IPAccessRule rule = this.findRule(request.getAddressMask());
            if (rule != null && !rule.isAllowed()) {
                this.rules.remove(rule);
            }
        }

        (new IPAccessRulesUpdatedEvent(this.context, this.getRules())).fire();
        request.setHandled();
    }

    /**
     * Compares mask text exactly with String.equals, not by wildcard matching, and returns null
     * when no rule has that text. With shortCircuit set, only the first rule is compared.
     */
    private IPAccessRule findRule(String addressMask) {
        IPAccessRule result = null;
        Iterator<IPAccessRule> iterator = this.rules.iterator();

        while(iterator.hasNext()) {
            IPAccessRule rule = iterator.next();
            if (rule.getAddressMask().equals(addressMask)) {
                result = rule;
                break;
            }

            if (IPAccessRule.shortCircuit) {
                return result;
            }
        }

        return result;
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        this.context.attach(this, NamedRequest.class);
        this.context.bind(IPAccessRulesRequest.class, this);
        this.context.bind(IPAccessRulesUpdateRequest.class, this);
        this.context.bind(IPBlockRequest.class, this);
        this.context.bind(IPUnblockRequest.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.context.detach(this, NamedRequest.class);
        this.context.unbind(IPAccessRulesRequest.class, this);
        this.context.unbind(IPAccessRulesUpdateRequest.class, this);
        this.context.unbind(IPBlockRequest.class, this);
        this.context.unbind(IPUnblockRequest.class, this);
        super.unbindEvents();
    }

    /**
     * InetTools.getIP turns the request name into the IP that rules match against. The first
     * matching rule's flag is returned; an empty list or no match gives false, so the list needs a
     * catch-all allow rule to admit anyone.
     */
    private synchronized boolean isAddressAllowed(String address) {
        String ip = InetTools.getIP(address);
        int i = 0;

        for(int n = this.rules.size(); i < n; ++i) {
            IPAccessRule rule = this.rules.get(i);
            if (rule.matches(ip)) {
                return rule.isAllowed();
            }

            if (IPAccessRule.shortCircuit) {
                break;
            }
        }

        return false;
    }

    /**
     * A one-character input has that character XORed with 74; empty or longer inputs pass through
     * unchanged.
     */
    private static char[] toKeyChars(String text) {
        char[] chars_ = text.toCharArray();
        if (chars_.length == 1) {
            char first = chars_[0];
            chars_[0] = (char)(first ^ 74);
        }

        return chars_;
    }

    // XOR-decodes a string constant
    private static String decrypt(char[] chars_) {
        char[] chars = chars_;
        int length = chars_.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            int key;
            // The key cycles every five positions: index 7 gives 7 % 5 = 2, so key 76. The array
            // is changed in place and the result interned.
            switch(i % 5) {
            case 0:
                key = 59;
                break;
            case 1:
                key = 6;
                break;
            case 2:
                key = 76;
                break;
            case 3:
                key = 118;
                break;
            default:
                key = 74;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Runs once at class load, before any handler can read the messages.
        String[] values = new String[2];
        values[0] = decrypt(toKeyChars(""));
        values[1] = decrypt(toKeyChars(""));
        strings = values;
    }
}
