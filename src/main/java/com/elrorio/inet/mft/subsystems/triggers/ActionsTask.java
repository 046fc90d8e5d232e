/*
 * Runs each trigger's actions in list order on whatever thread executes this task. The first
 * ActionException stops the remaining actions of that trigger only, and the task then moves on to
 * the next trigger. Every attempted action, whether it succeeded or failed, fires an executed
 * event if the action asks to be logged. A failure also fires a trigger error event when the
 * trigger allows one. One EventContext is shared by every action and event.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.workflow.ActionException;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerAction;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionsTask implements Runnable {

  private final EventContext context;
  private final List<Pair<Trigger, List<TriggerAction>>> entries;
  /**
   * Holds the warning message (index 0) and the logger name (index 1) used when an action fails.
   */
  private static final String[] STRINGS = {decodeString(maskChars("")), decodeString(maskChars(""))};

  public ActionsTask(EventContext context, List<Pair<Trigger, List<TriggerAction>>> entries) {
    Assert.notNull(context);
    this.context = context;
    Assert.notNull(entries);
    this.entries = entries;
  }

  public void run() {
    for (Pair<Trigger, List<TriggerAction>> entry : entries) {
      executeTriggerActions(entry.getFirst(), entry.getSecond());
    }
  }

  /**
   * The error event reports the action carried by the exception, not the loop variable, and it
   * fires at most once per trigger.
   */
  private void executeTriggerActions(Trigger trigger, List<TriggerAction> actions) {
    try {
      for (TriggerAction action : actions) {
        execute(trigger, action);
      }
    } catch (ActionException ex) {
      fireTriggerErrorEvent(trigger, ex.getAction());
    }
  }

  private void execute(Trigger trigger, TriggerAction action) throws ActionException {
    try {
      action.execute(context, trigger.getName());
      fireActionExecutedEvent(action);
    } catch (ActionException ex) {
      // On failure the action gets the same executed event as on success, so a logged action is
      // reported either way. The rethrow is what ends the rest of this trigger's actions.
      Logger.getLogger(STRINGS[1]).log(Level.WARNING, STRINGS[0], ex);
      fireActionExecutedEvent(action);
      throw ex;
    }
  }

  private void fireActionExecutedEvent(TriggerAction action) {
    if (action.isLogAction()) {
      new ActionExecutedEvent(context, action).fire();
    }
  }

  private void fireTriggerErrorEvent(Trigger trigger, TriggerAction action) {
    if (trigger.getAllowErrorEvent()) {
      new TriggerErrorEvent(context, action).fire();
    }
  }

  // Masks a single-character constant before it is decoded.
  private static char[] maskChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input gets the extra XOR with 0x34; longer inputs pass through
    // unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0x34;
    }
    return chars;
  }

  // Decodes a masked string constant.
  private static String decodeString(char[] input) {
    int len, i;
    // XORs each character in place with one of five keys chosen by index mod 5; for example, index
    // 7 gives 7 % 5 = 2, so key 0x10. Interning makes equal results share one instance.
    for (len = input.length, i = 0; len > i; input[i] = (char) (switch (i % 5) {
      case 0 -> input[i] ^ 0x47;
      case 1 -> input[i] ^ 0x2F;
      case 2 -> input[i] ^ 0x10;
      case 3 -> input[i] ^ 0x51;
      default -> input[i] ^ 0x34;
    }), ++i);
    return new String(input).intern();
  }

}
