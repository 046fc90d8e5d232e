/*
 * Accepts directory entries whose name matches a pattern that JDKRegexFactory compiles once, at
 * construction.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.Regex;

public class RegexFilter implements Filter2 {

    private final Regex pattern;

    public RegexFilter(String pattern) {
        try {
            this.pattern = new JDKRegexFactory().create(pattern);
        } catch (Exception ex) {
            // Any compile failure becomes an unchecked RuntimeException that carries only the
            // original message.
            throw new RuntimeException(ex.getMessage());
        }
    }

    public boolean accepts(Data2 FTPDirectoryData) {
        return matches(FTPDirectoryData.getName());
    }

    public synchronized boolean matches(String string) {
        return pattern.matches(string);
    }

}
