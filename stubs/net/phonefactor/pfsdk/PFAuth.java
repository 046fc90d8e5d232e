// Stand-in for the PhoneFactor SDK's PFAuth (a phone call sign-in service), which no registry
// serves. Only the members the phone sign-in service calls; it reaches no phone service, so
// every sign-in answers "not authenticated".
package net.phonefactor.pfsdk;

public class PFAuth {
    private String licenseDirectory;
    private boolean allowInternationalCalls;

    public void initialize(String licenseDirectory, String password) {
        this.licenseDirectory = licenseDirectory;
    }

    public void setAllowInternationalCalls(boolean allowInternationalCalls) {
        this.allowInternationalCalls = allowInternationalCalls;
    }

    public PFAuthResult authenticate(String username, String countryCode, String phoneNumber,
                                     String extension, String pin) {
        return new PFAuthResult();
    }

    @Override
    public String toString() {
        return "PFAuth{" + licenseDirectory + ", international=" + allowInternationalCalls + '}';
    }
}
