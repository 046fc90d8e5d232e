package com.elrorio.inet.vfs;

import java.io.Serializable;

public class AccessPermissions implements Serializable {

    /* properties */
    private boolean fileDownloadingAllowed;
    private boolean fileUploadingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileListingAllowed;
    private boolean fileRenamingAllowed;
    private boolean directoriesListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean subdirectoriesBrowsingAllowed;

    //region Strings
    private static final String[] strings;

    static {
        strings = new String[]{
            decode(toXorChars("")), // 0
            decode(toXorChars("")), // 1
            decode(toXorChars("")), // 2
            decode(toXorChars("")), // 3
            decode(toXorChars("")), // 4
            decode(toXorChars("")), // 5
            decode(toXorChars("")), // 6
            decode(toXorChars("")), // 7
            decode(toXorChars("")), // 8
            decode(toXorChars("")) // 9
		};
    }
    //endregion

    /*
     * Constructors.
     */

    public AccessPermissions(
        boolean fileDownloadingAllowed,
        boolean fileUploadingAllowed,
        boolean fileDeletionAllowed,
        boolean fileAppendingAllowed,
        boolean fileListingAllowed,
        boolean fileRenamingAllowed,
        boolean directoriesListingAllowed,
        boolean directoryMakingAllowed,
        boolean directoryDeletionAllowed,
        boolean subdirectoriesBrowsingAllowed
    ) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
        this.fileUploadingAllowed = fileUploadingAllowed;
        this.fileDeletionAllowed = fileDeletionAllowed;
        this.fileAppendingAllowed = fileAppendingAllowed;
        this.fileListingAllowed = fileListingAllowed;
        this.fileRenamingAllowed = fileRenamingAllowed;
        this.directoriesListingAllowed = directoriesListingAllowed;
        this.directoryMakingAllowed = directoryMakingAllowed;
        this.directoryDeletionAllowed = directoryDeletionAllowed;
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    public AccessPermissions() {
        this.fileDownloadingAllowed = true;
        this.fileUploadingAllowed = true;
        this.fileDeletionAllowed = true;
        this.fileAppendingAllowed = true;
        this.fileListingAllowed = true;
        this.fileRenamingAllowed = true;
        this.directoriesListingAllowed = true;
        this.directoryMakingAllowed = true;
        this.directoryDeletionAllowed = true;
        this.subdirectoriesBrowsingAllowed = true;
    }

    public AccessPermissions(AccessPermissions other) {
        this(other.fileDownloadingAllowed, other.fileUploadingAllowed, other.fileDeletionAllowed, other.fileAppendingAllowed,
            other.fileListingAllowed, other.fileRenamingAllowed, other.directoriesListingAllowed, other.directoryMakingAllowed,
            other.directoryDeletionAllowed, other.subdirectoriesBrowsingAllowed);
    }

    /*
     * Gets the file downloading enabled/disabled status.
     *
     * @return boolean True, if file downloading is allowed, false otherwise.
     */
    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    /*
     * Grants/denies file downloading.
     *
     * @param fileDownloadingAllowed True, to grant this access permission, false
     * otherwise.
     */
    public void setFileDownloadingAllowed(boolean fileDownloadingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
    }

    /*
     * Gets the file uploading enabled/disabled status.
     *
     * @return boolean True, if file uploading is allowed, false otherwise.
     */
    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    /*
     * Grants/denies file uploading.
     *
     * @param fileUploadingAllowed True, to grant this access permission, false
     * otherwise.
     */
    public void setFileUploadingAllowed(boolean fileUploadingAllowed) {
        this.fileUploadingAllowed = fileUploadingAllowed;
    }

    /*
     * Gets the file deletion enabled/disabled status.
     *
     * @return boolean True, if file deleting is allowed, false otherwise.
     */
    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    /*
     * Grants/denies file deletion.
     *
     * @param fileDeletionAllowed  True, to grant this access permission, false
     * otherwise.
     */
    public void setFileDeletionAllowed(boolean fileDeletionAllowed) {
        this.fileDeletionAllowed = fileDeletionAllowed;
    }

