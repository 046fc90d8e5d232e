package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceLookupResult;
import com.elrorio.util.functor.UnaryFunction;

class PhoneAuthenticationPanel$SubviewName extends UnaryFunction<ServiceLookupResult, String> {

    @Override
    public String evaluate(ServiceLookupResult subview) {
        return subview.getName();
    }
}
