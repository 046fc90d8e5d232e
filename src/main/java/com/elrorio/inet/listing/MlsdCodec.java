/*
 * Converts between one MLSD listing line and an MlsdFacts object. serialize writes the known facts
 * as key=value pairs in a fixed order, then the extra facts from the map, then a space and the
 * entry name. parse splits the line at its first space, reads each fact token, matches the known
 * keys case-insensitively and keeps any other key as an extra fact. Times, the type fact and the
 * permission string each have a pair of helpers, one to format and one to parse. The key names,
 * message texts and date patterns are static constants built once by fromXorChars when the class
 * loads, and every instance shares them.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MlsdCodec {
    
    /**
     * Both serialize and parse use these key constants, so one constant always names the same fact
     * in both directions. parse compares them with equalsIgnoreCase, which makes incoming keys
     * case-insensitive.
     */
    private static final String sizeKey = fromXorChars(toXorChars(""));
    private static final String uniqueIdKey = fromXorChars(toXorChars(""));
    private static final String permissionKey = fromXorChars(toXorChars(""));
    private static final String localeKey = fromXorChars(toXorChars(""));
    private static final String createTimeKey = fromXorChars(toXorChars(""));
    private static final String modifyTimeKey = fromXorChars(toXorChars(""));
    private static final String factTypeKey = fromXorChars(toXorChars(""));
    private static final String unixModeKey = fromXorChars(toXorChars(""));
    private static final String nameKey = fromXorChars(toXorChars(""));
    
    /**
     * The permission codes are single chars. formatPermissions emits them in ascending code order,
     * while parsePermissions accepts them in any order.
     */
    private static final char appendCode = 97;
    private static final char createCode = 99;
    private static final char deleteCode = 100;
    private static final char enterCode = 101;
    private static final char renameCode = 102;
    private static final char listCode = 108;
    private static final char makeDirCode = 109;
    private static final char purgeCode = 112;
    private static final char readCode = 114;
    private static final char writeCode = 119;
    private static final char spaceChar = ' ';
    private static final char equalsChar = '=';
    private static final String emptyString = "";
    
    /**
     * Index 0 is used for a malformed fact token and for an unparseable time. Index 1 is used for
     * a line with no space.
     */
    private static final String[] errorMessages = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };
    
    /**
     * The formatter is a shared static instance, so every call to formatTime or parseTime on any
     * codec goes through this same object.
     */
    private static final DateFormat wholeSecondFormat =
            new SimpleDateFormat(fromXorChars(toXorChars("")));
    
    private static final DateFormat fractionalSecondFormat =
            new SimpleDateFormat(fromXorChars(toXorChars("")));
    
    /**
     * Each optional fact is written only when its getter returns non-null, so a facts object with
     * nothing set yields just the separator and the name.
     */
    public String serialize(final MlsdFacts facts) {
        Assert.notNull(facts);
        StringBuffer buffer = new StringBuffer();
        
        Long size = facts.getSize();
        if(size != null) {
            appendPair(sizeKey, size.toString(), buffer);
        }
        
        Date modifyTime = facts.getModifyTime();
        if(modifyTime != null) {
            appendPair(modifyTimeKey, formatTime(modifyTime), buffer);
        }
        
        Date createTime = facts.getCreateTime();
        if(createTime != null) {
            appendPair(createTimeKey, formatTime(createTime), buffer);
        }
        
        // A type with a non-empty key is written as key=value. The shared NameValuePair constants
        // have an empty key, so only their value is written, which parseFact can match back to the
        // same constant.
        NameValuePair nameValue = facts.getType();
        if(nameValue != null) {
            String param = (nameValue.getKey().length() > 0) ? nameValue.getKey() + equalsChar : emptyString;
            appendPair(factTypeKey, param + nameValue.getValue(), buffer);
        }
        
        String fileName = facts.getFileName();
        if(fileName != null) {
            appendPair(nameKey, fileName, buffer);
        }
        
        PermissionSet perms = facts.getPermissions();
        if(perms != null) {
            appendPair(permissionKey, formatPermissions(perms), buffer);
        }
        
        String uniqueId = facts.getUniqueId();
        if(uniqueId != null) {
            appendPair(uniqueIdKey, uniqueId, buffer);
        }
        
        String locale = facts.getLocale();
        if(locale != null) {
            appendPair(localeKey, locale, buffer);
        }
        
        String unixMode = facts.getUnixMode();
        if(unixMode != null) {
            appendPair(unixModeKey, unixMode, buffer);
        }
        
        // The extra facts come after all the known ones. Map entries with a null value are skipped
        // by appendMap.
        appendMap(facts.getFacts(), buffer);
        
        // The single space ends the fact list. parse splits the line on the first space, so a name
        // that contains spaces still reads back whole.
        buffer.append(spaceChar);
        buffer.append(facts.getName());
        return buffer.toString();
    }
    
    private void appendPair(final String key, final String value, final StringBuffer buffer) {
        buffer.append(key).append(equalsChar).append(value).append(emptyString);
    }
    
    /**
     * The keys are iterated in the map's own order and are not sorted. The keys and values are
     * cast to String, so a map entry of any other type throws ClassCastException.
     */
    private void appendMap(final Map map, final StringBuffer buffer) {
        Set keys = map.keySet();
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            String key = (String)iterator.next();
            String value = (String)map.get(key);
            
            if(value != null) {
                appendPair(key, value, buffer);
            }
        }
    }
    
    /**
     * Throws IllegalArgumentException from parseTime for a bad time, and NumberFormatException
     * from the Long constructor for a size that is not a number. Assert failures cover a line with
     * no space and a token with no key.
     */
    public MlsdFacts parse(final String entry) {
        Assert.isValidString(entry);
        int pos = entry.indexOf(spaceChar);
        Assert.greaterOrEqual(pos, 0L, errorMessages[1]);
        
        // Only the first space counts. For "a=1 my file", facts is "a=1" and the file name is "my
        // file".
        String facts = entry.substring(0, pos);
        String fileName = entry.substring(pos + 1);
        
        MlsdFacts entryFacts = new MlsdFacts(fileName);
        String factTokens[] = StringTools.split(facts, emptyString, false);
        
        for (int i = 0; i < factTokens.length; i++) {
            String token = factTokens[i];
            // The split happens at the first '=', so "x=y=z" gives key "x" and value "y=z". A
            // token that starts with '=' has pos 0, which the assert rejects.
            pos = token.indexOf(equalsChar);
            Assert.greater(pos, 0L, errorMessages[0]);
            
            String key = token.substring(0, pos);
            String value = token.substring(pos + 1);
            
            if(sizeKey.equalsIgnoreCase(key)) {
                entryFacts.setSize(new Long(value));
            } else if(modifyTimeKey.equalsIgnoreCase(key)) {
                entryFacts.setModifyTime(parseTime(value));
            } else if(createTimeKey.equalsIgnoreCase(key)) {
                entryFacts.setCreateTime(parseTime(value));
            } else if(factTypeKey.equalsIgnoreCase(key)) {
                entryFacts.setType(parseFact(value));
            } else if(nameKey.equalsIgnoreCase(key)) {
                entryFacts.setFileName(value);
            } else if(permissionKey.equalsIgnoreCase(key)) {
                // The value is lowercased first because parsePermissions compares against
                // lowercase codes only.
                entryFacts.setPermissions(parsePermissions(value.toLowerCase()));
            } else if(uniqueIdKey.equalsIgnoreCase(key)) {
                entryFacts.setUniqueId(value);
            } else if(localeKey.equalsIgnoreCase(key)) {
                entryFacts.setLocale(value);
            } else if(unixModeKey.equalsIgnoreCase(key)) {
                entryFacts.setUnixMode(value);
            } else {
                // Any key that is not one of the known constants is kept as an extra fact, and
                // serialize writes it back through appendMap.
                entryFacts.addFact(key, value);
            }
        }
        
        return entryFacts;
    }
    
    /**
     * Whole-second times use the shorter pattern. For example, getTime() 2000 gives remainder 0
     * and takes wholeSecondFormat, while 2500 gives remainder 500 and takes
     * fractionalSecondFormat.
     */
    private String formatTime(final Date date) {
        DateFormat timeFormat = (date.getTime() % 1000L == 0L) ?
                wholeSecondFormat :
                fractionalSecondFormat;
        
        return timeFormat.format(date);
    }
    
    /**
     * The fractional pattern is tried first and the whole-second pattern second. Only when both
     * fail is the ParseException turned into IllegalArgumentException with errorMessages[0].
     */
    private Date parseTime(final String dateString) {
        try {
            return fractionalSecondFormat.parse(dateString);
            
        } catch (ParseException e) {
            try {
                return wholeSecondFormat.parse(dateString);
                
            } catch (ParseException e1) {
                throw new IllegalArgumentException(errorMessages[0]);
            }
        }
    }
    
    /**
     * The returned instance matters. MlsdEntryParser.isDirectory compares types by reference, so
     * only these shared constants count as directory types.
     */
    private NameValuePair parseFact(final String factString) {
        
        // The four constants are matched by value, ignoring case. A match returns the shared
        // instance instead of creating a new pair.
        if(NameValuePair.fileType.getValue().equalsIgnoreCase(factString)) {
            return NameValuePair.fileType;
        } else if(NameValuePair.currentDirType.getValue().equalsIgnoreCase(factString)) {
            return NameValuePair.currentDirType;
        } else if(NameValuePair.parentDirType.getValue().equalsIgnoreCase(factString)) {
            return NameValuePair.parentDirType;
        } else if(NameValuePair.directoryType.getValue().equalsIgnoreCase(factString)) {
            return NameValuePair.directoryType;
        }
        
        // Any other type must be in key=value form with a non-empty key. For "a=b", the key is "a"
        // and the value is "b".
        int pos = factString.indexOf(equalsChar);
        Assert.greater(pos, 0L, errorMessages[0]);
        
        String key = factString.substring(0, pos);
        String value = factString.substring(pos + 1);
        
        return new NameValuePair(key, value);
    }
    
    private String formatPermissions(final PermissionSet perms) {
        StringBuffer buffer = new StringBuffer();
        
        // keep the alphabetical codes order
        if(perms.isAppend()) {
            buffer.append(appendCode);
        }
        if(perms.isCreate()) {
            buffer.append(createCode);
        }
        if(perms.isDelete()) {
            buffer.append(deleteCode);
        }
        if(perms.isEnter()) {
            buffer.append(enterCode);
        }
        if(perms.isRename()) {
            buffer.append(renameCode);
        }
        if(perms.isList()) {
            buffer.append(listCode);
        }
        if(perms.isMakeDir()) {
            buffer.append(makeDirCode);
        }
        if(perms.isPurge()) {
            buffer.append(purgeCode);
        }
        if(perms.isRead()) {
            buffer.append(readCode);
        }
        if(perms.isWrite()) {
            buffer.append(writeCode);
        }
        
        return buffer.toString();
    }
    
    /**
     * Unknown chars are ignored and repeated chars only set the same flag again. An empty string
     * gives a set with no flags on.
     */
    private PermissionSet parsePermissions(final String perms) {
        PermissionSet permSet = new PermissionSet();
        int length = perms.length();
        
        for (int i = 0; i < length; i++) {
            char code = perms.charAt(i);
            
            if(appendCode == code) {
                permSet.setAppend(true);
            } else if(createCode == code) {
                permSet.setCreate(true);
            } else if(deleteCode == code) {
                permSet.setDelete(true);
            } else if(enterCode == code) {
                permSet.setEnter(true);
            } else if(renameCode == code) {
                permSet.setRename(true);
            } else if(listCode == code) {
                permSet.setList(true);
            } else if(makeDirCode == code) {
                permSet.setMakeDir(true);
            } else if(purgeCode == code) {
                permSet.setPurge(true);
            } else if(readCode == code) {
                permSet.setRead(true);
            } else if(writeCode == code) {
                permSet.setWrite(true);
            }
        }
        
        return permSet;
    }
    
    /**
     * Only an array of exactly one char is changed here. Any other length passes to fromXorChars
     * unchanged.
     */
    private static char[] toXorChars(String key) {
        char[] array = key.toCharArray();
        if (array.length == 1) {
            array[0] ^= '_';
        }
        return array;
    }
    
    /**
     * Changes the array in place, XORing each index with a key char chosen by index mod 5. Index
     * 7, for example, uses the third key char.
     */
    private static String fromXorChars(char[] array) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            array[i] ^= i % 5 == 0 ? 'A'
                    : i % 5 == 1 ? '#'
                    : i % 5 == 2 ? '}'
                    : i % 5 == 3 ? '3' : '_';
        }
        // Interning makes equal results the same String object.
        return new String(array).intern();
    }
    
}
