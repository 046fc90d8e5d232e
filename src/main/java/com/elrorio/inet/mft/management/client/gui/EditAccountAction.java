package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.CreateAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import java.awt.event.ActionEvent;
import javax.swing.JTable;

/** Edits the selected account template of a domain. */
final class EditAccountAction extends ContextAction {

    private final String domain;
    private final JTable table;
    private final AccountTemplateTableModel templates;

    public EditAccountAction(EventContext context, String domain, JTable table, AccountTemplateTableModel templates) {
        super(context, "", "");
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(templates);
        this.templates = templates;
    }

    /** Edits the selected account template and stores it on the server. */
    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) return;
        int index = ((TableSorter) table.getModel()).modelIndex(row);
        try {
            AccountTemplateDialog dialog = new AccountTemplateDialog(context, BuildFlags.listAliases(domain, context),
                BuildFlags.loadGroups(domain, context), KeystoreSettings.load(context).getKeyPairMap().getAliases(),
                new ResourceLister(context, domain).load().getNames(), templates.getTemplate(index));
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isCancelled()) return;
            AccountTemplate template = dialog.buildTemplate();
            CreateAccountTemplateTask task = new CreateAccountTemplateTask(context, domain, template);
            task.run();
            if (task.getError() != null) throw task.getError();
            templates.setTemplate(index, template);
            new AccountTemplatesChangedEvent(context, domain, templates.getTemplates()).fire();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
