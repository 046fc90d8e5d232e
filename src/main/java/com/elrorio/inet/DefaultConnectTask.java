package com.elrorio.inet;

import com.elrorio.inet.d.TaskModel;
import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

/**
 * The default step an SSH client runs once connected: signing in (RFC 4252) with what the
 * connection's parameters hold, the private key where one is set (public-key sign-in), else the
 * password ({@link PromptCommand}).
 */
public class DefaultConnectTask extends AbstractCommandBatch {
    private static final int USERAUTH_REQUEST = 50;
    // The name of the public-key method, hidden like those of the other sign-in methods.
    private static final String PUBLIC_KEY_METHOD = "";

    public DefaultConnectTask() {
    }

    private DefaultConnectTask(DefaultConnectTask task) {
        super(task);
    }

    public Object clone() {
        return new DefaultConnectTask(this);
    }

    protected void execute() throws Exception {
        if (model == null && connectionInfo != null) {
            model = new TaskModel(connectionInfo.getUser(),
                    connectionInfo.getPassword() != null ? connectionInfo.getPassword() : "");
        }
        checkConfigured();
        File keyFile = connectionInfo != null ? connectionInfo.getPrivateKey() : null;
        if (connectionInfo != null && connectionInfo.getKeyPair() != null) {
            signInWithKey(connectionInfo.getKeyPair());
        } else if (keyFile != null) {
            signInWithKey(readKeyPair(keyFile, connectionInfo.getPassphrase() != null ? connectionInfo.getPassphrase() : ""));
        } else {
            execute(new PromptCommand());
            if (error instanceof Exception) {
                throw (Exception) error;
            }
        }
    }

    private void signInWithKey(KeyPair keys) throws Exception {
        HostKeyAlgorithm codec = keys.getPublic() instanceof RSAPublicKey
                ? (HostKeyAlgorithm) new RsaKeyCodec() : new PrimaryHostKeyAlgorithm();
        byte[] blob = codec.encodePublicKey(keys.getPublic());
        String algorithm = codec.getName();

        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        BinaryIo.writeBytes(channel.getSessionId(), signed);
        signed.write(USERAUTH_REQUEST);
        BinaryIo.writeBytes(model.getUser().getBytes(StandardCharsets.UTF_8), signed);
        BinaryIo.writeBytes(name.getBytes(StandardCharsets.US_ASCII), signed);
        BinaryIo.writeBytes(PUBLIC_KEY_METHOD.getBytes(StandardCharsets.US_ASCII), signed);
        BooleanValue.writeValue(true, signed);
        BinaryIo.writeBytes(algorithm.getBytes(StandardCharsets.US_ASCII), signed);
        BinaryIo.writeBytes(blob, signed);

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BooleanValue.writeValue(true, data);
        BinaryIo.writeBytes(algorithm.getBytes(StandardCharsets.US_ASCII), data);
        BinaryIo.writeBytes(blob, data);
        BinaryIo.writeBytes(codec.sign(signed.toByteArray(), keys.getPrivate()), data);
        channel.send(new UserAuthRequest(model.getUser(), name, PUBLIC_KEY_METHOD, data.toByteArray()));
        checkResponse(readResponse());
    }

    /** Reads the key file in the formats the client knows: PEM, SSH2 and PuTTY-style files. */
    private static KeyPair readKeyPair(File keyFile, String passphrase) throws IOException {
        byte[] data;
        InputStream in = new FileInputStream(keyFile);
        try {
            data = in.readAllBytes();
        } finally {
            IOTools.close(in);
        }
        Exception last = null;
        try {
            return new RsaKeyReader().decodeKeyPair(data, passphrase);
        } catch (Exception e) {
            last = e;
        }
        try {
            return new DsaKeyFactory().readKeyPair(data, passphrase);
        } catch (Exception e) {
            last = e;
        }
        try {
            return new RsaKeyLoader().loadKeyPair(data, passphrase);
        } catch (Exception e) {
            last = e;
        }
        try {
            return new DsaKeyParser().loadKeyPair(data, passphrase);
        } catch (Exception e) {
            last = e;
        }
        try {
            return new RsaKeyPairDecoder().loadKeyPair(data, passphrase);
        } catch (Exception e) {
            last = e;
        }
        throw new ConnectFailedException(keyFile.getPath(), last);
    }
}
