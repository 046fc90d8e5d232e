package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceStartOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceStartTask extends ActionTask {
    private static final String titleKey = decode(prepare(""));

    public ServiceStartTask(EventContext context, String serviceName) {
        super(context, (new StringResource(context, titleKey)).toString(), new ServiceStartOperation(context, serviceName));
    }

    public void execute() throws Throwable {
        this.start();
        this.assertSuccess();
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
