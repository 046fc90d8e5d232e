package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;

/**
 * Holds a domain's account templates.
 */
public interface AccountTemplatesHolder {
    AccountTemplate[] getTemplates();
}
