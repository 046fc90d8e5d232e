/*
 * Supplies the management GUI with NTLM configuration panels by listening on one event context.
 * The constructor binds this object to ServiceDetailsBuilder and ClassEvent events. A details
 * builder holding an NTLM descriptor gets an edit panel, and a class event for the authentication
 * descriptor type gets a new panel added as a handler. dispose removes both bindings again.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.ClassEvent;
import com.elrorio.inet.mft.management.client.gui.ClassEventHandler;
import com.elrorio.inet.mft.management.client.gui.PanelRequestHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceDetailsBuilder;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceDescriptorPanelFactory implements Disposable, PanelRequestHandler, ClassEventHandler {
    /**
     * The context the handlers are bound on; it is also passed to every panel created here.
     */
    private final EventContext context;

    private static final String[] strings = {
            decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    public NtlmServiceDescriptorPanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        Logger.getLogger(strings[1]).log(Level.INFO, strings[0]);
        // Binding is the last step, so context is already assigned before any event can reach a
        // handler.
        bindEvents();
    }

    /** {@inheritDoc} */
    public void dispose() {
        unbindEvents();
    }

    /** {@inheritDoc} */
    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        // instanceof also accepts subclasses of NtlmServiceDescriptor. For any other descriptor
        // the builder is left untouched so another bound handler can supply its panel.
        if (descriptor instanceof NtlmServiceDescriptor) {
            builder.setPanel(
                    new NtlmServiceDescriptorPanel(
                            context,
                            builder.getParent(),
                            (NtlmServiceDescriptor)descriptor
                    )
            );
        }
    }

    public void handle(ClassEvent event) {
        Class type = event.getType();
        // This is an exact class match, so a ClassEvent for a subtype of
        // AuthenticationServiceDescriptor adds nothing. The panel built here gets the event's name
        // instead of a descriptor.
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            event.addHandler(new NtlmServiceDescriptorPanel(context, event.getName()));
        }
    }

    private void bindEvents() {
        context.bind(ServiceDetailsBuilder.class, this);
        context.bind(ClassEvent.class, this);
    }

    private void unbindEvents() {
        // Removes the same two event types that bindEvents registered, for this same instance.
        context.unbind(ServiceDetailsBuilder.class, this);
        context.unbind(ClassEvent.class, this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String value)
    {
      char[] chars = value.toCharArray();
      int length = chars.length;
      // Only a one-character input is changed here; longer values come back as the unchanged copy
      // made by toCharArray.
      if (length == 1) {
        chars[0] = ((char)(0x75 ^ chars[0]));
      }
      return chars;
    }

    // XORs every char with a key cycling over five values.
    private static String decodeString(char[] chars)
    {
      int length = chars.length;
      for (int i = 0; length > i; i++)
      {
        char current = chars[i];
        int key;
        switch (i % 5)
        {
        case 0:
          key = 106;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 1;
          break;
        case 3:
          key = 124;
          break;
        default:
          key = 117;
        }

        // The passed array is overwritten in place; for example index 7 gives 7 % 5 = 2 and so key
        // 1. intern makes equal results share one String instance.
        chars[i] = ((char)(current ^ key));
      }
      return new String(chars).intern();
    }
}
