/*
 * A dialog with two modes. The context-only constructor builds a ServiceEditorPanel from the
 * handlers a ClassEvent returns for TransportServiceDescriptor. The descriptor constructor builds
 * a ServiceDetailsPanel from a ServiceDetailsBuilder for an existing descriptor, and titles the
 * dialog from that panel's text. Both modes clear packed and set a fixed size.
 * getServiceDescriptor2 reads the result back from the content panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ServiceDialog
extends StandardDialog
{
	private static final String titleKey = decodeStrings(toXorChars(""));
	private static final String editTitleKey = decodeStrings(toXorChars(""));
	private static final String typeKey;
	private static final String nameKey = decodeStrings(toXorChars(""));
	private static final String hostKey = decodeStrings(toXorChars(""));

	static {
		// Java runs static initializers in textual order, so all five keys are set before either
		// constructor uses them.
		typeKey = decodeStrings(toXorChars(""));
	}

	public ServiceDialog(EventContext context)
	{
		super(null, (new StringResource(context, titleKey)).toString(), new ServiceEditorPanel(context, (new StringResource(context, typeKey)).toString(), (new StringResource(context, nameKey)).toString(), (new StringResource(context, hostKey)).toString(), new ClassEvent(context, "", TransportServiceDescriptor.class).fire().getHandlers(), true), context);
		packed = false;
		// The create mode is 450 by 450 pixels, while the edit mode uses 450 by 400.
		setSize(450, 450);
	}
	public ServiceDialog(EventContext context, ServiceDescriptor servicedescriptor)
	{
		super(null, "", new ServiceDetailsPanel(context, (new StringResource(context, typeKey)).toString(), (new StringResource(context, nameKey)).toString(), (new ServiceDetailsBuilder(context, "", servicedescriptor)).fire().getHandlers()), context);
		// The title is set after the super call because it formats editTitleKey with the content
		// panel's text, which exists only once that call has run.
		setTitle((new StringResource(context, editTitleKey)).toString(content.toString()));
		packed = false;
		setSize(450, 400);
	}



	public ServiceDescriptor getServiceDescriptor2()
	{
		// Throws ClassCastException if the content panel is not a ServicePanel.
		return ((ServicePanel)content).getServiceDescriptor();
	}


	/**
	 * A one-character input is pre-XORed with 0x62, the fifth key of decodeStrings.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x62;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String decodeStrings(char[] chars) {
		// Keys by index mod 5 are 0x74, 0x0e, 0x03, 0x0f and 0x62, applied in place before
		// interning.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x74;
					break;
				}
				case 1: {
					ch ^= 0x0e;
					break;
				}
				case 2: {
					ch ^= 0x03;
					break;
				}
				case 3: {
					ch ^= 0x0f;
					break;
				}
				default: {
					ch ^= 0x62;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}
}
