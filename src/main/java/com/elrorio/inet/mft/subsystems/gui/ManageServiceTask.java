/*
 * Runs one service-management request as a LongTask whose title comes from a resource bundle.
 * perform starts the task, calls assertSuccess and returns the same request object it was given;
 * execute, the task body, posts that request to the event context. AbstractPresenter uses it to
 * save a descriptor, and whatever perform throws ends up in the presenter's error display.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.gui.tools.LongTask;

public class ManageServiceTask<R extends Request> extends LongTask {
   protected final EventContext context;
   protected final R request;
   private static final String[] strings = new String[]{decode(prepare("")), decode(prepare(""))};

   public ManageServiceTask(EventContext context, R request) {
      // The task title is looked up in the bundle named by strings[0] under the key strings[1].
      super((new Resources(strings[0])).getString(strings[1]), true);
      int flag = AbstractPresenter.instanceCount;
      Assert.notNull(context);
      this.context = context;
      Assert.notNull(request);
      this.request = request;
      if (flag != 0) {
         ++AbstractEvent.branchFlag;
      }

   }

   /**
    * Declared to throw Throwable, so callers must catch broadly.
    */
   public R perform() throws Throwable {
      this.start();
      this.assertSuccess();
      return this.request;
   }

   @Override
   protected void execute() throws Exception {
      // Posting the request to the context is the whole work of the task.
      this.context.post(this.request);
   }

   // XOR-masks a single-character constant before decoding
   private static char[] prepare(String s) {
      char[] cs = s.toCharArray();
      if (cs.length == 1) {
         cs[0] ^= 0x5e;
      }
      return cs;
   }

   // XOR-decodes an obfuscated string constant with a five-value key
   private static String decode(char[] cs) {
      // The mask index is i % 5, so characters 0 and 5 share a mask.
      for(int i = 0; i < cs.length; ++i) {
         int mask;
         switch(i % 5) {
         case 0:
            mask = 23;
            break;
         case 1:
            mask = 26;
            break;
         case 2:
            mask = 1;
            break;
         case 3:
            mask = 45;
            break;
         default:
            mask = 94;
         }

         cs[i] = (char)(cs[i] ^ mask);
      }

      return (new String(cs)).intern();
   }
}
