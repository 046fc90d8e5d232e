/*
 * Runs a ManagementTask for the service shown in a PasswordServicePanel, then has that panel
 * refresh its descriptor. Three labels decoded at class load supply the action's two constructor
 * texts and the task performer's title, which is localized through StringResource. Any failure
 * while building, starting or refreshing is reported by firing an ErrorEvent instead of being
 * thrown to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class RunTaskAction2
  extends ContextAction
{
  private final PasswordServicePanel target;
  /**
   * Entry 0 is the task performer's title key; entries 1 and 2 are passed to the ContextAction
   * constructor.
   */
  private static final String[] labels = new String[3];

  static
  {
    // The array already exists here because its declaration comes earlier in the class text and so
    // runs first.
    String[] arrayOfString = labels;
    String str1 = descramble(toCharBuffer(""));
    arrayOfString[0] = str1;
    str1 = descramble(toCharBuffer(""));
    arrayOfString[1] = str1;
    str1 = descramble(toCharBuffer(""));
    arrayOfString[2] = str1;
  }

  public RunTaskAction2(EventContext aContext, PasswordServicePanel target)
  {
    super(aContext, labels[1], labels[2]);

    Assert.notNull(target);
    this.target = target;
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Domain name and service descriptor are read from the target when the action fires, so the
      // task uses whatever the panel holds at that moment.
      TaskPerformer taskRunner = new TaskPerformer(new StringResource(context, labels[0]).toString(), true, new AbstractTask[] { new ManagementTask(context, target.getDomainName(), target.getServiceDescriptor()) });
      taskRunner.start();
      // The refresh is requested only after start returns without throwing.
      target.refreshDescriptor();
    } catch (Throwable ex) {
      // Catching Throwable turns errors as well as exceptions into an ErrorEvent.
      new ErrorEvent(context, ex, true).fire();
    }
  }

  private static char[] toCharBuffer(String paramString) {
    char[] result = paramString.toCharArray();
    // A one-character input is XORed with the decoder's fifth key entry; other lengths are
    // unchanged.
    if (result.length == 1) result[0] = (char)(result[0] ^ '&');
    return result;
  }

  private static String descramble(char[] paramBuffer)
  {
    // Character i is XORed with key entry i % 5, so index 9 uses entry 4.
    for (int i = 0; i < paramBuffer.length; i++) {
      char c1 = paramBuffer[i];
      char c2 = 0;
      switch (i % 5) {
      case 0:
        c2 = '\f';
        break;
      case 1:
        c2 = '=';
        break;
      case 2:
        c2 = 'V';
        break;
      case 3:
        c2 = 'J';
        break;
      case 4:
        c2 = '&';
      }paramBuffer[i] = (char)(c1 ^ c2);
    }
    return new String(paramBuffer).intern();
  }
}
