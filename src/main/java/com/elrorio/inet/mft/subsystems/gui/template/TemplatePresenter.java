package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.CancellationException;

/** Makes a new account template or edits one. */
public interface TemplatePresenter {

    AccountTemplate createTemplate() throws CancellationException;

    AccountTemplate editTemplate(AccountTemplate template) throws CancellationException;
}
