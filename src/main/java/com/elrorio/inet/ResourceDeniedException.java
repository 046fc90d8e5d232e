package com.elrorio.inet;

/**
 * Refuses a new password that the domain's password policy doesn't admit: it names the minimum
 * length and the kinds of characters the policy requires.
 */
public class ResourceDeniedException extends Exception {
    private final String name;
    private final boolean restricted;
    private final boolean limited;
    private final boolean blocked;
    private final boolean specialRequired;

    /**
     * @param name            the minimum length, or null
     * @param restricted      whether an upper case letter is required
     * @param limited         whether a lower case letter is required
     * @param blocked         whether a digit is required
     * @param specialRequired whether a special character is required
     */
    public ResourceDeniedException(String name, boolean restricted, boolean limited, boolean blocked,
                                   boolean specialRequired) {
        super(name);
        this.name = name;
        this.restricted = restricted;
        this.limited = limited;
        this.blocked = blocked;
        this.specialRequired = specialRequired;
    }

    public String getName() {
        return name;
    }

    public boolean hasDetails() {
        return restricted || limited || blocked || specialRequired;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isSpecialRequired() {
        return specialRequired;
    }
}
