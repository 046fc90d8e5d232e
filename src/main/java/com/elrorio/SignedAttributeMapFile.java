package com.elrorio;

import com.elrorio.util.HexFormat;
import com.elrorio.util.serialization.DataSource;
import java.io.IOException;

/**
 * A signed attribute file (such as the licence file) whose signature is kept
 * under the given key name and which must carry the given attributes.
 */
public class SignedAttributeMapFile extends SignedAttributeFile {

    private final String[] requiredKeys;

    public SignedAttributeMapFile(DataSource source, Signer signer, String keyName, String... requiredKeys) {
        super(source, keyName, signer, new HexFormat());
        this.requiredKeys = requiredKeys.clone();
    }

    @Override
    public AttributeMap read() throws IOException {
        AttributeMap map = super.read();
        for (String key : requiredKeys) {
            if (map.get(key) == null) {
                throw new VerificationException2(key);
            }
        }
        return map;
    }
}
