/*
 * Abstract event carrying a source; each subclass implements handle to dispatch itself to an
 * EventVisitor.
 */
package com.elrorio;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject {

	public static int count = 0;
	public static int flag = 0;

	protected BaseEvent(Object source)
	{
		super(source);
	}

	public abstract void handle(EventVisitor visitor);

}
