/*
 * Keeps named tables of algorithm implementations and turns them into live objects and into a
 * key-exchange proposal packet. There are five tables: key classes, MACs, ciphers, key exchanges,
 * and "compression" classes that build HostKeyAlgorithm objects. There is also a language set.
 * Each table tracks one selected name. The first entry registered in a table becomes selected,
 * removing the selected entry falls back to some remaining name or null, and every list method
 * puts the selected name first. The constructor seeds default entries, so the tables start out
 * with selections. buildKexInit copies these lists into a fresh KexInitPacket, and aliases map
 * extra names onto compression entries.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Algorithms and algorithm parameters register.
 */
public class AlgorithmRegistry {

    /**
     * Optional label for this registry; it is null when the no-argument constructor is used, and
     * is read through getRegistryName and the static nameOf.
     */
    private String registryName;
    /**
     * Built once by the first static block with the same decoding helpers as the strings table; it
     * is the algorithm string for the size-zero cipher and MAC defaults registered in the
     * constructor.
     */
    private static final String defaultName;
    private static final char separator = '/';

    static {
        defaultName = decodeString(decodeChars(""));
    }

    /**
     * The maps must exist before the register calls below, because each register method writes
     * straight into its map. Within each table, the first registration below becomes the selected
     * entry.
     */
    public AlgorithmRegistry(String registryName) {
        this.registryName = registryName;
        // Collections.synchronizedMap makes each single call atomic, but sequences such as
        // register-then-select are not atomic as a whole.
        keyClasses = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        cipherEntries = Collections.synchronizedMap(new HashMap());
        keyExchangeClasses = Collections.synchronizedMap(new HashMap());
        compressionClasses = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        aliases = Collections.synchronizedMap(new HashMap());
        // Registered first, so this becomes the selected key exchange.
        registerKeyExchange(strings[12], DefaultKeyExchange.class);
        registerKeyClass(strings[9], PrimaryCompression.class);
        registerKeyClass(strings[15], SecondaryCompression.class);
        // Key sizes 16 and 24 and size 0 for the default entry all pass the non-negative check in
        // registerCipher.
        registerCipher(strings[16], strings[14], 16);
        registerCipher(strings[7], strings[11], 24);
        registerCipher(strings[9], defaultName, 0);
        // MAC key lengths 16, 20 and 0; the first registered here becomes the selected MAC.
        registerMac(strings[19], strings[8], 16);
        registerMac(strings[10], strings[6], 20);
        registerMac(strings[9], defaultName, 0);
        // Registered before the aliases below, which point at these two names, so hasAlias holds
        // for both aliases right after construction.
        registerCompression(strings[13], PrimaryHostKeyAlgorithm.class);
        registerCompression(strings[5], SecondaryHostKeyAlgorithm.class);
        registerAlias(strings[17], strings[13]);
        registerAlias(strings[18], strings[5]);
    }

    public AlgorithmRegistry() {
        this(null);
    }

    public String getRegistryName() {
        return registryName;
    }

    public void setRegistryName(String registryName) {
        this.registryName = registryName;
    }

    private Map keyClasses;   // String -> Class
    private String selectedKey;

    /**
     * Registering an existing name replaces its class without changing the selection; only the
     * very first registration, when nothing is selected yet, sets selectedKey.
     */
    public void registerKeyClass(String name, Class type) {
        Assert.notNull(name);
        Assert.notNull(type);
        keyClasses.put(name, type);
        if (selectedKey == null) {
            setSelectedKey(name);
        }
    }

    public void removeKeyClass(String name) {
        Assert.notNull(name);
        keyClasses.remove(name);
        if (name.equals(selectedKey)) {
            // The fallback is the first name in the HashMap's iteration order, not the earliest
            // registered one; with nothing left, the selection becomes null.
            selectedKey = keyClasses.isEmpty() ? null : (String) keyClasses.keySet().toArray()[0];
        }
    }

    public boolean hasKeyClass(String name) {
        Assert.notNull(name);
        return keyClasses.containsKey(name);
    }

