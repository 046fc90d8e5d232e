/*
 * Describes a rename request on a session as a source path and a target path, and neither may be
 * null. The two-argument constructor leaves the target empty. getParametersString lists the target
 * before the source, each after its own prefix constant. accept hands the event to a
 * RenameVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RenameEvent extends PendingMessage {

    private final String target; 
    private final String source;

    private static final String[] encoded = new String[]{decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};

    /**
     * The parameters come as source then target, but the target is checked and assigned first, so
     * when both are null the target assertion is the one that fails.
     */
    public RenameEvent(Session session, String source, String target) {
        super(session);
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(source);
        this.source = source;
    }

    /**
     * An empty target is accepted because the main constructor rejects only null.
     */
    public RenameEvent(Session session, String source) {
        this(session, source, "");
    }

    public String getTarget() {
        return target;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String getName() {
        return encoded[0];
    }

    @Override
    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encoded[1]).append(target);
        buffer.append(encoded[2]).append(source);
        return buffer.toString();
    }

    /**
     * A handler that is not a RenameVisitor makes the cast in this method throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RenameVisitor)handler).visit(this);
    }

    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= 16;
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "W;\u001f:\u0010".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
