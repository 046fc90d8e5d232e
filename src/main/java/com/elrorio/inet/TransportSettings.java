package com.elrorio.inet;

/**
 * The fixed settings of an SSH server's transport: the messages that may pass while a key exchange
 * runs (all others wait for its end), and the JCE provider of its signatures (none: the default).
 */
public final class TransportSettings {
    private final Class[] acceptedClasses;
    private final String provider;

    public TransportSettings(Class[] acceptedClasses, String provider) {
        this.acceptedClasses = acceptedClasses;
        this.provider = provider;
    }

    public static TransportSettings defaults() {
        return new TransportSettings(new Class[] {
            MultiKeyCommand.class, FlagCommand.class, DhInitMessage.class, DhReplyMessage.class,
            IndexedDataMessage.class, ByteArrayEvent.class, ByteArrayPacket.class, LongIdEventB.class},
            "");
    }

    public Class[] getAcceptedClasses() {
        return acceptedClasses;
    }

    public String getProvider() {
        return provider;
    }
}
