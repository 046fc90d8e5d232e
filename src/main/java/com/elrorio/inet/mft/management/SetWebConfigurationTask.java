/*
 * Uploads a web configuration, its tagged property sets and an archive as raw bytes, all in one
 * SetWebConfigurationMsg. The constructor rejects null for each of the three inputs and keeps them
 * as given. The getters return those same references, and execute registers the message assembler
 * and sends without reading a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

public final class SetWebConfigurationTask extends ManagerRequest {

	private static final ManagerMsgAssembler[] assemblers = { new SetWebConfigurationMsg.Assembler() };
	private final WebConfiguration webConfiguration;
	private final TaggedProperties[] properties;
	/**
	 * Holds the archive passed as web_archive by reference, so the caller's array and this field
	 * are the same object.
	 */
	private final byte[] data;

	public SetWebConfigurationTask(EventContext event_context,
			WebConfiguration web_configuration, TaggedProperties[] web_properties, byte[] web_archive) {
		super(event_context);
		Assert.notNull(web_configuration);
		webConfiguration = web_configuration;
		Assert.notNull(web_properties);
		properties = web_properties;
		Assert.notNull(web_archive);
		data = web_archive;
	}

	public WebConfiguration getWebConfiguration() {
		return webConfiguration;
	}

	public TaggedProperties[] getProperties() {
		return properties;
	}

	/**
	 * Returns the stored array itself, so writes through it change what a later execute sends.
	 */
	public byte[] getData() {
		return data;
	}

	protected void execute() throws Exception {
		final Session session = getSession();
		registerAssemblers(session, assemblers);
		send(SetWebConfigurationMsg.createOutgoing(session, webConfiguration,
				properties, data));
	}
}
