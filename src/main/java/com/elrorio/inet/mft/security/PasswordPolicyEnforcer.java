package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.NonCompliantPasswordException;
import com.elrorio.inet.mft.PasswordPolicyCheck;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * The password policy of a domain: it checks new passwords against its rules.
 */
public class PasswordPolicyEnforcer extends AbstractService2 implements PasswordPolicyCheck.Handler {

    private final PasswordServiceDescriptor descriptor;

    public PasswordPolicyEnforcer(EventContext domain, PasswordServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        bindEvents();
    }

    /** Copies the policy into the descriptor. */
    public void writeTo(PasswordServiceDescriptor target) {
        target.setMinPasswordLength(descriptor.getMinPasswordLength());
        target.setMaxPasswordAge(descriptor.getMaxPasswordAge());
        target.setPasswordExpirationNotificationDays(descriptor.getPasswordExpirationNotificationDays());
        target.setEqualPasswordsHistoryLength(descriptor.getEqualPasswordsHistoryLength());
        target.setUppercaseRequired(descriptor.isUppercaseRequired());
        target.setLowercaseRequired(descriptor.isLowercaseRequired());
        target.setNumericRequired(descriptor.isNumericRequired());
        target.setNonAlphaNumericRequired(descriptor.isNonAlphaNumericRequired());
        target.setNonCompliantPasswordLoginDenied(descriptor.isNonCompliantPasswordLoginDenied());
    }

    public void handle(PasswordPolicyCheck check) {
        char[] password = check.getPassword();
        try {
            descriptor.assertLengthValid(password);
            if (descriptor.isUppercaseRequired()) {
                descriptor.assertUppercaseIncluded(password);
            }
            if (descriptor.isLowercaseRequired()) {
                descriptor.assertLowercaseIncluded(password);
            }
            if (descriptor.isNumericRequired()) {
                descriptor.assertNumericIncluded(password);
            }
            if (descriptor.isNonAlphaNumericRequired()) {
                descriptor.assertNonAlphaNumericIncluded(password);
            }
        } catch (PasswordServiceDescriptor.BadPasswordException e) {
            check.setError(new NonCompliantPasswordException(descriptor.getMinPasswordLength(),
                    descriptor.isUppercaseRequired(), descriptor.isLowercaseRequired(),
                    descriptor.isNumericRequired(), descriptor.isNonAlphaNumericRequired()));
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(PasswordPolicyCheck.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(PasswordPolicyCheck.class, this);
        super.unbindEvents();
    }
}
