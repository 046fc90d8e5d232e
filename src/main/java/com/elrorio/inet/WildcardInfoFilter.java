package com.elrorio.inet;

import com.elrorio.util.Wildcard;

public class WildcardInfoFilter {
    private DefaultInfoFilter defaultInfoFilter;
    private Wildcard wildcard;

    public WildcardInfoFilter(Wildcard wildcard, DefaultInfoFilter defaultInfoFilter) {
        this.wildcard = wildcard;
        this.defaultInfoFilter = defaultInfoFilter;
    }
}
