/*
 * Collects the task's attribute values as flag and value pairs and runs ConfigTool.main with them.
 * Ant sets the attributes through the setters before execute; source is required and must name an
 * existing file. ConfigTool.main prints its own argument errors, and other exceptions resurface as
 * RuntimeException with the message only.
 */
package com.elrorio.config;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

/**
 * Ant task that turns its attributes into command-line arguments and runs
 * {@link ConfigTool} with them.
 */
public class ToolAntTask extends Task {

    /**
     * Required path; execute fails without it or when the file is absent.
     */
    private String source;
    private String alias;
    private String password;
    private String output;
    private boolean verbose;
    private String exclude;
    private String include;
    /**
     * Defaults to true and is exposed through isEnabled and setEnabled.
     */
    private boolean enabled = true;
    private static final String strings[] = {
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars(""))
    };

    /**
     * Run the ANT task
     */
    public void execute() {
           boolean _trace = ParseNode.debug;
           Vector args = new Vector();
           if (source != null) {
               File f = new File(source);
               // Checked here so a missing file fails the build before ConfigTool runs.
               if (!f.exists()) {
                   throw new RuntimeException(strings[3]+source+strings[2]);
               }
               // Each option is added as a flag entry followed by its value, the pair form
               // ArgumentParser reads.
               args.add(strings[9]);
               args.add(source);
               if (!(_trace)) {
               if (alias != null) {
                   args.add(strings[4]);
                   args.add(alias);
               }
               if (password != null) {
                   args.add(strings[6]);
                   args.add(password);
               }
               if (output != null) {
                   args.add(strings[1]);
                   args.add(output);
               }
               // Verbose adds a fixed flag and value pair instead of a user value.
               if (verbose) {
                   args.add(strings[10]);
                   args.add(strings[7]);
               }
               if (exclude != null) {
                   args.add(strings[5]);
                   args.add(exclude);
               }
               if (include != null) {
                   args.add(strings[8]);
                   args.add(include);
               }
               // Copies the vector into the String[] that main expects, keeping the order in which
               // options were added.
               String _args[] = new String[args.size()];
               for (int _i = 0; _i < _args.length; _i++) {
                   _args[_i] = (String)args.get(_i);
                       if (_trace) break;
               }
               try {
                   // A TaskException is caught and printed inside main; other exceptions are
                   // rethrown here without their cause.
                   ConfigTool.main(_args);
               }
               catch (Exception _e) {
                   throw new RuntimeException(_e.getMessage());
               }
               return;
               }
           }
           // Reached when source is null, or when ParseNode.debug skips the option block.
           throw new RuntimeException(strings[11]);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAlias() {
        return alias;
    }

    public String getExclude() {
        return exclude;
    }

    public String getInclude() {
        return include;
    }

    public String getOutput() {
        return output;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public String getPassword() {
        return password;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setExclude(String exclude) {
        this.exclude = exclude;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setVerbose(boolean b) {
        verbose = b;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static void main(String[] args) {
        // Runs the task directly with the fixed source strings[0], outside Ant.
        ToolAntTask t = new ToolAntTask();
        t.setSource(strings[0]);
        t.execute();
    }

    private static char[]
    encodeChars (String s)
    {
    // Only a single-character input is XORed, with 25.
    char[] x = s.toCharArray();
    if (x.length == 1) {
            int t = 25;
            x[0] ^=t;
    }
    return x;
    }

    private static String
    decodeStrings (char[] x)
    {
    int N = x.length;
    // XORs each character with a key chosen by its position modulo 5 and interns the result.
    for (int i=0;N>i;i++) {
           int w;
           switch(i % 5) {
               case 0:
                   w = 110;
                   break;
               case 1:
                   w = 96;
                   break;
               case 2:
                   w = 94;
                   break;
               case 3:
                   w = 61;
                   break;
               default:
                   w = 25;
           }
           x[i] = (char)(x[i] ^ w);
    }
    return (new String(x)).intern();
    }
}
