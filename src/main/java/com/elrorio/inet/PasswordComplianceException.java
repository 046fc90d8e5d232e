package com.elrorio.inet;

public class PasswordComplianceException extends Exception {
    public PasswordComplianceException() {
    }

    public PasswordComplianceException(String message) {
        super(message);
    }

    public PasswordComplianceException(Throwable cause) {
        super(cause);
    }

    public PasswordComplianceException(String message, Throwable cause) {
        super(message, cause);
    }
    private boolean characterRequirements;
    private boolean minimumLength;

    public boolean getMinimumLength() {
        return minimumLength;
    }

    public boolean hasCharacterRequirements() {
        return characterRequirements;
    }

    public boolean requiresUpperCase() {
        return false;
    }

    public boolean requiresLowerCase() {
        return false;
    }

    public boolean requiresDigit() {
        return false;
    }

    public boolean requiresSpecialCharacter() {
        return false;
    }
}
