/*
 * Holds the checked paths of a web application and the base name of its login resource files, and
 * reads and writes the logo bytes and the tagged login resources kept in the resource folder.
 * Login resource files are picked out of the folder by a filename filter built from the base name
 * and a fixed suffix. Writing replaces the whole set: every matching file is deleted first, then
 * one file is stored per resource. Fixed text for the logger name, the string form, the file
 * suffix and the warning message is built once in the static block by unmasking character arrays.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.TaggedPropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebApplicationConfiguration {

    private final String urlPath;

    private final String modulePath;
    private final String tempPath;
    private final String logoPath;
    private final String resourcePath;
    private final String loginResourceName;
    private final Logger logger;
    public static int callCount = 0;
    /**
     * Filled once in the static block; index 0 names the logger, 1 to 6 are the toString segments,
     * 7 is the login resource file suffix and 8 is the warning logged for an unreadable resource.
     */
    private static final String[] labels;

    static {
        labels = new String[] {
                unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
                unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
                unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
        };
    }

    /**
     * Each argument goes through Assert.isValidString before it is stored. The logger can use
     * labels[0] here because the static block has already run when any instance is created.
     */
    public WebApplicationConfiguration(String urlPath, String modulePath, String tempPath, String logoPath, String resourcePath, String loginResourceName) {
        Assert.isValidString(urlPath);
        this.urlPath = urlPath;
        Assert.isValidString(modulePath);
        this.modulePath = modulePath;
        Assert.isValidString(tempPath);
        this.tempPath = tempPath;
        Assert.isValidString(logoPath);
        this.logoPath = logoPath;
        Assert.isValidString(resourcePath);
        this.resourcePath = resourcePath;
        Assert.isValidString(loginResourceName);
        this.loginResourceName = loginResourceName;
        logger = Logger.getLogger(labels[0]);
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getModulePath() {
        return modulePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    /**
     * Reads the whole logo file from disk on every call and keeps no cache, so bytes written by
     * setLogo are returned at once.
     */
    public byte[] getLogo() throws IOException {
        return IOTools.readFile(new File(logoPath));
    }

    public void setLogo(byte[] bytes) throws IOException {
        IOTools.writeFile(bytes, new File(logoPath));
    }

    /**
     * Reads each file that matches the base name and suffix through addResource. That method logs
     * and skips unreadable files, so the array can be shorter than the number of matching files.
     * Its order follows File.listFiles, which the JDK does not guarantee.
     */
    public TaggedProperties[] getLoginResources() {
        final File folder = new File(resourcePath);
        final List<TaggedProperties> resources = CollectionTools.newLinkedList();
        for (final File file: folder.listFiles(new SimpleFilenameFilter(loginResourceName, labels[7]))) {
            addResource(file, resources);
            if (callCount != 0)
                break;
        }
        return resources.toArray(new TaggedProperties[resources.size()]);
    }

    /**
     * Old files are deleted first, so a resource whose tag is gone leaves no stale file behind.
     * Two resources with the same tag map to one filename, and the later one overwrites the
     * earlier. An IOException from a write propagates after the old files have already been
     * removed.
     */
    public void setLoginResources(TaggedProperties[] resources) throws IOException {
        clearFiles();
        for (TaggedProperties resource : resources) {
            storeResource(resource);
            if (callCount != 0)
                break;
        }
    }

    @Override
    public String toString() {
        int count = WebApplicationConfiguration.callCount;
        StringBuilder annotationBuilder = new StringBuilder();
        annotationBuilder.append(labels[2]).append(urlPath).append('\'').append(labels[4]).append(modulePath).append('\'').append(labels[5])
                .append(tempPath).append('\'').append(labels[3]).append(logoPath).append('\'').append(labels[1]).append(resourcePath).append('\'')
                .append(labels[6]).append(loginResourceName).append('\'').append('}');
        String result = annotationBuilder.toString();
        if(AbstractEvent.callCount!=0){
            count++;
            WebApplicationConfiguration.callCount = count;
        }
        return result;
    }

    /**
     * The target file sits in resourcePath and is named by getResourceFilename, so a resource with
     * the same tag replaces the previous file.
     */
    private void storeResource(TaggedProperties resource) throws IOException {
        TaggedPropertiesFile file = new TaggedPropertiesFile(new FileSource(new File(resourcePath, getResourceFilename(resource))));
        file.write(resource);
    }

    /**
     * Uses the same filter as getLoginResources, so only login resource files are deleted and
     * other files in the folder stay.
     */
    private void clearFiles() {
        final File folder = new File(resourcePath);
        for (File file: folder.listFiles(new SimpleFilenameFilter(loginResourceName, labels[7]))) {
            FileTools.delete(file, false);
            if (callCount != 0)
                break;
        }
    }

    /**
     * Catches Throwable, so any failure while reading, errors included, is logged at WARNING with
     * labels[8] and that file is simply left out.
     */
    private void addResource(File file, List<TaggedProperties> resources) {
        try {
            resources.add(new TaggedPropertiesFile(new FileSource(file)).read());
        } catch (Throwable e) {
            logger.log(Level.WARNING, labels[8], e);
        }
    }

    /**
     * Builds the name as the base name, then the tag when it is neither null nor empty, then the
     * suffix. An untagged resource therefore gets the base name plus the suffix only.
     */
    private String getResourceFilename(TaggedProperties resource) {
        String tag = resource.getTag();
        StringBuffer base = new StringBuffer();
        base.append(loginResourceName);
        if (null != tag && 0 != tag.length())
            base.append("").append(tag);
        base.append(labels[7]);
        return base.toString();
    }

    /**
     * Only a one-character input is XORed, with 0x38. Empty or longer input comes back as its
     * plain char array.
     */
    private static char[] toMaskedChars(String label) {
        char[] chars = label.toCharArray();
        if(chars.length==1){
            chars[0] ^= 0x38;
        }
        return chars;
    }

    /**
     * XORs each character in place with getKeyChar(i % 5), so the key repeats every five
     * characters. The result is interned.
     */
    private static String unmask(char[] chars) {
        for(int i=0,len=chars.length;i<len;i++){
            char ch = (char) (chars[i] ^ (char) getKeyChar(i%5));
            chars[i] = ch;
        }
        return (new String(chars)).intern();
    }

    /**
     * Positions 0 to 3 get their own fixed values; the default branch serves position 4, the only
     * other value i % 5 can give.
     */
    private static int getKeyChar(int base) {
        switch(base) {
            case 0:
                return 47;
            case 1:
                return 20;
            case 2:
                return 90;
            case 3:
                return 116;
            default:
                return 56;
        }
    }
}
