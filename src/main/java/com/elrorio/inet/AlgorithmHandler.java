package com.elrorio.inet;

public class AlgorithmHandler implements ProtocolListener {
    private String[] compressions;
    private String[] macs;
    private String[] ciphers;
    private String[] kexes;

    public AuthenticationHandler getService(String text) {
        return null;
    }

    public void setService(String text, ServiceHandler serviceHandler) {
    }

    public void setKexes(String[] strings) {
        this.kexes = strings;
    }

    public void setCiphers(String[] strings) {
        this.ciphers = strings;
    }

    public void setMacs(String[] strings) {
        this.macs = strings;
    }

    public void setCompressions(String[] strings) {
        this.compressions = strings;
    }

    public void bind(Class classValue, Object value) {
    }

    public void addHostKey(String text, HostKey hostKey) {
    }

    public void addAlgorithm(String text, Object value) {
    }
}
