/*
 * Each bound session is subscribed to BinaryPayloadMessage, and three fixed steps are attached to
 * it. When a binary payload arrives, it is resolved into a VirtualFileStream for the session. The
 * stream's file info goes back as FileAttributes in a TargetCommand that carries the message's id.
 * Any Throwable on that path becomes an error reply with status 4, and the message is marked
 * handled in every case.
 */
package com.elrorio.inet;

public class ListCommandHandler2 extends AbstractCommandHandler implements MessageHandler, BinaryPayloadListener
{
    private static final EventHandler2[] handlers = new EventHandler2[]{
            new ListRequestStep(),
            new ListStep(),
            new DatagramListener()
    };
    private static final String[] strings = {
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
   };

    public void handle(BindEvent evt)
    {
        Session client = evt.getSession();
        client.bind(BinaryPayloadMessage.class, this);

        attachAll(client, handlers);
    }

    public void onBinaryPayloadMessage(BinaryPayloadMessage message) {
        Session client = message.getSession();
        try {
            // The cast expects resolve to return a VirtualFileStream; anything else throws
            // ClassCastException, which the catch turns into an error reply.
            VirtualFileStream stream = (VirtualFileStream) ListingEncoder.resolve(message.getPayload(), client);
            new TargetCommand(client, message.getId(), new FileAttributes(stream.getFile().asFileInfo())).send();
        } catch (Throwable t) {
            // Catches Throwable, so even an Error ends in a reply to the client and does not
            // propagate to the caller.
            replyError(client, message.getId());
        } finally {
            // In finally, so the message is flagged handled after success, after an error reply,
            // and also if replyError itself throws.
            message.setHandled();
        }
    }

    protected void replyError(Session client, long commandId)
    {
        new KeyValueCommand(client, commandId, 4, strings[0], strings[1]).send();
    }

    // Obfuscated string decoding: XOR with a five-value key
    private static char[] xorChars(String text)
   	{
   	char[] data = text.toCharArray();
   	if (data.length == 1)
   		{
   		data[0] = (char)(data[0] ^ 0x5c);
   		}
   	return data;
   	}

   /**
    * Each character is XORed in place with one of five values, chosen by its index modulo 5, and
    * the result is interned.
    */
   private static String xorDecode(char[] data) {
      for (int i = 0, n = data.length; i < n; i++) {
         switch (i % 5) {
            case 0:
               data[i] = (char)(data[i] ^ 0x5);
               break;
            case 1:
               data[i] = (char)(data[i] ^ 0x6e);
               break;
            case 2:
               data[i] = (char)(data[i] ^ 0x5c);
               break;
            case 3:
               data[i] = (char)(data[i] ^ 0x29);
               break;
            default:
               data[i] = (char)(data[i] ^ 0x5c);
               break;
         }
      }
      return new String(data).intern();
   }
    }
