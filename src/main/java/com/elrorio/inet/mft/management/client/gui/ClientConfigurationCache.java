/*
 * Keeps one client-side copy of the server's configuration in the client session, under the
 * attribute name ATTRIBUTE_KEY. getInstance returns the stored copy when loadFromContext finds
 * one. Otherwise it runs a batch of read tasks under one TaskPerformer, copies their results into
 * a new instance and stores that instance in the session. Editors change parts through the
 * setters, and applyConfiguration writes the settable parts back with one set-task per part before
 * storing the instance in the session again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.GetWebConfigurationRequest;
import com.elrorio.inet.mft.management.ManagerConfigTask;
import com.elrorio.inet.mft.management.WebConfigTask;
import com.elrorio.inet.mft.management.FailoverConfigTask;
import com.elrorio.inet.mft.management.LicenseTask;
import com.elrorio.inet.mft.management.SecurityConfigTask;
import com.elrorio.inet.mft.management.SearchingConfigTask;
import com.elrorio.inet.mft.management.NetworkInfoTask;
import com.elrorio.inet.mft.management.SetManagerConfigTask;
import com.elrorio.inet.mft.management.SetWebConfigurationTask;
import com.elrorio.inet.mft.management.SetGroupNamesTask;
import com.elrorio.inet.mft.management.SetEmailConfigTask;
import com.elrorio.inet.mft.management.SetFailoverConfigTask;
import com.elrorio.inet.mft.management.SetSecurityConfigTask;
import com.elrorio.inet.mft.management.SetSearchingConfigTask;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.functor.adapters.Equals;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.task.AbstractTask;

import java.util.Properties;

public class ClientConfigurationCache {
	/**
	 * Session attribute name shared by loadFromContext and saveToContext; both must use the same
	 * key for a stored instance to be found again.
	 */
	private static final String ATTRIBUTE_KEY = descramble(toCharBuffer(""));
	/**
	 * String resource key for the title of the task batch that reads the configuration from the
	 * server.
	 */
	private static final String CONNECT_TITLE_KEY = descramble(toCharBuffer(""));
	/**
	 * String resource key for the title of the task batch that writes the configuration back.
	 */
	private static final String SAVE_TITLE_KEY = descramble(toCharBuffer(""));
	/**
	 * Used both to reach the client session and to build every read and write task; checked with
	 * Assert.notNull in the constructor.
	 */
	private final EventContext context;

	private ManagerConfiguration managerConfiguration;
	private WebConfiguration webConfiguration;
	/**
	 * serviceNames, licenseInfo, serviceClasses, loggingEnabled, auditEnabled and
	 * networkInterfaces have no setters; only createFromTasks fills them, and applyConfiguration
	 * never sends them back.
	 */
	private String[] serviceNames;
	private TaggedProperties[] taggedProperties;
	private byte[] certificateData;
	private String[] groupNames;
	private EmailServiceConfiguration emailConfiguration;
	private Properties properties;
	private LicenseInfo licenseInfo;
	private Class[] serviceClasses;
	private boolean loggingEnabled;
	private boolean auditEnabled;
	private NetworkInterfaceInfo[] networkInterfaces;
	private FailoverServiceConfiguration failoverConfiguration;
	private SecurityServiceConfiguration securityConfiguration;
	private DocumentViewerConfiguration documentViewerConfiguration;

	private SearchingServiceConfiguration searchingConfiguration;

	public static boolean configurationChanged = false;

	/**
	 * Any Exception from loadFromContext, including the one it throws when nothing is stored,
	 * leads to a fresh load from the server; an Error is not caught here and propagates, as does
	 * anything createFromTasks throws.
	 */
	public static ClientConfigurationCache getInstance(EventContext context) throws Throwable {
		try {
			return loadFromContext(context);
		} catch (Exception e) {
			return createFromTasks(context);
		}
	}

	public static ClientConfigurationCache loadFromContext(EventContext context) throws Exception {
		// Exceptions raised while reaching the client or its session also end in getInstance's
		// fallback, the same as a missing attribute.
		Session session = new ClientContextHolder(context).getClient().getSession();
		ClientConfigurationCache configuration = (ClientConfigurationCache) session.getAttribute(ATTRIBUTE_KEY);
		if (configuration == null) {
			// This empty Exception only tells getInstance that nothing is cached, so it falls back
			// to createFromTasks.
			throw new Exception();
		}
		return configuration;

	}

	private static ClientConfigurationCache createFromTasks(EventContext context) throws Throwable {
		ManagerConfigTask managerTask = new ManagerConfigTask(context);
		GetWebConfigurationRequest webRequest = new GetWebConfigurationRequest(context);
		GetDocumentViewerConfigurationRequest docViewerRequest = new GetDocumentViewerConfigurationRequest(context);
		WebConfigTask webConfigTask = new WebConfigTask(context);
		FailoverConfigTask failoverTask = new FailoverConfigTask(context);
		LicenseTask licenseTask = new LicenseTask(context);
		SecurityConfigTask securityTask = new SecurityConfigTask(context);
		SearchingConfigTask searchingTask = new SearchingConfigTask(context);
		NetworkInfoTask networkTask = new NetworkInfoTask(context);
		// All nine read tasks run in one TaskPerformer batch under the connect title; the task
		// getters below are read right after start() returns, so they depend on start() having
		// finished the tasks by then.
		new TaskPerformer(new StringResource(context, CONNECT_TITLE_KEY).toString(), true, new AbstractTask[]{
			managerTask,
			webRequest,
			docViewerRequest,
			webConfigTask,
			failoverTask,
			licenseTask,
			securityTask,
			searchingTask,
			networkTask
		})
			.start();
		// Results are copied from the tasks as wired here. The email configuration and properties
		// come from failoverTask, the failover configuration from securityTask, the security
		// configuration from searchingTask and the searching configuration from networkTask.
		// License data and network interfaces come from licenseTask.
		ClientConfigurationCache configuration = new ClientConfigurationCache(context);
		configuration.setManagerConfiguration(managerTask.getManagerConfiguration());
		configuration.setWebConfiguration(webRequest.getWebConfiguration());
		configuration.setDocumentViewerConfiguration(docViewerRequest.getConfiguration());
		configuration.serviceNames = webRequest.getServiceNames();
		configuration.setTaggedProperties(webRequest.getTaggedProperties());
		configuration.setCertificateData(webRequest.getCertificateData());
		configuration.setGroupNames(webConfigTask.getGroupNames());
		configuration.setEmailConfiguration(failoverTask.getEmailConfiguration());
		configuration.setProperties(failoverTask.getProperties());
		configuration.licenseInfo = licenseTask.getLicenseInfo();
		configuration.serviceClasses = licenseTask.getServiceClasses();
		configuration.loggingEnabled = licenseTask.isLoggingEnabled();
		configuration.auditEnabled = licenseTask.isAuditEnabled();
		configuration.networkInterfaces = licenseTask.getNetworkInterfaces();
		configuration.setFailoverConfiguration(securityTask.getFailoverConfiguration());
		configuration.setSecurityConfiguration(searchingTask.getSecurityConfiguration());
		configuration.setSearchingConfiguration(networkTask.getSearchingConfiguration());
		// Storing the new instance lets later getInstance calls in the same session return it
		// without another server round trip.
		configuration.saveToContext();
		return configuration;
	}
	
	/**
	 * Private, so instances come only from createFromTasks; callers share the one stored in the
	 * session.
	 */
	private ClientConfigurationCache(EventContext context) {
		Assert.notNull(context);
		this.context = context;
	}

	public ManagerConfiguration getManagerConfiguration() {
		return managerConfiguration;
	}

	public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
		Assert.notNull(managerConfiguration);
		this.managerConfiguration = managerConfiguration;
	}

	public WebConfiguration getWebConfiguration() {
		return webConfiguration;
	}

	public void setWebConfiguration(WebConfiguration webConfiguration) {
		Assert.notNull(webConfiguration);
		this.webConfiguration = webConfiguration;
	}

	public DocumentViewerConfiguration getDocumentViewerConfiguration() {
		return documentViewerConfiguration;
	}

	public void setDocumentViewerConfiguration(DocumentViewerConfiguration configuration) {
		Assert.notNull(configuration);
		documentViewerConfiguration = configuration;
	}

	/**
	 * Getters hand out the stored arrays and objects themselves, so a change a caller makes to
	 * them changes this cache and what applyConfiguration sends.
	 */
	public String[] getServiceNames() {
		return serviceNames;
	}

	public TaggedProperties[] getTaggedProperties() {
		return taggedProperties;
	}

	/**
	 * Unlike the other setters, this one has no null check, so null is stored as is and later
	 * passed to SetWebConfigurationTask.
	 */
	public void setTaggedProperties(TaggedProperties[] taggedProperties) {
		this.taggedProperties = taggedProperties;
	}

	public byte[] getCertificateData() {
		return certificateData;
	}

	public void setCertificateData(byte[] certificateData) {
		Assert.notNull(certificateData);
		this.certificateData = certificateData;
	}

	public String[] getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(String[] groupNames) {
		Assert.notNull(groupNames);
		this.groupNames = groupNames;
	}

	public EmailServiceConfiguration getEmailConfiguration() {
		return emailConfiguration;
	}

	public void setEmailConfiguration(EmailServiceConfiguration emailConfiguration) {
		Assert.notNull(emailConfiguration);
		this.emailConfiguration = emailConfiguration;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties props) {
		Assert.notNull(props);
		properties = props;
	}
	
	public LicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	public Class[] getServiceClasses() {
		return serviceClasses;
	}
	
	/**
	 * True when Algorithms.find, using an Equals adapter built from serviceClass, returns a
	 * non-null element of serviceClasses.
	 */
	public boolean hasServiceClass(Class serviceClass) {
		return Algorithms.find(serviceClasses, new Equals(serviceClass)) != null;
	}
	
	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}
	
	public boolean isAuditEnabled() {
		return auditEnabled;
	}
	
	public NetworkInterfaceInfo[] getNetworkInterfaces() {
		return networkInterfaces;
	}

	public FailoverServiceConfiguration getFailoverConfiguration() {
		return failoverConfiguration;
	}

	public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
		Assert.notNull(failoverConfiguration);
		this.failoverConfiguration = failoverConfiguration;
	}
	public SecurityServiceConfiguration getSecurityConfiguration() {
		return securityConfiguration;
	}

	public void setSecurityConfiguration(SecurityServiceConfiguration securityConfiguration) {
		Assert.notNull(securityConfiguration);
		this.securityConfiguration = securityConfiguration;
	}

	public SearchingServiceConfiguration getSearchingConfiguration() {
		return searchingConfiguration;
	}

	public void setSearchingConfiguration(SearchingServiceConfiguration searchingConfiguration) {
		Assert.notNull(searchingConfiguration);
		this.searchingConfiguration = searchingConfiguration;
	}


	/**
	 * Sends the eight settable parts in one TaskPerformer batch under the save title, then stores
	 * this instance in the session. saveToContext runs only when start() returns without throwing.
	 */
	public void applyConfiguration() throws Throwable {
		int flag = RuntimeFlags.flag;
		new TaskPerformer(new StringResource(context, SAVE_TITLE_KEY).toString(), true, new AbstractTask[]{
			new SetManagerConfigTask(context, managerConfiguration),
			new SetWebConfigurationTask(context, webConfiguration, taggedProperties, certificateData),
			new SetDocumentViewerConfigurationRequest(context, documentViewerConfiguration),
			new SetGroupNamesTask(context, groupNames),
			new SetEmailConfigTask(context, emailConfiguration, properties),
			new SetFailoverConfigTask(context, failoverConfiguration),
			new SetSecurityConfigTask(context, securityConfiguration),
			new SetSearchingConfigTask(context, searchingConfiguration)
		}).start();
		saveToContext();
		if ( flag != 0 ) ++AbstractEvent.counter;
	}

	private void saveToContext() throws HandleException {
		Session session = new ClientContextHolder(context).getClient().getSession();
		// Replaces whatever was stored under ATTRIBUTE_KEY with this instance.
		session.setAttribute(ATTRIBUTE_KEY, this);
	}

	private static char[] toCharBuffer(String x)
	{
		char[] y = x.toCharArray();
		// A one-character input has that character XORed with 'r' before descramble applies its
		// own key.
		if (y.length == 1) y[0] ^= 'r';
		return y;
	}

	// XOR-decodes the characters with a five-character key
	private static String descramble(final char[] y)
	{
		char[] k = {0x15, 0x72, 0x69, 0x61, 0x72};
		for (int l = 0; l < y.length; l++)
		{
			y[l] = (char) (y[l] ^ k[l % 5]);
		}
		return new String(y).intern();
	}
	
}
