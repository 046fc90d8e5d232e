/*
 * Reads command-line name/value pairs, maps alternate names to canonical keys through the alias
 * table, and records each pair both as a ScriptRunner variable and in the properties table. A
 * config file is then parsed: its bytes go to ConfigReader, the recorded properties configure the
 * ScriptRunner, and the parsed tree is walked with that runner as the visitor. The aliases table
 * must be filled before arguments are read, and applyProperties runs before the walk. The logger
 * is shared by every step and closed when the command-line run ends.
 */
package com.elrorio.config;

import com.elrorio.ArgumentParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigTool {
    /**
     * Maps each alternate argument name to its canonical key; filled once by initAliases and read
     * only while the constructor walks the arguments.
     */
    private Hashtable aliases = new Hashtable();
    /**
     * Canonical key to value, taken from the command line; read for the config file path and by
     * applyProperties.
     */
    private Hashtable properties = new Hashtable();
    /**
     * Receives every argument as a variable and the settings from applyProperties, and is the
     * visitor passed to each parsed node; closed at the end of a command-line run.
     */
    private ScriptRunner logger = new ScriptRunner();
    private byte data[] = null;
    /**
     * Built once at class initialisation by decodeStrings(encodeChars(...)); every use refers to
     * an entry by index, so reordering the entries changes which text each use gets.
     */
    private static final String strings[] = {
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars(""))
    };

    public
    ConfigTool ()
    {
           // The public constructor only fills the alias table; callers then use printTo, load or
           // parse to do the work.
           initAliases();
    }

    private
    ConfigTool (String args[])
           throws com.elrorio.TaskException
    {
           // Chaining to the public constructor fills the aliases before any argument name is
           // looked up.
           this();
           boolean _trace = ParseNode.debug;
           // Hashtable enumeration order is unspecified, so if two argument names resolve to the
           // same canonical key, whichever is enumerated last decides the stored value.
           Hashtable nameValues = new ArgumentParser(args).parse();
           for (Enumeration e = nameValues.keys(); e.hasMoreElements();) {
               String name = (String)e.nextElement();
               String value = ScriptRunner.stripQuotes((String)nameValues.get(name));
               if (name.startsWith("")) {
                   // A name with no alias loses its first character, so an unaliased name such as
                   // "Xport" is stored as "port".
                   if (aliases.get(name) == null) {
                       name = name.substring(1);
                   }
                   else {
                       // An aliased name is replaced by its canonical key exactly as stored in the
                       // table.
                       name = (String)aliases.get(name);
                       if (_trace) name = name.substring(1);
                   }
                   logger.putVariable(name, value);
                   properties.put(name, value);
                   // When ParseNode.debug is set, only the first argument is processed.
                   if (_trace) break;
               }
               else {
                   // A name failing the prefix test aborts construction; main prints the exception
                   // message.
                   throw new com.elrorio.TaskException(name);
               }
           }
           // The config file path is read under the canonical key strings[21], which initAliases
           // also reaches from strings[24].
           String s_cfgFile = (String)properties.get(strings[21]);
           if (s_cfgFile == null) {
               // Without a path nothing is parsed; the message is printed and the logger closed.
               logger.printLine(strings[33]);
               if (!(_trace)) {
               logger.close();
               return;
               }
           }
           File f = new File(s_cfgFile);
           // The absolute path is printed so that a relative path, resolved against the working
           // directory, can be checked.
           if (!f.exists()) {
               logger.printLine(strings[32] + f.getAbsolutePath()
                       + strings[34]);
               if (!(_trace)) {
               logger.close();
               return;
               }
           }
           try {
               // Bytes are read before parse is entered, so a read failure reaches the IOException
               // branch, while failures inside parse arrive wrapped as ConfigException.
               parse(_readBytes(new File(s_cfgFile)));
           }
           catch (ConfigException e) {
               logger.printLine(e.getMessage());
           }
           catch (IOException e) {
               logger.printLine(e.getMessage());
           }
           catch (Exception e) {
               logger.printLine(e.getMessage());
           }
           catch (Throwable t) {
               logger.printLine(t.getMessage());
           }
           // Reached after success and after any caught failure, so the logger is closed on both
           // paths.
           logger.close();
    }

    public void
    load (File f)
           throws ConfigException
    {
           try {
               // A read failure is rethrown as ConfigException with the IOException as cause, so
               // callers handle a single exception type.
               parse(_readBytes(f));
           }
           catch (IOException e) {
               throw new ConfigException(e.getMessage(), e);
           }
    }

    public void
    parse (byte data[])
           throws ConfigException
    {
           try {
               // Stages run in order: read bytes into a tree, configure the logger from the
               // properties, then visit the tree; a null array fails in the ByteArrayInputStream
               // constructor and is wrapped below.
               ByteArrayInputStream is = new ByteArrayInputStream(data);
               ConfigReader r = new ConfigReader(is);
               ParseNode rootNode = r.read();
               // Runs before the walk so every visitor callback sees the configured logger; a bad
               // number in it ends up as ConfigException.
               applyProperties();
               walk(rootNode, logger);
           }
           catch (Exception e) {
               // The stack trace goes to standard error first; an exception that is already a
               // ConfigException is wrapped again.
               e.printStackTrace();
               throw new ConfigException(e.getMessage(), e);
           }
    }

    private byte[]
    _readBytes (File path)
           throws IOException
    {
           boolean _trace = ParseNode.debug;
           // Reads one byte at a time into memory and returns the whole file as a single array.
           FileInputStream fis = new FileInputStream(path);
           ByteArrayOutputStream bos = new ByteArrayOutputStream();
           int c;
           while ((c = fis.read()) != -1) {
               bos.write(c);
               // When ParseNode.debug is set, only the first byte is kept.
               if (_trace) break;
           }
           return bos.toByteArray();
    }

    public void
    printTo (PrintStream out)
    {
           // Call before load or parse so that output from the walk goes to the given stream.
           logger.setOutput(out);
    }

    private void
    walk (ParseNode n, NodeVisitor v)
           throws ConfigException
    {
           boolean _trace = ParseNode.debug;
           // Pre-order: a node is visited with a null argument before its children, which are
           // walked depth-first in array order.
           n.accept(v, null);
           ConfigSection[] cs = n.children;
           if (cs != null) {
               for (int i = 0; i < cs.length; i++) {
                   // Each child must be a ParseNode; any other ConfigSection raises
                   // ClassCastException, which parse wraps.
                   walk((ParseNode)cs[i], v);
                   if (_trace) break;
               }
           }
    }

    private void
    applyProperties ()
           throws ConfigException
    {
           // Each setting is optional; an absent key leaves the logger's existing value.
           if (properties.get(strings[16]) != null) {
               logger.setHost((String)properties.get(strings[16]));
           }
           if (properties.get(strings[30]) != null) {
               logger.setUser((String)properties.get(strings[30]));
           }
           if (properties.get(strings[28]) != null) {
               logger.setPassword((String)properties.get(strings[28]));
           }
           if (properties.get(strings[31]) != null) {
               // Boolean.valueOf yields true only for "true" in any case, so "yes" or "1" turn the
               // setting off.
               logger.setRestricted(Boolean.valueOf((String)properties.get(strings[31])).booleanValue());
           }
           if (properties.get(strings[18]) != null) {
               logger.setVerbose(Boolean.valueOf((String)properties.get(strings[18])).booleanValue());
           }
           if (properties.get(strings[25]) != null) {
               logger.setKeyFile((String)properties.get(strings[25]));
           }
           if (properties.get(strings[27]) != null) {
               // Integer.parseInt turns "30" into 30; "30s" throws NumberFormatException, which
               // parse reports as ConfigException.
               logger.setTimeoutSeconds(Integer.parseInt((String)properties.get(strings[27])));
           }
           if (properties.get(strings[22]) != null) {
               logger.setPort(Integer.parseInt((String)properties.get(strings[22])));
           }
    }

    private void
    initAliases ()
    {
           // Nine pairs: the targets are the config path key and the eight keys applyProperties
           // reads.
           aliases.put(strings[24], strings[21]);
           aliases.put(strings[23], strings[16]);
           aliases.put(strings[17], strings[22]);
           aliases.put(strings[26], strings[30]);
           aliases.put(strings[20], strings[28]);
           aliases.put(strings[19], strings[31]);
           aliases.put(strings[14], strings[25]);
           aliases.put(strings[29], strings[18]);
           aliases.put(strings[15], strings[27]);
    }

    public static void
    main (String args[])
    {
           boolean _trace = ParseNode.debug;
           // With no arguments only the usage text is printed, unless ParseNode.debug is set.
           if (args.length < 1) {
               printUsage();
               if (!(_trace)) return;
           }
           try {
               // The constructor does all the work; the instance is not kept.
               new ConfigTool(args);
           }
           catch (com.elrorio.TaskException e) {
               System.out.println(e.getMessage());
           }
    }

    private static void
    printUsage ()
    {
           // Usage lines are printed in this fixed index order, with blank lines between groups.
           System.out.println(strings[10]);
           System.out.println("");
           System.out.println(strings[9]);
           System.out.println(strings[11]);
           System.out.println(strings[1]);
           System.out.println("");
           System.out.println(strings[8]);
           System.out.println("");
           System.out.println(strings[6]);
           System.out.println("");
           System.out.println(strings[7]);
           System.out.println("");
           System.out.println(strings[2]);
           System.out.println("");
           System.out.println(strings[12]);
           System.out.println("");
           System.out.println(strings[13]);
           System.out.println("");
           System.out.println(strings[5]);
           System.out.println("");
           System.out.println(strings[0]);
           System.out.println("");
           System.out.println(strings[3]);
           System.out.println(strings[4]);
           System.out.println("");
    }

    private static char[]
    encodeChars (String s)
    {
    // Only a single-character input is XORed here, with 58; longer input passes through unchanged.
    char[] x = s.toCharArray();
    if (x.length == 1) {
            int t = 58;
            x[0] ^=t;
    }
    return x;
    }

    private static String
    decodeStrings (char[] x)
    {
    int N = x.length;
    // Each character is XORed with one of five keys chosen by its position modulo 5; position 7
    // gives 7 % 5 = 2, so key 114. The result is interned.
    for (int i=0;N>i;i++) {
           int w;
           switch(i % 5) {
               case 0:
                   w = 10;
                   break;
               case 1:
                   w = 78;
                   break;
               case 2:
                   w = 114;
                   break;
               case 3:
                   w = 72;
                   break;
               default:
                   w = 58;
           }
           x[i] = (char)(x[i] ^ w);
    }
    return (new String(x)).intern();
    }
}
