package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class EndpointFormat {

	private EndpointFormat() {
	}

	public static String format(Endpoint endpoint, boolean includeType, boolean includeAddress) {
		final byte[] address = endpoint.getAddress();
		final int port = endpoint.getPort();
		final StringBuffer sb = new StringBuffer();
		sb.append(FIELD_SEPARATOR);
		if(includeType)
			sb.append(endpoint.getType());
		sb.append(FIELD_SEPARATOR);
		if(includeAddress) {
			for(int j = 0; j < address.length; j++) {
				if(j > 0)
					sb.append(OCTET_SEPARATOR);
				sb.append(address[j] & 255);
			}
		}
		sb.append(FIELD_SEPARATOR);
		sb.append(port);
		sb.append(FIELD_SEPARATOR);
		return sb.toString();
	}

	public static Endpoint parse(String s, MessageType defaultType, byte[] defaultAddress) {
		final String[] p = StringTools.split(s, FIELD_SEPARATOR, true);
		Assert.greaterOrEqual(p.length, 4, names[1]);
		final MessageType type = p[1].length() > 0 ? MessageType.fromValue(p[1]) : defaultType;
		Assert.notNull(type);
		final byte[] data;
		if(p[2].length() > 0) {
			data = new byte[4];
			final String[] octets = StringTools.split(p[2], OCTET_SEPARATOR, false);
			Assert.areEqual(octets.length, 4, names[0]);
			for(int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(octets[i]);
			}
		}
		else
			data = defaultAddress;
		Assert.notNull(data);
		final int port = Integer.parseInt(p[3]);
		return new Endpoint(data, port, type);
	}

	private static final String FIELD_SEPARATOR = "";
	private static final String OCTET_SEPARATOR = "";
	

  private static final String names[] = {
	        decrypt(toCharBuffer("")),
	        decrypt(toCharBuffer(""))
        };



  private static char[] toCharBuffer(String s) {
      char[] ac = s.toCharArray();
      if(ac.length == 1)ac[0] ^= 37;
      return ac;
  }

  private static String decrypt(char ac[]) {
      for(int i = 0; i < ac.length; i++) {
          char c1;
          switch(i % 5) {
          case 0: // '\0'
              c1 = 0x55;
              break;
          case 1: // '\001'
              c1 = 0x37;
              break;
          case 2: // '\002'
              c1 = 8;
              break;
          case 3: // '\003'
              c1 = 37;
              break; 
          default:
              c1 = 37;
              break;
          }
          ac[i] ^= c1;
      }

      return (new String(ac)).intern();
  }
}
