/*
 * Workflow action that runs an external program and judges its exit code. execute builds the
 * command from program and the tokenized arguments, and starts it through ProcessBuilder. Standard
 * output and standard error are copied to files when those paths are set. After the process exits,
 * its code is matched against successReturnValue as a regular expression. A match sets
 * resultMessage; a mismatch throws an exception carrying the code.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.JDKRegexFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.mortbay.util.QuotedStringTokenizer;

public class RunProcessAction extends AbstractAction {
    private static final String DESCRIPTION = unscramble(scramble(""));

    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Only the first and third entries pass true as second argument, and the second entry gives no
     * field type.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false),
            new PropertyDescriptor(unscramble(scramble("")), true, new StringField("")),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String program;
    private String arguments;
    /**
     * Held as text and compiled as a pattern on each check; it is checked with
     * Assert.isValidString when set.
     */
    private String successReturnValue;
    /**
     * A file path, not a stream; when it is blank, standard error is not copied to any file.
     */
    private String errorStream;
    /**
     * Despite the name, this path receives the process's standard output, because
     * Process.getInputStream reads what the child writes.
     */
    private String inputStream;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setProgram(String program) {
        Assert.notNull(program);
        this.program = program;
    }

    public String getProgram() {
        return program;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getArguments() {
        return arguments;
    }

    public String getSuccessReturnValue() {
        return successReturnValue;
    }

    public void setSuccessReturnValue(String successReturnValue) {
        Assert.isValidString(successReturnValue);
        this.successReturnValue = successReturnValue;
    }

    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }

    public String getErrorStream() {
        return errorStream;
    }

    public void setInputStream(String inputStream) {
        this.inputStream = inputStream;
    }

    public String getInputStream() {
        return inputStream;
    }

    @Override
    public void execute() throws Exception {
        int returnValue = runAndWait(getCommand());
        if (!isSuccessReturnValue(returnValue)) {
            // The exit code is placed in the exception message so the caller sees which value
            // failed the pattern.
            throw new Exception(strings[0] + program + strings[3] + returnValue + "");
        }
        resultMessage = strings[2] + program + strings[1];
    }

    private int runAndWait(List<String> command) throws Exception {
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        // A null directory makes the child run in the JVM's current working directory.
        processBuilder.directory(null);

        // start throws IOException when the program cannot be launched, and that exception
        // propagates out of execute.
        Process process = processBuilder.start();
        attachOutputStream(process);
        attachErrorStream(process);
        // waitFor blocks until the child exits and returns its exit code for isSuccessReturnValue.
        return process.waitFor();
    }

    // The success return value is a regular expression matched against the exit code.
    private boolean isSuccessReturnValue(int returnValue) throws CreationException {
        // The code is turned into text first, so exit 3 is matched as "3"; an invalid pattern can
        // surface as CreationException.
        return new JDKRegexFactory().create(successReturnValue).matches("" + returnValue);
    }

    /**
     * program is always the first element, and null arguments leave the command as just the
     * program. Arguments are split on spaces with quoted text kept together, so -v "a b" adds -v
     * and the quoted part as two more elements.
     */
    private List<String> getCommand() {
        List<String> command = new ArrayList<String>();
        command.add(program);
        if (arguments != null) {
            StringTokenizer tokenizer = new QuotedStringTokenizer(arguments, " ", false, true);
            while (tokenizer.hasMoreTokens()) {
                command.add(tokenizer.nextToken());
            }
        }
        return command;
    }

    private void attachOutputStream(Process process) throws IOException {
        // FileOutputStream truncates an existing file, so each run replaces the previous output
        // there.
        if (!StringTools.isValidString(inputStream)) {
            return;
        }
        new StreamCopier(process.getInputStream(), new FileOutputStream(new File(inputStream))).start();
    }

    private void attachErrorStream(Process process) throws IOException {
        if (!StringTools.isValidString(errorStream)) {
            return;
        }
        new StreamCopier(process.getErrorStream(), new FileOutputStream(new File(errorStream))).start();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] scramble(String string) {
        char[] originalChars = string.toCharArray();
        if (originalChars.length == 1) {
            // Only single-char inputs change here, by XOR with 0x3f.
            originalChars[0] ^= 0x3f;
        }
        return originalChars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String unscramble(char[] originalChars) {
        for (int i = 0, originalCharsLength = originalChars.length; i < originalCharsLength; i++) {
            char saveChar = originalChars[i];
            int scrambleValue;
            // i % 5 picks the key: i = 2 or 7 gives 81.
            switch (i % 5) {
                case 1:
                    scrambleValue = 101;
                    break;
                case 2:
                    scrambleValue = 81;
                    break;
                case 3:
                    scrambleValue = 23;
                    break;
                case 4:
                    scrambleValue = 63;
                    break;
                default:
                    scrambleValue = 54;
            }
            originalChars[i] = (char) (saveChar ^ scrambleValue);
        }
        return new String(originalChars).intern();
    }

}
