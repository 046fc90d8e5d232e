/*
 * Carries a Statistics object as management message type 81. The constructor is the only way to
 * build one, and the Assembler's restore uses it with the id it is given. The Assembler serializes
 * the single Statistics value through XmlObjectAssembler and casts it back on restore. accept
 * hands the message to a Handler, and the name and parameter texts are decoded when the class
 * loads.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg extends ManagerMsg {
  private final Statistics statistics;

  public StatisticsMsg(Session session, long id, Statistics statistics) {
    super(session, id);

    // Checked non-null so that store can pass it to XmlObjectAssembler without a test.
    Assert.notNull(statistics);
    this.statistics = statistics;
  }

  public Statistics getStatistics() {
    return statistics;
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    return PARAMETERS + id;
  }

  protected void accept(EventHandler handler) {
    ((StatisticsMsg.Handler) handler).handle(this);
  }

  /**
   * Index 0 is PARAMETERS and index 1 is NAME, and the array must stay above both fields.
   */
  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars("")),
  };
  private static final String PARAMETERS = texts[0];
  private static final String NAME = texts[1];

  /**
   * Only a one-character input changes, XORed with 0x52.
   */
  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x52;
    }
    return charArray;
  }

  /**
   * Keys by index mod 5 are 5, 57, 88, 98, 82; index 5 wraps back to 5.
   */
  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 5 : (i%5 == 1 ? 57 : (i%5 == 2 ? 88 : (i%5 == 3 ? 98 : 82))));
    }
    return new String(chars).intern();
  }

    public interface Handler extends EventHandler {
        void handle(StatisticsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 81;
        }

        public Class getMessageClass() {
            return StatisticsMsg.class;
        }

        /**
         * Writes only the statistics object; the id is not written here.
         */
        public void store(ManagerMsg message, OutputStream output) throws IOException {
            StatisticsMsg msg = (StatisticsMsg) message;
            XmlObjectAssembler.store(msg.getStatistics(), output);
        }

        /**
         * The restored object must be a Statistics, or the cast throws ClassCastException.
         */
        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            Statistics v0 = (Statistics) XmlObjectAssembler.restore(input);
            return new StatisticsMsg(session, id, v0);
        }
    }
}
