package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class HeartBeatMsg extends ManagerMsg {

	private static final String[]	labels;
	
	public static HeartBeatMsg createOutgoing(Session session) {
		GetIdRequest idRequest = new GetIdRequest(session);
		return new HeartBeatMsg(session, idRequest.fire().getId());
	}

	public HeartBeatMsg(Session session, long id) {
		super(session, id);
	}

	@Override
	public String getName() {
		return labels[0];
	}

	@Override
	public String getParametersString() {
		return labels[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((HeartBeatMsg$Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x73);
		return chs;
	}

	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x55;
				break;

			case 1:
				n ^= 0x47;
				break;

			case 2:
				n ^= 0x40;
				break;

			case 3:
				n ^= 0x43;
				break;

			default:
				n ^= 0x73;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}
}
