package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.xml.bean.ClassResolver;
import com.elrorio.util.serialization.xml.bean.CommonClassResolver;
import com.elrorio.util.serialization.xml.bean.ComponentExpressionFactory;
import com.elrorio.util.serialization.xml.bean.XMLBeanHandler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Class implements {@link com.elrorio.util.serialization.DataReader} interface to read
 * the XML that {@link XMLDataWriter} writes, through the expressions of the
 * {@link com.elrorio.util.serialization.xml.bean} package.
 */
public class XMLDataReader<T> implements DataReader<T> {

    private final ClassResolver classResolver;

    public XMLDataReader(ClassResolver classResolver) {
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
    }

    public XMLDataReader() {
        this(new CommonClassResolver());
    }

    public T read(InputStream stream) throws IOException {
        XMLBeanHandler<T> handler = new XMLBeanHandler<T>(ComponentExpressionFactory.createDefault(classResolver));
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(stream, handler);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        if (handler.getResults().isEmpty()) {
            throw new EOFException();
        }
        return handler.<T>getResult(0);
    }

}