    /*
     * Gets the file appending enabled/disabled status.
     *
     * @return boolean True, if file appending is allowed, false otherwise.
     */
    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    /*
     * Grants/denies file appending.
     *
     * @param fileAppendingAllowed True, to grant this access permission, false
     * otherwise.
     */
    public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
        this.fileAppendingAllowed = fileAppendingAllowed;
    }

    /*
     * Gets the file listing enabled/disabled status.
     *
     * @return boolean True, if file listing is allowed, false otherwise.
     */
    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    /*
     * Grants/denies file listing.
     *
     * @param fileListingAllowed True, to grant this access permission, false otherwise.
     */
    public void setFileListingAllowed(boolean fileListingAllowed) {
        this.fileListingAllowed = fileListingAllowed;
    }

    /*
     * Gets the file renaming enabled/disabled status.
     *
     * @return boolean True, if file renaming is allowed, false otherwise.
     */
    public boolean isFileRenamingAllowed() {
        return fileRenamingAllowed;
    }

    /*
     * Grants/denies file renaming.
     *
     * @param fileRenamingAllowed True, to grant this access permission, false otherwise.
     */
    public void setFileRenamingAllowed(boolean fileRenamingAllowed) {
        this.fileRenamingAllowed = fileRenamingAllowed;
    }

    /*
     * Gets the directories listing enabled/disabled status.
     *
     * @return boolean True, if directories listing is allowed, false otherwise.
     */
    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    /*
     * Grants/denies directories listing.
     *
     * @param directoriesListingAllowed True, to grant this access permission, false otherwise.
     */
    public void setDirectoriesListingAllowed(boolean directoriesListingAllowed) {
        this.directoriesListingAllowed = directoriesListingAllowed;
    }

    /*
     * Gets the directories creating enabled/disabled status.
     *
     * @return boolean True, if directories creating is allowed, false otherwise.
     */
    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    /*
     * Grants/denies directories creating.
     *
     * @param directoryMakingAllowed True, to grant this access permission, false otherwise.
     */
    public void setDirectoryMakingAllowed(boolean directoryMakingAllowed) {
        this.directoryMakingAllowed = directoryMakingAllowed;
    }

    /*
     * Gets the directories deletion enabled/disabled status.
     *
     * @return boolean True, if directories deleting is allowed, false
     * otherwise.
     */
    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    /*
     * Grants/denies directories deletion.
     *
     * @param directoryDeletionAllowed True, to grant this access permission, false otherwise.
     */
    public void setDirectoryDeletionAllowed(boolean directoryDeletionAllowed) {
        this.directoryDeletionAllowed = directoryDeletionAllowed;
    }

    /*
     * Gets the subdirectories browsing enabled/disabled status.
     *
     * @return boolean True if subdirectory browsing is allowed, false otherwise.
     */
    public boolean isSubdirectoriesBrowsingAllowed() {
        return subdirectoriesBrowsingAllowed;
    }

    /*
     * Grants/denies subdirectories browsing.
     *
     * @param subdirectoriesBrowsingAllowed True, to grant this access permission, false otherwise.
     */
    public void setSubdirectoriesBrowsingAllowed(boolean subdirectoriesBrowsingAllowed) {
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    @Override
    public String toString() {
        return (new StringBuilder(10)).append(strings[6]).append(fileDownloadingAllowed)
            .append(strings[5]).append(fileUploadingAllowed).append(strings[8]).append(fileDeletionAllowed)
            .append(strings[4]).append(fileAppendingAllowed).append(strings[9]).append(fileListingAllowed)
            .append(strings[2]).append(fileRenamingAllowed).append(strings[7]).append(directoriesListingAllowed)
            .append(strings[0]).append(directoryMakingAllowed).append(strings[1]).append(directoryDeletionAllowed)
            .append(strings[3]).append(subdirectoriesBrowsingAllowed).append('}').toString();
    }

    //region Xor decoding
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) chars[0] ^= (char) 0x2c;
        return chars;
    }

    private static String decode(char[] key) {
        for (int i = 0, l = key.length; i < l; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 53;
                    break;
                case 1:
                    c = 111;
                    break;
                case 2:
                    c = 117;
                    break;
                case 3:
                    c = 84;
                    break;
                default:
                    c = 44;
                    break;
            }
            key[i] = (char) (key[i] ^ c);
        }
        return new String(key).intern();
    }
    //endregion
}
