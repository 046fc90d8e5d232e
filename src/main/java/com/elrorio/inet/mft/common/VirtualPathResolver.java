package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.util.StringFilter;

/**
 * Puts the values of a domain's path variables (the installation directory, the domain, the
 * user) into a path.
 */
public class VirtualPathResolver extends StringFilter {

    private final String domainName;
    private final String login;

    public VirtualPathResolver(String domainName, String login) {
        super(null);
        this.domainName = domainName;
        this.login = login;
    }

    @Override
    protected String doApply(String text) throws ProcessException {
        try {
            return Variables.templateFilter(domainName, login).evaluate(text);
        } catch (RuntimeException e) {
            throw new ProcessException(this, e);
        }
    }
}
