package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartBeatMsg$Assembler implements ManagerMsgAssembler {

	private static final String	labels;

	public int getMessageType() {
		return 5;
	}

	public Class getMessageClass() {
		return HeartBeatMsg.class;
	}

	public void store(ManagerMsg message, OutputStream output) throws IOException {
		Assert.areEqual(getMessageClass(), message.getClass(), labels);
	}

	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
		return new HeartBeatMsg(session, id);
	}

	static {
		labels = decodeString(prepareChars(""));
	}
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x2c);
		return chs;
	}

	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x14;
				break;

			case 1:
				n ^= 4;
				break;

			case 2:
				n ^= 0x6d;
				break;

			case 3:
				n ^= 0xb;
				break;

			default:
				n ^= 0x2c;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}
}
