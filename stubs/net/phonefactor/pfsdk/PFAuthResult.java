// Stand-in for the PhoneFactor SDK's PFAuthResult (see PFAuth): the answer of a phone sign-in,
// always "not authenticated" since no phone service is reached.
package net.phonefactor.pfsdk;

public class PFAuthResult {
    public boolean getAuthenticated() {
        return false;
    }

    public int getCallStatus() {
        return 0;
    }

    public String getCallStatusString() {
        return "no phone service";
    }

    public String getMessageError() {
        return "no phone service";
    }
}
