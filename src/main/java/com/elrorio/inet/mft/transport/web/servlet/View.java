package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web page (or other response) rendered from a model of named objects.
 */
public interface View {

    View addObject(String name, Object value);

    /** Adds the value under its class name with a lower-case first letter. */
    View addObject(Object value);

    View addModel(Map<String, Object> map);

    void render(HttpServletRequest request, HttpServletResponse response);
}
