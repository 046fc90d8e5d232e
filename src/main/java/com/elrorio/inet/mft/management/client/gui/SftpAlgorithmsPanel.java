/*
 * Builds a four-tab panel for choosing SFTP key-exchange, cipher, MAC and compression algorithms.
 * The constructor loads the configuration through ConfigurationLoadTask, takes its SftpAlgorithms
 * entry and fills one ListPanel per tab with the supported names it lists. Each list also gets a
 * MinSelectionListener. Callers then read and write the chosen names through the paired get and
 * set methods, each of which forwards to the matching ListPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.tools.StringResource;

class SftpAlgorithmsPanel extends RuntimeFlags {
    static {
        kexTabTitle = xorDecode(xorPrepare(""));
        cipherTabTitle = xorDecode(xorPrepare(""));
        macTabTitle = xorDecode(xorPrepare(""));
        compressionTabTitle = xorDecode(xorPrepare(""));
    }

    /**
     * The configuration is loaded during construction, so a failure in the load or the lookup
     * leaves the constructor as a Throwable and no panel is created.
     */
    public SftpAlgorithmsPanel(EventContext context) throws Throwable {
        super(context);
        ConfigurationLoadTask loadTask = new ConfigurationLoadTask(this.context);
        SftpAlgorithms configuration = (SftpAlgorithms)(loadTask.load().findConfiguration(SftpAlgorithms.class));
        this.kexPanel = new ListPanel(this.context, configuration.getSupportedKexes());
        // No reference to the listener is kept here; it receives the list and the context through
        // its constructor.
        new MinSelectionListener(this.kexPanel.getList(), this.context);
        this.cipherPanel = new ListPanel(this.context, configuration.getSupportedCiphers());
        new MinSelectionListener(this.cipherPanel.getList(), this.context);
        this.macPanel = new ListPanel(this.context, configuration.getSupportedMacs());
        new MinSelectionListener(this.macPanel.getList(), this.context);
        this.compressionPanel = new ListPanel(this.context, configuration.getSupportedCompressions());
        new MinSelectionListener(this.compressionPanel.getList(), this.context);
        // Tabs are added in this order, so kex is tab 0, cipher is 1, MAC is 2 and compression is
        // 3. The titles are looked up through StringResource using keys from the static block.
        this.tabbedPane.addTab((new StringResource(this.context, kexTabTitle)).toString(), this.kexPanel);
        this.tabbedPane.addTab((new StringResource(this.context, cipherTabTitle)).toString(), this.cipherPanel);
        this.tabbedPane.addTab((new StringResource(this.context, macTabTitle)).toString(), this.macPanel);
        this.tabbedPane.addTab((new StringResource(this.context, compressionTabTitle)).toString(), this.compressionPanel);
    }

    /**
     * Each getter and setter below reads or writes one tab's selection by passing the array
     * straight to or from its ListPanel.
     */
    public String[] getSelectedKexes() {
        return this.kexPanel.getSelectedElements();
    }

    public void setSelectedKexes(String[] algorithms) {
        this.kexPanel.setSelectedElements(algorithms);
    }

    public String[] getSelectedCiphers() {
        return this.cipherPanel.getSelectedElements();
    }

    public void setSelectedCiphers(String[] algorithms) {
        this.cipherPanel.setSelectedElements(algorithms);
    }

    public String[] getSelectedMacs() {
        return this.macPanel.getSelectedElements();
    }

    public void setSelectedMacs(String[] algorithms) {
        this.macPanel.setSelectedElements(algorithms);
    }

    public String[] getSelectedCompressions() {
        return this.compressionPanel.getSelectedElements();
    }

    public void setSelectedCompressions(String[] algorithms) {
        this.compressionPanel.setSelectedElements(algorithms);
    }

    /**
     * The four panels are set once in the constructor and are not replaced by any code here.
     */
    private final ListPanel kexPanel;
    private final ListPanel cipherPanel;
    private final ListPanel macPanel;
    private final ListPanel compressionPanel;
    private static final String kexTabTitle;
    private static final String cipherTabTitle;
    private static final String macTabTitle;
    private static final String compressionTabTitle;

    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        // Only strings of exactly one char get this extra XOR with 0x5c before xorDecode.
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String xorDecode(char[] s) {
        int length = s.length;

        char[] chars = s;
        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;

            // The key depends on the position modulo 5 and repeats every five chars. For example,
            // index 9 gives 9 % 5 = 4, which falls to the default key 0x5c.
            switch (i % 5) {
                case 0:
                    key = 0x6a;
                    break;
                case 1:
                    key = 0x54;
                    break;
                case 2:
                    key = 0x50;
                    break;
                case 3:
                    key = 0x12;
                    break;
                default:
                    key = 0x5c;
                    break;
            }

            chars[i] = (char) (c ^ key);
        }

        // Interning means equal results share one String instance.
        return new String(chars).intern();
    }
}
