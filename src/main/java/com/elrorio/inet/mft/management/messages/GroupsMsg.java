/*
 * Defines a message carrying an array of Group objects with its session and id. It has no
 * createOutgoing, so the caller supplies the id. The nested Assembler registers type code 51 and
 * hands the whole array to XmlObjectAssembler as one object, then casts the restored object back
 * to Group[]. Handler receives the message through accept.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GroupsMsg extends ManagerMsg {

	/**
	 * The constructor keeps the caller's array and getGroups returns that same array, so changes
	 * on either side show up in the message.
	 */
	private final Group[] groups;
	private static final String[] labels;
	
	public GroupsMsg(Session session, long id, Group groups[]) {
		super(session, id);
		// A null array is checked here, and this covers restored messages too, since restore goes
		// through this constructor.
		Assert.notNull(groups);
		this.groups = groups;
	}

	public Group[] getGroups() {
		return groups;
	}

	@Override
	public String getName() {
		return labels[1];
	}

	@Override
	public String getParametersString() {
		return labels[0] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((GroupsMsg.Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	/**
	 * Pre-XORs only a one-character input, using the position-4 key.
	 */
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x5c);
		return chs;
	}

	/**
	 * The five-key cycle runs by index mod 5; the array is rewritten in place and the result
	 * interned.
	 */
	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x24;
				break;

			case 1:
				n ^= 0x70;
				break;

			case 2:
				n ^= 0x28;
				break;

			case 3:
				n ^= 0x73;
				break;

			default:
				n ^= 0x5c;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}

    public interface Handler extends EventHandler {
        void handle(GroupsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 51;
        }

        public Class getMessageClass() {
            return GroupsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            GroupsMsg msg = (GroupsMsg) message;
            // The array is written as a single object; restore must read exactly one object back.
            XmlObjectAssembler.store(msg.getGroups(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // The cast fails with a ClassCastException if the next object on the stream is not a
            // Group[].
            Group[] v0 = (Group[]) XmlObjectAssembler.restore(input);
            return new GroupsMsg(session, id, v0);
        }
    }
}
