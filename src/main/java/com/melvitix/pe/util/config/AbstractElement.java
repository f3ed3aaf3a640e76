package com.melvitix.pe.util.config;

/**
 * An element of a configuration tree: the parser adds each child element's object to it.
 */
public abstract class AbstractElement {
    public abstract void addChild(Object child);

    public abstract void addChild(int index, Object child);

    public abstract Object getChild(int index);

    public abstract Object getChild(String key);

    public abstract Object[] getChildren();

    public abstract void removeChild(int index);

    public abstract void removechild(Object child);
}
