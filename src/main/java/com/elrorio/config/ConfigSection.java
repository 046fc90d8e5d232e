package com.elrorio.config;

/**
 * A node of a parsed script's tree.
 */
public interface ConfigSection {

    /** Called when the parser opens the node. */
    void enter();

    /** Called when the parser has added all the node's children. */
    void exit();

    void setParent(ConfigSection parent);

    ConfigSection getParent();

    void setChild(ConfigSection child, int childIndex);

    ConfigSection getChild(int index);

    int getChildCount();

    Object accept(NodeVisitor visitor, Object data) throws ConfigException;
}
