/*
 * Keeps the model map and content type that the concrete views share, and gives them helpers for
 * render time. A value added without a name is keyed by its class's simple name with the first
 * letter lowercased, and an empty collection is skipped. setModelAsRequestAttributes copies the
 * model into request attributes for views that dispatch to other resources. createRequestContext
 * wraps a request for views that need per-request data.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Abstract implementation of the View interface.
 * <p/>
 * Adds the ability to set a model and supports a MIME type.
 */
public abstract class AbstractView implements View {
    protected static final String DEFAULT_CONTENT_TYPE = decodeToString(encodeToChars(""));

    private Map<String, Object> model;

    protected final Logger logger;

    private String contentType;


    /**
     * Starts from an empty mutable HashMap, so addObject and addModel can write at once.
     */
    protected AbstractView() {
        this(new HashMap<String, Object>());
    }

    /**
     * The given map is stored by reference, not copied, so the caller's later changes show in the
     * model. Subclass constructors run after this one and may replace the default content type.
     */
    protected AbstractView(Map<String, Object> model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
        // loggerName is declared lower in the class but is set during class initialisation, which
        // ends before any constructor runs.
        logger = Logger.getLogger(loggerName);
    }

    /**
     * A null value is allowed; setModelAsRequestAttributes treats it as a request to remove that
     * attribute.
     */
    public View addObject(String name, Object value) {
        model.put(name, value);
        return this;
    }

    /**
     * @see View#addObject(java.lang.Object)
     */
    public View addObject(Object value) {
        Assert.notNull(value);
        // A non-collection is always added; a collection only when it has elements, so an empty
        // list never replaces an earlier entry under the same key.
        if (!(value instanceof Collection) || !((Collection) value).isEmpty()) {
            addObject(getValueKey(value), value);
        }
        return this;
    }

    /**
     * Entries in map overwrite existing entries that have equal keys.
     */
    public View addModel(Map<String, Object> map) {
        model.putAll(map);
        return this;
    }

    public Map getModel() {
        return model;
    }

    /**
     * Set the Map of model data rendered by this view.
     *
     * @param model the model data Map, never null
     */
    public void setModel(Map<String, Object> model) {
        Assert.notNull(model);
        this.model = model;
    }

    /**
     * Получение типа содержимого
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Set the content type of this view for a custom MIME type.
     *
     * @param contentType the content type of this view
     */
    public void setContentType(String contentType) {
        // Content type is validated by Assert.isValidString before it is stored.
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }


    /**
     * While guardFlag is zero, each non-null value becomes a request attribute under its key and
     * each null value removes that attribute, so the model decides what a dispatched resource
     * sees.
     */
    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        int flag = guardFlag;
        for (Map.Entry<String, Object> entry : model.entrySet()) {
            if (entry.getValue() != null) {
                request.setAttribute((String) entry.getKey(), entry.getValue());
                if (flag != 0) {
                    request.removeAttribute((String) entry.getKey());
                }
            } else {
                request.removeAttribute((String) entry.getKey());
            }

            if (flag != 0) {
                return;
            }
        }
    }


    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object value) {
        Class clazz = value.getClass();
        if (clazz.isArray()) {
            return getValueKey(clazz.getComponentType());
        }
        // For a non-array value the key is its simple class name with a lowercase first letter,
        // e.g. an ArrayList gets "arrayList".
        StringBuffer key = new StringBuffer(clazz.getSimpleName());
        key.setCharAt(0, Character.toLowerCase(key.charAt(0)));
        return key.toString();
    }

    private static char[] encodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 52);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys cycled by index mod 5, then interns the
     * result.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 3 : (i % 5 == 1 ? 125 : (i % 5 == 2 ? 66 : (i % 5 == 3 ? 114 : 52)))));
        }
        return new String(chars).intern();
    }

    private static final String loggerName = decodeToString(encodeToChars(""));

    /**
     * Public mutable static, read by this class and by the render methods of several subclasses.
     */
    public static int guardFlag;
}
