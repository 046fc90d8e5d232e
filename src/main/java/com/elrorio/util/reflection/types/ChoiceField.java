package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/** A property that holds one of several values (or, where optional, none). */
public class ChoiceField implements FieldType {

    private final String[] variants;
    private final boolean optional;

    /** A choice whose variants the editor fills in itself. */
    public ChoiceField(boolean optional) {
        this(new String[0], optional);
    }

    public ChoiceField(String[] variants) {
        this(variants, false);
    }

    private ChoiceField(String[] variants, boolean optional) {
        Assert.notNull(variants);
        this.variants = variants.clone();
        this.optional = optional;
    }

    /** @return a choice of the numbers from..to */
    public static ChoiceField createRangeChoice(int from, int to) {
        Assert.greaterOrEqual(to, from, null);
        String[] variants = new String[to - from + 1];
        for (int i = 0; i < variants.length; i++) variants[i] = String.valueOf(from + i);
        return new ChoiceField(variants);
    }

    public String[] getVariants() {
        return variants.clone();
    }

    public boolean isOptional() {
        return optional;
    }
}
