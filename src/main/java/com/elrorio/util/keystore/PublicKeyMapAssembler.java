package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes a {@link PublicKeyMap} into a stream and reads it back (Java serialization of its records).
 */
public class PublicKeyMapAssembler {

    private PublicKeyMapAssembler() {
    }

    public static void write(PublicKeyMap map, OutputStream stream) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(stream);
        out.writeObject(map);
        out.flush();
    }

    public static PublicKeyMap read(InputStream stream) throws IOException {
        try {
            return (PublicKeyMap) new ObjectInputStream(stream).readObject();
        } catch (ClassNotFoundException e) {
            throw IOTools.ioException(e);
        } catch (ClassCastException e) {
            throw IOTools.ioException(e);
        }
    }

}
