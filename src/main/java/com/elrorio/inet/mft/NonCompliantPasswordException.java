package com.elrorio.inet.mft;

/**
 * Thrown where a new password is too short or lacks characters of a kind the policy requires;
 * it tells the policy's requirements.
 */
public class NonCompliantPasswordException extends PasswordValidationException {

    private final Integer minimumLength;
    private final boolean upperCase;
    private final boolean lowerCase;
    private final boolean digit;
    private final boolean specialCharacter;

    public NonCompliantPasswordException(Integer minimumLength, boolean upperCase, boolean lowerCase,
                                         boolean digit, boolean specialCharacter) {
        super(String.valueOf(minimumLength));
        this.minimumLength = minimumLength;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.digit = digit;
        this.specialCharacter = specialCharacter;
    }

    /** @return the minimum length, or null where the policy has none */
    public Integer getMinimumLength() {
        return minimumLength;
    }

    public boolean hasCharacterRequirements() {
        return upperCase || lowerCase || digit || specialCharacter;
    }

    public boolean requiresUpperCase() {
        return upperCase;
    }

    public boolean requiresLowerCase() {
        return lowerCase;
    }

    public boolean requiresDigit() {
        return digit;
    }

    public boolean requiresSpecialCharacter() {
        return specialCharacter;
    }
}
