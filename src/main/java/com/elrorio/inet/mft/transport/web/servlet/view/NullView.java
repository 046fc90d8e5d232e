/*
 * Implements View without effect: the model methods return this for chaining but store nothing,
 * and render writes nothing to the response.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.servlet.View;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NullView implements View {

	public View addObject(String name, Object value) {
		return this;
	}

	public View addObject(Object value) {
		return this;
	}

	public View addModel(Map<String, Object> map) {
		return this;
	}

	public void render(HttpServletRequest req, HttpServletResponse resp) {
	}
}
