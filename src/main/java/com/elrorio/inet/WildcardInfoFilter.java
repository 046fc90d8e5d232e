package com.elrorio.inet;

import java.util.ArrayList;
import java.util.List;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

/**
 * The files of a listing whose names match a wildcard, among those another filter lets through.
 */
public class WildcardInfoFilter extends DefaultInfoFilter {
    private final Wildcard wildcard;
    private final DefaultInfoFilter next;

    public WildcardInfoFilter(Wildcard wildcard, DefaultInfoFilter next) {
        this.wildcard = wildcard;
        this.next = next;
    }

    public FileInfo[] apply(FileInfo[] files) {
        List<FileInfo> matching = new ArrayList<>();
        for (FileInfo file : next.apply(files)) {
            if (wildcard.matches(file.getName())) matching.add(file);
        }
        return matching.toArray(new FileInfo[0]);
    }
}
