/*
 * Answers a set of prompts by matching each prompt's text against an ordered list of regex and
 * answer pairs. add appends a RegexFilter, and findAnswer returns the description of the first
 * filter that matches, so earlier entries win when patterns overlap. handleRequest builds the
 * answers in prompt order and fails the whole request with ConnectFailedException as soon as one
 * prompt has no match.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromptAnswers
    extends AbstractRequestHandler {
    private final List entries;

    private static final String string = decryptString(toXorChars(""));

    public PromptAnswers() {
        super();
        this.entries = new ArrayList();
    }

    /**
     * The copy gets its own list holding the same filter objects, so later add, remove or clear
     * calls on one instance do not change the other.
     */
    public PromptAnswers(PromptAnswers original) {
        super(original);
        this.entries = new ArrayList(original.entries);
    }

    public void add(String regex, String answer) {
        entries.add(new RegexFilter(regex, answer));
    }

    public void remove(String regex) {
        // Removes the first entry equal to a filter built from the regex and an empty answer, so
        // whether anything is removed depends on how RegexFilter defines equality.
        entries.remove(new RegexFilter(regex, ""));
    }

    public void clear() {
        entries.clear();
    }

    @Override
    public Object clone() {
        return new PromptAnswers(this);
    }

    protected PromptResponse handleRequest(PromptSet request) throws IOException {
        FlaggedText[] prompts = request.getPrompts();
        List answers = new ArrayList();
        // An empty prompt array yields a response with an empty answer array.
        for (int i = 0; i < prompts.length; i++) {
            String prompt = prompts[i].getText();
            String answer = findAnswer(prompt);
            // The exception message is the fixed string prefix followed by the unmatched prompt
            // text.
            if (answer == null)
                throw new ConnectFailedException(string + prompt);
            answers.add(answer);
        }
        return new PromptAnswersResponse((String[]) answers.toArray(new String[
            answers.size()]));
    }

    private String findAnswer(String prompt) {

        int c = entries.size();
        for (int i = 0; i < c; i++) {
            RegexFilter filter = (RegexFilter) entries.get(i);
            if (filter.matches(prompt))
                return filter.getDescription();
        }
        return null;
    }

	/**
	 * Only a one-character input is changed, XORed with 0x44.
	 */
	private static char[] toXorChars(final String str) {
		char[] chars = str.toCharArray();
		if (chars.length != 1) return chars;
		chars[0] = (char) (chars[0] ^ 0x44);
		return chars;
	}

	/**
	 * XORs each char in place with a mask chosen by index mod 5, then returns the interned string.
	 */
	private static String decryptString(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 0x3E;
					break;
				case 1:
					mask = 0x4F;
					break;
				case 2:
					mask = 0x3C;
					break;
				case 3:
					mask = 0x76;
					break;
				default:
					mask = 0x44;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
