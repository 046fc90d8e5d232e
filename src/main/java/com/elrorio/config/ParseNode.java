package com.elrorio.config;

public class ParseNode implements ConfigSection {
    /** Parent of this node. */
    protected ConfigSection parent;
    /** A list of children. */
    protected ConfigSection[] children;

    protected int kind;

    protected ConfigReader owner;

    public static boolean debug;

    public ParseNode(int kind) {
        this.kind = kind;
    }

    public ParseNode(ConfigReader owner, int kind) {
        this(kind);
        this.owner = owner;
    }

    /**
     * The default implementation does nothing.
     */
    public void enter() {
    }

    /**
     * The default implementation does nothing.
     */
    public void exit() {
    }

    public void setParent(ConfigSection parent) {
        this.parent = parent;
    }

    public ConfigSection getParent() {
        return parent;
    }


    public void setChild(ConfigSection child, int childIndex) {
        boolean a = debug;

        // Check to see if the children array has been allocated, if not do so
        if (children == null) {
            children = new ConfigSection[childIndex + 1];
            if (!a) {
                children[childIndex] = child;
                return;
            }
        }
        if (childIndex >= children.length) {
            // Grow the children array so that the index fits
            ConfigSection[] newChList = new ConfigSection[childIndex + 1];
            // Arraycopy existing children into new children
            System.arraycopy(children, 0, newChList, 0, children.length);
            // Assign the internal children array to point to the new children
            children = newChList;
        }
        children[childIndex] = child;
    }


    public ConfigSection getChild(int index) {
        return children[index];
    }

    public int getChildCount() {
        return children == null ? 0 : children.length;
    }

    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.visitIdle(this, data);
    }

    public Object childrenAccept(NodeVisitor visitor, Object data) throws ConfigException {
        boolean a = debug;
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                children[i].accept(visitor, data);
                if (a)
                    break;
            }
        }
        return data;
    }

    public String toString() {
        return TreeConstants.nodeNames[kind];
    }

    public String toStringWithPrefix(String prefix) {
        return prefix + toString();
    }

    public void dump(String prefix) {
        boolean a = debug;
        System.out.println(toStringWithPrefix(prefix));
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                ParseNode n = (ParseNode) children[i];
                if (n != null) {
                    n.dump(prefix + " ");
                }
                if (a)
                    break;
            }
        }
    }
}
