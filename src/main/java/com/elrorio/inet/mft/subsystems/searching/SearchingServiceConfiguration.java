/*
 * Mutable settings bean for the searching service: an optional periodic indexing interval plus
 * four switches that choose which events refresh the file, account or group index. It can be built
 * from all five values at once or empty and filled through setters. The configuration panel reads
 * its values into widgets and rebuilds them from those widgets. No validation is done, so any
 * Long, including null, is stored as given.
 */
package com.elrorio.inet.mft.subsystems.searching;

public class SearchingServiceConfiguration {

    /**
     * Nullable on purpose; the configuration panel stores null when periodic indexing is switched
     * off. Otherwise it stores milliseconds, a whole number of hours times 3600000, for example 2
     * h = 7200000.
     */
    private Long indexingPeriod;
    private boolean updateFileIndexUponUpload;
    private boolean updateFileIndexUponRename;
    private boolean updateAccountIndexUponUpdating;
    private boolean updateGroupIndexUponUpdating;

    /**
     * Every value goes through its setter, so any logic later added to a setter also applies at
     * construction.
     */
    public SearchingServiceConfiguration(Long indexingPeriod, boolean updateFileIndexUponUpload,
                                         boolean updateFileIndexUponRename, boolean updateAccountIndexUponUpdating,
                                         boolean updateGroupIndexUponUpdating) {
        setIndexingPeriod(indexingPeriod);
        setUpdateFileIndexUponUpload(updateFileIndexUponUpload);
        setUpdateFileIndexUponRename(updateFileIndexUponRename);
        setUpdateAccountIndexUponUpdating(updateAccountIndexUponUpdating);
        setUpdateGroupIndexUponUpdating(updateGroupIndexUponUpdating);
    }

    /**
     * Leaves indexingPeriod null and all four flags false, the Java defaults, until setters are
     * called.
     */
    public SearchingServiceConfiguration() {}

    public Long getIndexingPeriod() {
        return indexingPeriod;
    }

    public void setIndexingPeriod(Long indexingPeriod) {
        this.indexingPeriod = indexingPeriod;
    }

    public boolean isUpdateFileIndexUponUpload() {
        return updateFileIndexUponUpload;
    }

    public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) {
        this.updateFileIndexUponUpload = updateFileIndexUponUpload;
    }

    public boolean isUpdateFileIndexUponRename() {
        return updateFileIndexUponRename;
    }

    public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) {
        this.updateFileIndexUponRename = updateFileIndexUponRename;
    }

    public boolean isUpdateAccountIndexUponUpdating() {
        return updateAccountIndexUponUpdating;
    }

    public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) {
        this.updateAccountIndexUponUpdating = updateAccountIndexUponUpdating;
    }

    public boolean isUpdateGroupIndexUponUpdating() {
        return updateGroupIndexUponUpdating;
    }

    public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) {
        this.updateGroupIndexUponUpdating = updateGroupIndexUponUpdating;
    }

    /**
     * Debug text that joins the five static labels with each field value in field order. A null
     * period prints as the word null.
     */
    public String toString() {
        return strings[3] + indexingPeriod + strings[0] + updateFileIndexUponUpload + strings[1] + updateFileIndexUponRename + strings[4] +
                updateAccountIndexUponUpdating + strings[2] + updateGroupIndexUponUpdating + '}';
    }

    /**
     * Initialised once per class load; toString reads these slots by index, so the element order
     * matters.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Changes only one-char input, by XOR with the fifth cycle key; input of any other length
     * passes through.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 92;
        }
        return chars;
    }

    /**
     * XORs each char with a key that repeats every five positions, then interns the result.
     */
    private static String decodeString(char[] decodedChars) {
        for (int i = 0; i < decodedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 92;
                    break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }
}
