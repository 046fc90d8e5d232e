package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetSecurityServiceConfigurationMsg extends ManagerMsg {

	private static final String[]	labels;
	
	public static GetSecurityServiceConfigurationMsg createOutgoing(Session session) {
		GetIdRequest idRequest = new GetIdRequest(session);
		return new GetSecurityServiceConfigurationMsg(session, idRequest.fire().getId());
	}

	public GetSecurityServiceConfigurationMsg(Session session, long id) {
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
		((GetSecurityServiceConfigurationMsg$Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x65);
		return chs;
	}

	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x47;
				break;

			case 1:
				n ^= 0x7f;
				break;

			case 2:
				n ^= 0x15;
				break;

			case 3:
				n ^= 0x6c;
				break;

			default:
				n ^= 0x65;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}
}
