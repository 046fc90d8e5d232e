package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes a {@link KeyPairMap} into a stream and reads it back (Java serialization of its records).
 */
public class KeyPairMapAssembler {

    private KeyPairMapAssembler() {
    }

    public static void write(KeyPairMap map, OutputStream stream) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(stream);
        out.writeObject(map);
        out.flush();
    }

    public static KeyPairMap read(InputStream stream) throws IOException {
        try {
            return (KeyPairMap) new ObjectInputStream(stream).readObject();
        } catch (ClassNotFoundException e) {
            throw IOTools.ioException(e);
        } catch (ClassCastException e) {
            throw IOTools.ioException(e);
        }
    }

}
