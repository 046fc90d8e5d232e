package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetStatisticsMsg extends ManagerMsg {

	private final String 			domainName;
	private static final String[]	labels;
	
	public static GetStatisticsMsg createOutgoing(Session session, String domainName) {
		GetIdRequest idRequest = new GetIdRequest(session);
		return new GetStatisticsMsg(session, idRequest.fire().getId(), domainName);
	}

	public GetStatisticsMsg(Session session, long id, String domainName) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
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
		((GetStatisticsMsg$Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 0x28);
		return chs;
	}

	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x1f;
				break;

			case 1:
				n ^= 0x5e;
				break;

			case 2:
				n ^= 0x14;
				break;

			case 3:
				n ^= 2;
				break;

			default:
				n ^= 0x28;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}
}
