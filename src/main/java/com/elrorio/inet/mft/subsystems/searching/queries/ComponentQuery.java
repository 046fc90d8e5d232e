/*
 * A composite query node that holds a collection of Query2 children and dispatches itself to a
 * ComponentQuery.Visitor. The collection passed to the constructor is stored by reference, so add
 * and any outside changes to that collection affect the same object. The no-argument constructor
 * starts from an empty LinkedList. toString prints a prefix, the collection's own string form, and
 * a closing brace.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.Query2;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Collection;
import java.util.LinkedList;

public class ComponentQuery implements Query2<ComponentQuery.Visitor> {

    private static final String prefix;
    
    static {
        prefix = unmaskString(toMaskedChars(""));
    } 
    
    private final Collection<Query2> queries;
    
    public ComponentQuery(Collection<Query2> queries) {
        Assert.notNull(queries);
        this.queries = queries;
    }

    public ComponentQuery() {
        this(new LinkedList<Query2>());
    }
    
    /**
     * Dispatch goes to the visitor's handle method for ComponentQuery. Walking the child queries
     * is left to that visitor.
     */
    public Object accept(Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }
    
    public Collection<Query2> getQueries() {
        return queries;
    }
    
    /**
     * A null child is rejected. With the default LinkedList, the same query can be added twice and
     * will then appear twice. Returns this so adds can be chained.
     */
    public ComponentQuery add(Query2 query) {
        Assert.notNull(query);
        queries.add(query);
        return this;
    }
    
    @Override
    public String toString() {
        return prefix + queries + '}';
    }
    
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 101;
        }

        return chars;
    }

    /**
     * Index 0 of every group of five uses the first key, and index 4 uses the default. For
     * example, index 10 gives 10 % 5 = 0 and gets the first key.
     */
    private static String unmaskString(char[] chars) {
        int index = 0;

        for(int length = chars.length; length > index; ++index) {
            int key = 101;
            switch (index % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 126;
            }

            chars[index] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
    

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(ComponentQuery query) throws VisitorException;
    }
}
