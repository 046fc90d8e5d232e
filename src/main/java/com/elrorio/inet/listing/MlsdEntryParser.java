/*
 * Turns MLST/MLSD listing lines into FileEntry2 objects. It hands the line parsing to a shared
 * MlsdCodec, then copies the size, a directory flag, a permission summary and the modification
 * date and time into the entry. parseEntries runs every line of a reader through parseEntry in
 * order. The parseDate methods read timestamps back with timestampFormat and return null instead
 * of throwing when parsing fails.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class MlsdEntryParser implements EntryParser {
    
    private static final String fullTypeCode = fromXorChars(toXorChars(""));
    private static final String unknownTypeCode = fromXorChars(toXorChars(""));
    private static final String partialTypeCode = fromXorChars(toXorChars(""));
    private static final String completeTypeCode = fromXorChars(toXorChars(""));
    private static final String directoryMarker = fromXorChars(toXorChars(""));
    
    private static final MlsdCodec codec = new MlsdCodec();
    
    private static final DateFormat dateFormat =
            new SimpleDateFormat(fromXorChars(toXorChars("")));
    
    private static final DateFormat timeFormat =
            new SimpleDateFormat(fromXorChars(toXorChars("")));
    
    private static final DateFormat timestampFormat =
            new SimpleDateFormat(fromXorChars(toXorChars("")));
    
    /**
     * Parses a MLST/MLSD line, returning a file entry
     *
     * @param entryString MLST or MLSD line
     * @return corresponding file entry
     */
    public FileEntry2 parseEntry(final String entryString) {
        // Trimming removes leading and trailing whitespace, such as a line terminator, before the
        // codec splits the line at its first space.
        String cleanEntry = entryString.trim();
        MlsdFacts facts = codec.parse(cleanEntry);
        FileEntry2 entry = new FileEntry2(facts.getName(), cleanEntry, this);
        
        Long size = facts.getSize();
        if(size != null) {
            entry.setSize(size.toString());
        }
        
        NameValuePair nameValue = facts.getType();
        if(nameValue != null) {
            // This is a substring test on the type value, unlike isDirectory, which checks the
            // object's identity. The two tests can disagree for a custom type.
            if(nameValue.getValue().indexOf(directoryMarker) != -1) {
                entry.setDirectory(true);
            }
        }
        
        PermissionSet perms = facts.getPermissions();
        if(perms != null) {
            // The permission summary is built only when the PERM fact was present; otherwise the
            // entry's permission stays unset.
            entry.setPermission(buildTypeFlags(facts));
        }
        
        Date modifyTime = facts.getModifyTime();
        if(modifyTime != null) {
            // The date and time are stored separately. parseDate(FileEntry2) joins them with a
            // space, so it relies on timestampFormat accepting that combined text.
            entry.setDate(dateFormat.format(modifyTime));
            entry.setTime(timeFormat.format(modifyTime));
        }
        
        return entry;
    }
    
    public Enumeration parseEntries(BufferedReader bufferedreader) throws IOException {
        Vector<FileEntry2> vector = new Vector<FileEntry2>();
        String buffer;
        
        // Every line is parsed, and an exception from any line stops the loop and propagates.
        while ((buffer = bufferedreader.readLine()) != null) {
            vector.add(this.parseEntry(buffer));
        }
        
        return vector.elements();
    }
    
    /**
     * The first char is 'd' for a directory and 'c' otherwise, and one of four codes follows. When
     * create and write are both true, fullTypeCode follows; when only create is true,
     * partialTypeCode; when only write is true, completeTypeCode; when neither is,
     * unknownTypeCode. For example, a file with read and write but no append gets 'c' plus
     * partialTypeCode.
     */
    private String buildTypeFlags(final MlsdFacts facts) {
        PermissionSet perms = facts.getPermissions();
        StringBuffer buffer = new StringBuffer();
        
        boolean create;
        boolean write;
        
        if(isDirectory(facts)) {
            buffer.append('d');
            create = perms.isEnter() && perms.isList();
            write = perms.isEnter() && perms.isMakeDir() && perms.isCreate() && perms.isPurge() && perms.isDelete();
            
        } else {
            buffer.append('c');
            create = perms.isRead();
            write = perms.isWrite() && perms.isAppend() && perms.isDelete() && perms.isRename();
        }
        
        if(create && write) {
            buffer.append(fullTypeCode);
        } else if(create) {
            buffer.append(partialTypeCode);
        } else if(write) {
            buffer.append(completeTypeCode);
        } else {
            buffer.append(unknownTypeCode);
        }
        
        return buffer.toString();
    }
    
    /**
     * The check uses reference equality, so it is true only for the shared NameValuePair constants
     * that MlsdCodec.parseFact returns.
     */
    private boolean isDirectory(final MlsdFacts facts) {
        NameValuePair type = facts.getType();
        return (NameValuePair.currentDirType == type) ||
                (NameValuePair.parentDirType == type) ||
                (NameValuePair.directoryType == type);
    }
    
    /**
     * Returns corresponding date
     *
     * @param dateString date string
     * @return corresponding date, or null if it cannot be parsed
     */
    public Date parseDate(final String dateString) {
        try {
            // A parse failure gives null rather than an exception.
            return timestampFormat.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }
    
    /**
     * Returns date of last modification of this file
     *
     * @param fileEntry file entry corresponding to this file
     * @return corresponding date, or null if it cannot be parsed
     */
    public Date parseDate(final FileEntry2 fileEntry) throws ParseException {
        
        try {
            // The date and time strings set in parseEntry are joined with one space. If either was
            // never set, the text contains "null" and parsing returns null.
            return timestampFormat.parse(fileEntry.getDate() + " " + fileEntry.getTime());
            
        } catch (ParseException e) {
            return null;
        }
    }
    
    private static char[] toXorChars(String key) {
        char[] array = key.toCharArray();
        if (array.length == 1) {
            array[0] ^= '9';
        }
        return array;
    }
    
    private static String fromXorChars(char[] array) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            array[i] ^= i % 5 == 0 ? '\020'
                    : i % 5 == 1 ? '\b'
                    : i % 5 == 2 ? 'e'
                    : i % 5 == 3 ? ' ' : '9';
        }
        return new String(array).intern();
    }
    
}
