package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ApplyWebConfiguration;
import com.elrorio.inet.mft.management.server.ConfigurationListener;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.util.event.EventContext;

class SecurityFilter$HttpRedirection
        implements ConfigurationListener {
	private final EventContext context;
	private WebConfiguration configuration;

	SecurityFilter$HttpRedirection(EventContext context) {
		this.context = context;
		this.configuration = new ConfigurationLoader(
				this.context).
				load().getWebConfiguration();
		this.context.bind(ApplyWebConfiguration.class,
				this);
	}

	public void handle(ApplyWebConfiguration event) {
		this.configuration = event.getConfiguration();
	}

	public boolean redirectHttp() {
		return configuration != null
				&& configuration.getHttpsEnabled()
				&& configuration.getRedirectHttp();
	}

	public String getHost(String host) {
		String configured = configuration.getHttpsAddress();
		return configured.equals(wildcardHosts[1])
				|| configured.equals(wildcardHosts[0]) ?
						host :
						configured;
	}

	public int getPort() {
		return configuration.getHttpsPort();
	}

	public void destroy() {
		context.unbind(ApplyWebConfiguration.class, this);
	}

    private static String xorDecode(char[] xorChars) {
        for (int i = 0, length = xorChars.length; i < length; i++)
            xorChars[i] ^= (i % 5 == 0 ? 0x23 : (i % 5 == 1 ? 0x72 : (i % 5 == 2 ? 0x1A : (i % 5 == 3 ? 0x14 : 0x3A))));
        return new String(xorChars).intern();
    }

    private static final String[] wildcardHosts = new String[] { xorDecode(xorChars("")),
			xorDecode(xorChars("")) };//$NON-NLS-1$//$NON-NLS-2$

    private static char[] xorChars(String tmp) {
        char[] chars = tmp.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

}
