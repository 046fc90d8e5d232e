/*
 * Builds a server protocol stack for one configured service from a session domain, a
 * configuration, a service descriptor and four maps of named algorithm factories. createContext
 * binds a version 2.0 ProtocolHandler and the per-connection listeners to the given context, then
 * attaches an AlgorithmHandler. That handler gets a host key, algorithm lists filtered from the
 * configuration against the maps, and an authenticator that wraps an authentication chain, a
 * router and a connection pipeline. applyAuthenticationType works the other way: it reads the
 * authenticator back out of a built ProtocolHandler and writes its kind into the descriptor. Host,
 * port and key alias are stored only in the descriptor, so their setters change that shared
 * object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AlgorithmHandler;
import com.elrorio.inet.KeyExchangeHandler;
import com.elrorio.inet.BaseHandler;
import com.elrorio.inet.AuthenticationMethodChain;
import com.elrorio.inet.SessionAuthHandler;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ConnectionHandler;
import com.elrorio.inet.ConnectionLogger;
import com.elrorio.inet.ConnectionMonitor;
import com.elrorio.inet.SessionHandler4;
import com.elrorio.inet.ExecRoute;
import com.elrorio.inet.HostKey;
import com.elrorio.inet.HandlerRouter;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.ProtocolVersion;
import com.elrorio.inet.RouteRequest;
import com.elrorio.inet.ProtocolHandler;
import com.elrorio.inet.MessageListener;
import com.elrorio.inet.ShellRoute;
import com.elrorio.inet.SessionHandler3;
import com.elrorio.inet.TransportSettings;
import com.elrorio.inet.SubsystemRoute;
import com.elrorio.inet.mft.common.KeyMaterialLoader;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.AccessControlListener;
import com.elrorio.inet.mft.transport.AuditListener;
import com.elrorio.inet.mft.transport.CommandListener;
import com.elrorio.inet.mft.transport.ConnectionAcceptListener;
import com.elrorio.inet.mft.transport.ConnectionCountListener;
import com.elrorio.inet.mft.transport.IpAccessListener;
import com.elrorio.inet.mft.transport.ServerFactory;
import com.elrorio.inet.mft.transport.ServerSettings;
import com.elrorio.inet.mft.transport.SessionTrackingListener;
import com.elrorio.inet.mft.transport.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SftpSessionFactory implements ServerFactory, ServerSettings {
    /**
     * Passed to every listener, the pipeline and the key loader; null only for instances from
     * createBlank.
     */
    private final com.elrorio.inet.mft.common.Domain session;
    private final SftpConfiguration configuration;
    private final SftpServiceDescriptor descriptor;
    /**
     * Raw map from algorithm name to KexAlgorithm factory; values are cast on lookup, so a value
     * of another type throws ClassCastException in addKexes.
     */
    private final Map kexAlgorithms;
    private final Map cipherAlgorithms;
    private final Map macAlgorithms;
    private final Map compressionAlgorithms;
    /**
     * Twelve strings decoded at class load. Indices 4, 5, 1 and 0 name the four authentication
     * types, used both when the authenticator is built and when it is read back. Index 2 is the
     * service key under which the authenticator is stored and looked up, and index 11 labels the
     * logger and the monitor.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };

    /**
     * Rejects any null argument before construction, so every instance created here has what
     * createContext needs. The maps are stored by reference, not copied.
     */
    public static SftpSessionFactory create(com.elrorio.inet.mft.common.Domain session, SftpConfiguration configuration, SftpServiceDescriptor descriptor, Map kexAlgorithms, Map cipherAlgorithms, Map macAlgorithms, Map compressionAlgorithms) {
        Assert.notNull(session);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        Assert.notNull(kexAlgorithms);
        Assert.notNull(cipherAlgorithms);
        Assert.notNull(macAlgorithms);
        Assert.notNull(compressionAlgorithms);
        return new SftpSessionFactory(session, configuration, descriptor, kexAlgorithms, cipherAlgorithms, macAlgorithms, compressionAlgorithms);
    }

    /**
     * Creates a descriptor-only instance: session, configuration and the maps are null, so only
     * the descriptor accessors and applyAuthenticationType work; createContext and the buffer-size
     * getters would throw NullPointerException.
     */
    public static SftpSessionFactory createBlank() {
        return new SftpSessionFactory(null, null, new SftpServiceDescriptor(), null, null, null, null);
    }

    private SftpSessionFactory(com.elrorio.inet.mft.common.Domain session, SftpConfiguration configuration, SftpServiceDescriptor descriptor, Map kexAlgorithms, Map cipherAlgorithms, Map macAlgorithms, Map compressionAlgorithms) {
        this.session = session;
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.kexAlgorithms = kexAlgorithms;
        this.cipherAlgorithms = cipherAlgorithms;
        this.macAlgorithms = macAlgorithms;
        this.compressionAlgorithms = compressionAlgorithms;
    }

    public SftpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public void setHost(String host) {
        descriptor.setHost(host);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(int port) {
        descriptor.setPort(port);
    }

    public String getKeyAlias() {
        return descriptor.getKeyAlias();
    }

    public void setKeyAlias(String keyAlias) {
        descriptor.setKeyAlias(keyAlias);
    }

    /**
     * Timeout, startup banner and software version come from the configuration. The protocol
     * handler is bound first, then the listeners that each share the session. The transport is
     * bound under SessionEvent, which is where applyAuthenticationType later looks for it.
     */
    public ProtocolHandler createContext(EventContext context) {
        ProtocolHandler boundProtocolHandler = new ProtocolHandler(configuration.getConnectionTimeout(), configuration.getStartupBanner(), new ProtocolVersion(2, 0, configuration.getSoftwareVersion(), null));
        context.bind(BindEvent.class, boundProtocolHandler);
        context.bind(BindEvent.class, new ConnectionAcceptListener(session));
        context.bind(BindEvent.class, new IpAccessListener(session));
        context.bind(BindEvent.class, new AccessControlListener(session));
        context.bind(BindEvent.class, new SessionTrackingListener(session));
        context.bind(BindEvent.class, new ConnectionCountListener(session));
        context.bind(BindEvent.class, new AuditListener(session));
        context.bind(BindEvent.class, new PasswordChangeHandler(session));

        AlgorithmHandler transport = buildTransportHandler();
        boundProtocolHandler.bind(SessionEvent.class, transport);

        return boundProtocolHandler;
    }

    /**
     * Only the first AlgorithmHandler among the SessionEvent handlers is examined, and every
     * branch inside returns or throws. The instanceof tests map classes to names exactly as
     * createAuthenticator maps names to classes, so building and then reading back gives the same
     * type. A null collection, or one with no AlgorithmHandler, leaves the descriptor unchanged.
     */
    public void applyAuthenticationType(ProtocolHandler boundProtocolContext) {
        Collection authenticationProviders = boundProtocolContext.getHandlers(SessionEvent.class);
        if (authenticationProviders == null) {
            return;
        }

        for (Iterator i = authenticationProviders.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof AlgorithmHandler) {
                AlgorithmHandler algoHandler = (AlgorithmHandler)o;
                // The lookup uses the same key as buildTransportHandler; if it returns null, none
                // of the instanceof tests match and the exception below is thrown.
                BaseHandler hAuthMethod = (BaseHandler)algoHandler.getService(encodedStrings[2]);
                if (hAuthMethod instanceof SessionHandler3) {
                    descriptor.setAuthenticationType(encodedStrings[4]);
                    return;
                }
                if (hAuthMethod instanceof KeyExchangeHandler) {
                    descriptor.setAuthenticationType(encodedStrings[5]);
                    return;
                }
                if (hAuthMethod instanceof SessionHandler4) {
                    descriptor.setAuthenticationType(encodedStrings[1]);
                    return;
                }
                if (hAuthMethod instanceof SessionAuthHandler) {
                    descriptor.setAuthenticationType(encodedStrings[0]);
                    return;
                }
                // Thrown when the stored authenticator is none of the four known classes.
                throw new RuntimeException(encodedStrings[3]);
            }
        }
    }

    /**
     * Returns the configuration's value as it is, including null, since the type is boxed.
     */
    public Integer getReceiveBufferSize() {
        return configuration.getReceiveBufferSize();
    }

    public Integer getSendBufferSize() {
        return configuration.getSendBufferSize();
    }

    /**
     * The host key is added first, then key exchange, cipher, MAC and compression lists, then a
     * logger and a monitor that share label 11. The authenticator is stored last under key 2.
     */
    private AlgorithmHandler buildTransportHandler() {
        AlgorithmHandler algoHandler = new AlgorithmHandler(TransportSettings.defaults());
        addHostKey(algoHandler);
        addKexes(algoHandler);
        addCiphers(algoHandler);
        addMacs(algoHandler);
        addCompressions(algoHandler);
        algoHandler.bind(BindEvent.class, new ConnectionLogger(encodedStrings[11]));
        algoHandler.bind(BindEvent.class, new ConnectionMonitor(encodedStrings[11]));
        algoHandler.setService(encodedStrings[2], createAuthenticator());
        return algoHandler;
    }

    /**
     * Picks the handler class by a case-insensitive match of the descriptor's authentication type
     * against four names, so a type that differs only in case from index 4 still gives
     * SessionHandler3. Each handler gets the configuration's auth banner and one method, named by
     * index 9, backed by a new auth chain. A null or unknown type matches nothing and throws,
     * which aborts createContext.
     */
    private MessageListener createAuthenticator() {
        BaseHandler hAuthHandler;
        String authType = descriptor.getAuthenticationType();
        String authBanner = configuration.getAuthBanner();
        if (encodedStrings[4].equalsIgnoreCase(authType)) {
            hAuthHandler = new SessionHandler3(authBanner);
            hAuthHandler.addMethod(encodedStrings[9], createAuthChain());
            return hAuthHandler;
        }
        if (encodedStrings[5].equalsIgnoreCase(authType)) {
            hAuthHandler = new KeyExchangeHandler(authBanner);
            hAuthHandler.addMethod(encodedStrings[9], createAuthChain());
            return hAuthHandler;
        }
        if (encodedStrings[1].equalsIgnoreCase(authType)) {
            hAuthHandler = new SessionHandler4(authBanner);
            hAuthHandler.addMethod(encodedStrings[9], createAuthChain());
            return hAuthHandler;
        }
        if (encodedStrings[0].equalsIgnoreCase(authType)) {
            hAuthHandler = new SessionAuthHandler(authBanner);
            hAuthHandler.addMethod(encodedStrings[9], createAuthChain());
            return hAuthHandler;
        }
        throw new RuntimeException(encodedStrings[10]);
    }

    /**
     * The chain holds a single entry, the router returned by createPasswordChain.
     */
    private MessageListener createAuthChain() {
        AuthenticationMethodChain authMethodChain = new AuthenticationMethodChain();
        MessageListener handler = createPasswordChain();
        authMethodChain.add(handler);
        
        return authMethodChain;
    }

    /**
     * The router sends the key at index 6 to a new connection pipeline.
     */
    private MessageListener createPasswordChain() {
        HandlerRouter pwdAuthHandler = new HandlerRouter();
        pwdAuthHandler.registerHandler(encodedStrings[6], createPipeline());
        return pwdAuthHandler;
    }

    /**
     * Each call builds a new ConnectionHandler with session-bound tracking, transfer and command
     * listeners. The subsystem, exec and shell routes, taken from each route's instance(), are
     * bound to RouteRequest in that order.
     */
    private MessageListener createPipeline() {
        ConnectionHandler pipeline = new ConnectionHandler();
        pipeline.bind(BindEvent.class, new SessionTrackingListener(session));
        pipeline.bind(BindEvent.class, new TransferListener(session));
        pipeline.bind(BindEvent.class, new CommandListener(session));
        
        pipeline.bind(RouteRequest.class, SubsystemRoute.instance());
        pipeline.bind(RouteRequest.class, ExecRoute.instance());
        pipeline.bind(RouteRequest.class, ShellRoute.instance());
        
        return pipeline;
    }

    /**
     * Loads the key pair under the descriptor's key alias. An RSA public key selects algorithm
     * name 7; any other key keeps the default, name 8.
     */
    private void addHostKey(AlgorithmHandler algorithmProtocolHandler) {
        KeyMaterialLoader keyMaterialLoader = new KeyMaterialLoader(session, getKeyAlias());
        String keyAlgorithm = encodedStrings[8];
        KeyPair keyPair = keyMaterialLoader.load().getKeyPair();
        if (keyPair.getPublic() instanceof RSAPublicKey) {
            keyAlgorithm = encodedStrings[7];
        }
        algorithmProtocolHandler.addHostKey(keyAlgorithm, new HostKey(keyPair));
    }

    /**
     * Keeps the configuration's order. Each configured name that has a factory in the map gets a
     * fresh algorithm from create(), and only those names reach setKexes. Example: configured [a,
     * b, c] with factories for a and c advertises [a, c]; with no matches the array is empty.
     */
    private void addKexes(AlgorithmHandler algorithmProtocolHandler) {
        List kexNames = new ArrayList();

        String[] kexes = configuration.getSupportedKexes();
        for (int i = 0; i < kexes.length; i++) {
            String name = kexes[i];
            String key = name;
            KexAlgorithm factory = (KexAlgorithm) kexAlgorithms.get(key);
            if (factory == null) {
                continue;
            }

            algorithmProtocolHandler.addAlgorithm(name, factory.create());
            kexNames.add(name);
        }

        algorithmProtocolHandler.setKexes((String[]) (String[]) kexNames.toArray(new String[kexNames.size()]));
    }

    /**
     * Same filtering as addKexes, applied to the cipher map; configured names with no factory are
     * skipped and never advertised.
     */
    private void addCiphers(AlgorithmHandler algorithmProtocolHandler) {
        List cipherNames = new ArrayList();

        String[] ciphers = configuration.getSupportedCiphers();
        for (int i = 0; i < ciphers.length; i++) {
            String name = ciphers[i];
            String key = name;
            CipherAlgorithm factory = (CipherAlgorithm) cipherAlgorithms.get(key);
            if (factory == null) {
                continue;
            }

            algorithmProtocolHandler.addAlgorithm(name, factory.create());
            cipherNames.add(name);
        }

        algorithmProtocolHandler.setCiphers((String[]) (String[]) cipherNames.toArray(new String[cipherNames.size()]));
    }

    /**
     * Filters the configured MAC names against the MAC factory map, keeping their order, and
     * installs only the names that matched.
     */
    private void addMacs(AlgorithmHandler algorithmProtocolHandler) {
        List macNames = new ArrayList();

        String[] macs = configuration.getSupportedMacs();
        for (int i = 0; i < macs.length; i++) {
            String name = macs[i];
            String key = name;
            MacAlgorithm factory = (MacAlgorithm) macAlgorithms.get(key);
            if (factory == null) {
                continue;
            }

            algorithmProtocolHandler.addAlgorithm(name, factory.create());
            macNames.add(name);
        }

        algorithmProtocolHandler.setMacs((String[]) (String[]) macNames.toArray(new String[macNames.size()]));
    }

    /**
     * Filters the configured compression names the same way; an unmatched name is dropped rather
     * than causing an error.
     */
    private void addCompressions(AlgorithmHandler algorithmProtocolHandler) {
        List compressionNames = new ArrayList();

        String[] compressions = configuration.getSupportedCompressions();
        for (int i = 0; i < compressions.length; i++) {
            String name = compressions[i];
            String key = name;
            CompressionAlgorithm factory = (CompressionAlgorithm) compressionAlgorithms.get(key);
            if (factory == null) {
                continue;
            }

            algorithmProtocolHandler.addAlgorithm(name, factory.create());
            compressionNames.add(name);
        }

        algorithmProtocolHandler.setCompressions((String[]) (String[]) compressionNames.toArray(new String[compressionNames.size()]));
    }

    /**
     * Only a one-char input gets this extra XOR before decodeString.
     */
    private static char[] toKeyChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 78;
        return arr;
    }

    /**
     * XORs each char in place with one of five fixed values chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] arr) {
        for (int i = 0, x = arr.length; i < x; i += 1) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c ^= 109;
                    break;
                case 1:
                    c ^= 6;
                    break;
                case 2:
                    c ^= 110;
                    break;
                case 3:
                    c ^= 15;
                    break;
                default:
                    c ^= 78;
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
