/*
 * A mutable integer range made of a lower bound, an upper bound and a step. Only setUpperBound
 * checks anything: it asserts that the current lower bound is not above the new upper bound. The
 * check reads whatever lowerBound holds at the time of the call, so the lower bound must be set
 * first. The three-argument constructor keeps that order.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class LinkExpiresRange
{
    private int lowerBound;
    private int upperBound;
    private int step;

    /**
     * All three fields stay 0. A later setUpperBound with a negative value therefore fails unless
     * setLowerBound lowers the bound first.
     */
    public LinkExpiresRange()  {
    }

    public LinkExpiresRange(int lowerBound, int upperBound, int step) {
        setLowerBound(lowerBound);
        setUpperBound(upperBound);
        setStep(step);
    }

    public int getLowerBound() {
        return lowerBound;
    }

    /**
     * This is not checked against upperBound, so raising the lower bound above the current upper
     * bound is accepted.
     */
    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) {
        // Equal bounds pass. For example, with lowerBound 10, an upper bound of 10 is stored but 5
        // fails the assertion.
        Assert.isTrue(lowerBound <= upperBound, boundsMessage);
        this.upperBound = upperBound;
    }

    public int getStep() {
        return step;
    }

    /**
     * Any value is stored, including zero or a negative step.
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Assertion text for setUpperBound, decoded once when the class loads.
     */
    private static final String boundsMessage = decode(xorChars(""));

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 7; break;
                case 1: key = 65; break;
                case 2: key = 38; break;
                case 3: key = 105; break;
                default: key = 45; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
