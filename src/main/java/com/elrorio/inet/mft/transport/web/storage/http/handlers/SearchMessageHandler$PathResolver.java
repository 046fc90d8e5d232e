package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMessageHandler$PathResolver extends UnaryFunction<String, VirtualFile> {

    private final VirtualFileSystem fileSystem;
    private final Logger logger;
    private static final String[] resourceKeys;

    public SearchMessageHandler$PathResolver(VirtualFileSystem fileSystem) {
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        logger = Logger.getLogger(resourceKeys[0]);//$NON-NLS-1$
    }

    @Override
    public VirtualFile evaluate(String name) {
        try {
            return fileSystem.getFile(name);
        } catch (Exception e) {
            logger.log(Level.WARNING, String.format(resourceKeys[1], name), e);//$NON-NLS-1$
        }
        return null;
    }

    private static char[] decodeChars(String xorString) {
        char[] value = xorString.toCharArray();
        if (value.length == 1) {
            value[0] ^= (char) 90;
        }
        return value;
    }

    private static String decodeString(char[] encodedString) {
        char[] result = encodedString;
        for (int i = 0, len = result.length; i < len; i++) {
            char current = result[i];
            int key;
            switch (i % 5) {
                case 0 :
                    key = (int) 94;
                    break;
                case 1 :
                    key = (int) 85;
                    break;
                case 2 :
                    key = (int) 16;
                    break;
                case 3 :
                    key = (int) 51;
                    break;
                default :
                    key = (int) 90;
            }
            current ^= key;
            result[i] = current;
        }
        return (new String(result)).intern();
    }

    static {
        resourceKeys = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }
}
