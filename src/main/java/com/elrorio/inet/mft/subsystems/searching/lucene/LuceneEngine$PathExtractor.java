package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.util.functor.UnaryFunction;

import org.apache.lucene.document.Document;

public class LuceneEngine$PathExtractor extends UnaryFunction<Document, String> {

    private static final String fieldName = decode(toChars(""));

    @Override
    public String evaluate(Document document) {
        return document.get(fieldName);
    }
    
    
    // construct strings
    private static char[] toChars(String s) {
        char[] encoded = s.toCharArray();
        if (encoded.length == 1)
            encoded[0] ^= 42;
        return encoded;
    }
    
    private static String decode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            decoded[i] ^= (char) 
                    ((i % 5 == 0) ? 58
                    : ((i % 5 == 1) ? 66
                    : ((i % 5 == 2) ? 44
                    : ((i % 5 == 3) ? 12
                    : 42))));
        }
        return new String(decoded).intern();
    }
    // end construct strings
}
