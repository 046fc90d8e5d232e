/*
 * Swing panel acting as a passive view that forwards init and submit to a Listener and returns
 * itself as the Swing component. The constructor loads a Resources bundle and creates a
 * ProgressBarDialog for long operations, both keyed from a static string table built at class
 * load. The panel holds no selection state of its own.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.ServiceException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel.JComponentSubview;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NoneServicePanel extends JPanel implements NoneServiceView, JComponentSubview {
    /**
     * Receives every init and submit call; it is set once in the constructor and is never null.
     */
    private final Listener listener;
    private final Resources resources;
    private final LongTaskView operationView;

    /**
     * Entries are decoded once at class initialization: index 3 names the resource bundle, 1 is
     * passed to the progress dialog, 2 is the component name and 0 is the resource key for the
     * submit title.
     */
    private static final String[] strings = {
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode(""))
    };

    public NoneServicePanel(Listener listener) {
        int counter = NoneServicePresenter.counter;
        Assert.notNull(listener);
        this.listener = listener;
        // The bundle must exist before the dialog is built, because the dialog takes it as an
        // argument.
        this.resources = new Resources(strings[3]);
        // The dialog is parented to this panel, so each panel instance gets its own dialog.
        this.operationView = new ProgressBarDialog(this, resources, strings[1]);
        setName(strings[2]);
        if (counter != 0) {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }
    }

    public String getSubmitTaskTitle() {
        // The title is looked up on each call rather than cached.
        return resources.getString(strings[0]);
    }

    public LongTaskView operationView() {
        return operationView;
    }

    public boolean init(ServiceDescriptor descriptor) {
        // The panel adds nothing here; the result comes solely from the listener.
        return listener.onInit(this, descriptor);
    }

    public ServiceDescriptor submit(
            EventContext context, String serviceName,
            ServiceDescriptor currentService) throws ServiceException {
        // Any exception from the listener, checked or unchecked, is wrapped, so callers only have
        // to handle ServiceException.
        try {
            return listener.onSubmit(this, context, serviceName, currentService);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    public JComponent asJComponent() {
        return this;
    }

    /**
     * Only a one-character string is changed, by XOR with the key that decode uses where i % 5 ==
     * 4; a longer string comes back as its char array unchanged.
     */
    private static char[] encode(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }

        return chars;
    }

    // Removes the rotating XOR mask from a string table entry.
    private static String decode(char[] chars) {
        // The key cycles with period five, so position 7 uses the case 2 key and position 9 the
        // default key; the array is changed in place.
        for (int i = 0, length = chars.length; length > i; ++i) {
            int key;
            switch (i % 5) {
            case 0:
                key = 0x53;
                break;
            case 1:
                key = 0x54;
                break;
            case 2:
                key = 0x1d;
                break;
            case 3:
                key = 0x20;
                break;
            default:
                key = 0x51;
                break;
            }

            chars[i] ^= key;
        }

        // intern returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }
}
