package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;

/**
 * Takes a domain's account templates.
 */
public interface AccountTemplatesAware {
    void setTemplates(AccountTemplate[] templates);
}