    public AbstractCipher createKey(String name, int size) throws CodecException {
        // An unknown name is rejected by Assert.isTrue, with the name appended to the message,
        // before any lookup takes place.
        Assert.isTrue(hasKeyClass(name), strings[4] + name);
        Class type = (Class) keyClasses.get(name);
        try {
            // newInstance needs an accessible no-argument constructor; any failure here, including
            // a ClassCastException when the class is not an AbstractCipher, is wrapped in
            // CodecException.
            AbstractCipher cipher = (AbstractCipher) type.newInstance();
            cipher.setMode(size);
            return cipher;
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * The name must already be registered; a null name fails earlier, in hasKeyClass's notNull
     * check.
     */
    public void setSelectedKey(String name) {
        Assert.isTrue(hasKeyClass(name), strings[4] + name);
        selectedKey = name;
    }

    public NameList listKeyNames() {
        Set set = keyClasses.keySet();
        // Copies the keys into a new array, so reordering it below leaves the map untouched.
        String[] result = (String[]) set.toArray(new String[set.size()]);
        // Example: keys in iteration order [a, b, c] with c selected give [c, b, a].
        moveToFront(selectedKey, result);
        return new NameList(result);
    }

    /* MAC */
    private Map macs;   // String -> MacSpec
    private String selectedMac;

    public void registerMac(String name, String algorithm, int keyLength) {
        Assert.notNull(name);
        Assert.notNull(algorithm);
        // Zero is accepted; the constructor's default entries use it.
        Assert.greaterOrEqual(keyLength, 0L, strings[2] + keyLength);
        // Each MacSpec receives this registry along with the algorithm and key length, and builds
        // Mac objects on request.
        macs.put(name, new MacSpec(this, algorithm, keyLength));
        if (selectedMac == null) {
            setSelectedMac(name);
        }
    }

    public void removeMac(String name) {
        Assert.notNull(name);
        macs.remove(name);
        if (name.equals(selectedMac)) {
            selectedMac = macs.isEmpty() ? null : (String) macs.keySet().toArray()[0];
        }
    }

    public boolean hasMac(String name) {
        Assert.notNull(name);
        return macs.containsKey(name);
    }

    public Mac createMac(String name, byte[] key) throws CodecException {
        Assert.isTrue(hasMac(name), strings[0] + name);
        // Key handling and Mac initialisation are done entirely by MacSpec.createMac.
        return ((MacSpec) macs.get(name)).createMac(key);
    }

    /**
     * Returns the key length given at registration, not the output length of the Mac.
     */
    public int getMacSize(String name) {
        Assert.isTrue(hasMac(name), strings[0] + name);
        return ((MacSpec) macs.get(name)).keyLength;
    }

    public String getSelectedMac() {
        return selectedMac;
    }

    public void setSelectedMac(String selectedMac) {
        Assert.isTrue(hasMac(selectedMac), strings[0] + selectedMac);
        this.selectedMac = selectedMac;
    }

    public NameList listMacNames() {
        Set set = macs.keySet();
        String[] result = (String[]) set.toArray(new String[set.size()]);
        moveToFront(selectedMac, result);
        return new NameList(result);
    }

    /* Cypher */
    private Map cipherEntries;  // String -> CipherSpec
    private String selectedCipher;

    /**
     * Same pattern as registerMac: replacing an entry keeps the selection, and the first entry
     * becomes selected.
     */
    public void registerCipher(String name, String algorithm, int keySize) {
        Assert.notNull(name);
        Assert.notNull(algorithm);
        Assert.greaterOrEqual(keySize, 0L, strings[2] + keySize);
        cipherEntries.put(name, new CipherSpec(this, algorithm, keySize));
        if (selectedCipher == null) {
            setSelectedCipher(name);
        }
    }

    public void removeCipher(String name) {
        Assert.notNull(name);
        cipherEntries.remove(name);
        if (name.equals(selectedCipher)) {
            // Falls back to the first remaining name in iteration order, or to null, just as the
            // other remove methods do inline.
            resetSelectedCipher();
        }
    }

    public boolean hasCipher(String name) {
        Assert.notNull(name);
        return cipherEntries.containsKey(name);
    }

    public Cipher createCipher(String name, byte[] key, byte[] iv, int encryptionMode) throws CodecException {
        Assert.isTrue(hasCipher(name), strings[3] + name);
        return ((CipherSpec) cipherEntries.get(name)).createCipher(key, iv, encryptionMode);
    }

    public int getCipherKeySize(String name) {
        Assert.isTrue(hasCipher(name), strings[3] + name);
        return ((CipherSpec) cipherEntries.get(name)).keySize;
    }

    /**
     * The block size is held by CipherSpec; the registry never stores it directly.
     */
    public int getCipherBlockSize(String name) {
        Assert.isTrue(hasCipher(name), strings[3] + name);
        return ((CipherSpec) cipherEntries.get(name)).blockSize;
    }

    public String getSelectedCipher() {
        return selectedCipher;
    }

    public void setSelectedCipher(String name) {
        Assert.isTrue(hasCipher(name), strings[3] + name);
        this.selectedCipher = name;
    }

    public NameList listCipherNames() {
        Set set = cipherEntries.keySet();
        String[] result = (String[]) set.toArray(new String[set.size()]);
        moveToFront(selectedCipher, result);
        return new NameList(result);
    }

    /* Key exchange. */
    private Map keyExchangeClasses;  // String -> Class
    private String selectedKeyExchange;

    /**
     * The class must have a public constructor that takes a Transport, because createKeyExchange
     * looks one up; this is not checked at registration.
     */
    public void registerKeyExchange(String name, Class type) {
        Assert.notNull(name);
        Assert.notNull(type);
        keyExchangeClasses.put(name, type);
        if (selectedKeyExchange == null) {
            setSelectedKeyExchange(name);
        }
    }

    public void removeKeyExchange(String name) {
        Assert.notNull(name);
        keyExchangeClasses.remove(name);
        if (name.equals(selectedKeyExchange)) {
            // Same fallback rule as removeKeyClass.
            selectedKeyExchange = keyExchangeClasses.isEmpty() ? null : (String) keyExchangeClasses.keySet().toArray()[0];
        }
    }

    public boolean hasKeyExchange(String name) {
        Assert.notNull(name);
        return keyExchangeClasses.containsKey(name);
    }

    public KeyExchange createKeyExchange(String name, Transport transport) throws CodecException {
        Assert.isTrue(hasKeyExchange(name), strings[1] + name);
        Class type = (Class) keyExchangeClasses.get(name);
        // getConstructor matches only a public constructor whose single parameter type is exactly
        // Transport.
        Class[] constructorArgs = new Class[]{Transport.class};
        try {
            Constructor constructor = type.getConstructor(constructorArgs);
            // A lookup failure, an access failure, or an exception thrown by the constructor
            // itself all reach the catch below and come out as CodecException.
            return (KeyExchange) constructor.newInstance(transport);
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }

    public String getSelectedKeyExchange() {
        return selectedKeyExchange;
    }

    public void setSelectedKeyExchange(String selectedKeyExchange) {
        Assert.isTrue(hasKeyExchange(selectedKeyExchange), strings[1] + selectedKeyExchange);
        this.selectedKeyExchange = selectedKeyExchange;
    }

    public NameList listKeyExchangeNames() {
        Set set = keyExchangeClasses.keySet();
        String[] result = (String[]) set.toArray(new String[set.size()]);
        moveToFront(selectedKeyExchange, result);
        return new NameList(result);
    }

    private Map compressionClasses; // String -> Class
    private String selectedCompression;

    /**
     * Sets the field directly rather than through setSelectedCompression; the effect is the same,
     * since the name was just added.
     */
    public void registerCompression(String name, Class type) {
        Assert.notNull(name);
        Assert.notNull(type);
        compressionClasses.put(name, type);
        if (selectedCompression == null) {
            selectedCompression = name;
        }
    }

    public void removeCompression(String name) {
        Assert.notNull(name);
        compressionClasses.remove(name);
        if (name.equals(selectedCompression)) {
            selectedCompression = compressionClasses.isEmpty() ? null : (String) compressionClasses.keySet().toArray()[0];
        }
    }

    public boolean hasCompression(String name) {
        Assert.notNull(name);
        return compressionClasses.containsKey(name);
    }

    /**
     * Each call returns a new HostKeyAlgorithm built through its no-argument constructor; failures
     * are wrapped in CodecException.
     */
    public HostKeyAlgorithm createCompression(String name) throws CodecException {
        Assert.isTrue(hasCompression(name), strings[21] + name);
        Class type = (Class) compressionClasses.get(name);
        try {
            return (HostKeyAlgorithm) type.newInstance();
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }

    public void setSelectedCompression(String selectedCompression) {
        Assert.isTrue(hasCompression(selectedCompression), strings[21] + selectedCompression);
        this.selectedCompression = selectedCompression;
    }

    public String getSelectedCompression() {
        return selectedCompression;
    }

    public NameList listCompressionNames() {
        Set set = compressionClasses.keySet();
        String[] result = (String[]) set.toArray(new String[set.size()]);
        moveToFront(selectedCompression, result);
        return new NameList(result);
    }

    /* Languages */
    private Set languages;  // String
    private String selectedLanguage;

    /**
     * The constructor adds no languages, so the selection stays null and listLanguages stays empty
     * until the first call here.
     */
    public void addLanguage(String language) {
        Assert.notNull(language);
        languages.add(language);
        if (selectedLanguage == null) {
            setSelectedLanguage(language);
        }
    }

    public void removeLanguage(String language) {
        Assert.notNull(language);
        languages.remove(language);
        if (language.equals(selectedLanguage)) {
            // HashSet order decides the fallback language.
            selectedLanguage = languages.isEmpty() ? null : (String) languages.toArray()[0];
        }
    }

    public boolean hasLanguage(String language) {
        Assert.notNull(language);
        return languages.contains(language);
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        Assert.isTrue(hasLanguage(selectedLanguage), strings[20] + selectedLanguage);
        this.selectedLanguage = selectedLanguage;
    }

    public NameList listLanguages() {
        String[] result = (String[]) languages.toArray(new String[languages.size()]);
        moveToFront(selectedLanguage, result);
        return new NameList(result);
    }

    /* Aliases */
    private Map aliases;  // String1 -> String2

    /**
     * The target name is not checked here; it is only checked at lookup time through hasAlias.
     */
    public void registerAlias(String newName, String serviceName) {
        Assert.notNull(newName);
        Assert.notNull(serviceName);
        aliases.put(newName, serviceName);
    }

    public void removeAlias(String newName) {
        Assert.notNull(newName);
        aliases.remove(newName);
    }

    public boolean hasAlias(String newName) {
        Assert.notNull(newName);
        String serviceName = (String) aliases.get(newName);
        // An alias counts only while its target is still a registered compression entry, so
        // removing that entry disables the alias without removing it.
        return serviceName != null && hasCompression(serviceName);
    }

    public HostKeyAlgorithm createByAlias(String newName) throws CodecException {
        Assert.isTrue(hasAlias(newName), strings[22] + newName);
        // Resolves one level only: the target is looked up in compressionClasses, never in aliases
        // again.
        return createCompression((String) aliases.get(newName));
    }

    /**
     * Each list call builds a fresh array, and both directions of a pair receive equal but
     * separate lists. The packet's random cookie comes from KexInitPacket's constructor.
     */
    protected KexInitPacket buildKexInit() {
        KexInitPacket kexInit = new KexInitPacket();
        kexInit.setKexAlgorithms(listKeyExchangeNames());
        kexInit.setServerHostKeyAlgorithms(listCompressionNames());
        kexInit.setClientServerEncryptionAlgorithms(listCipherNames());
        kexInit.setServerClientEncryptionAlgorithms(listCipherNames());
        kexInit.setClientServerMacAlgorithms(listMacNames());
        kexInit.setServerClientMacAlgorithms(listMacNames());
        // The key-class table supplies both compression lists, while listCompressionNames above
        // supplies the server host key list.
        kexInit.setClientServerCompressionAlgorithms(listKeyNames());
        kexInit.setServerClientCompressionAlgorithms(listKeyNames());
        kexInit.setClientServerLnguages(listLanguages());
        kexInit.setServerClientLanguages(listLanguages());
        return kexInit;
    }

    /**
     * Same fallback as the inline versions in the other remove methods: the first remaining key,
     * or null when the table is empty.
     */
    private void resetSelectedCipher() {
        Set set = cipherEntries.keySet();
        String[] keyNames = (String[]) set.toArray(new String[set.size()]);
        if (keyNames.length == 0) {
            selectedCipher = null;
        } else {
            selectedCipher = keyNames[0];
        }
    }

    /**
     * Moves a name to front of list.
     */
    private void moveToFront(String name, String[] names) {
        // Nothing to reorder when the list is empty or nothing is selected.
        if (names.length == 0 || name == null) {
            return;
        }

        // Swaps rather than shifts: the selected name takes slot 0 and the old first name moves
        // into the selected name's old slot. Example: [a, b, c] with c selected gives oldValue a,
        // then [c, b, c], then [c, b, a]. If the name was already first, no later slot matches and
        // the array is unchanged.
        String oldValue = names[0];
        names[0] = name;
        for (int i = 1; i < names.length; i++) {
            if (name.equals(names[i])) {
                names[i] = oldValue;
                break;
            }
        }
    }

    /**
     * Returns the registry name of the given registry.
     */
    static String nameOf(AlgorithmRegistry registry) {
        // Package-level static access to the private name, including null.
        return registry.registryName;
    }

    /**
     * Message prefixes and default names used throughout this class, indexed by slot and filled
     * once by the static block at the end of the class.
     */
    private static final String[] strings = new String[23];
    /**
     * Only a one-character input has its single character XORed with 0x56; longer inputs pass
     * through unchanged before decodeString.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5, in a five-step cycle
     * where slots 2 and 4 share a key. For example, index 7 gives 7 % 5 = 2, so key 0x56 applies.
     * The result is interned, so equal results share one instance.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, n = array.length; i < n; i++) {
            char decoded;
            char c = array[i];
            switch (i % 5) {
                case 0:
                    decoded = (char) (c ^ 0x52);
                    break;
                case 1:
                    decoded = (char) (c ^ 0x58);
                    break;
                case 2:
                    decoded = (char) (c ^ 0x56);
                    break;
                case 3:
                    decoded = (char) (c ^ 0x7a);
                    break;
                default:
                    decoded = (char) (c ^ 0x56);
                    break;
            }
            array[i] = decoded;
        }
        return new String(array).intern();
    }

    static {
        // Each slot is filled independently; the indexes used above must match these assignments.
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
    }

}
