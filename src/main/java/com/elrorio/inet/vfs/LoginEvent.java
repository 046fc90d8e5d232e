package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Event that is raised when some user tries to login on the virtual file
 * system.
 * 
 * <br>
 * <br>
 * A {@linkplain LoginEventHandler} handles the event and either sets it as
 * authenticated or sets an {@linkplain EventFailureException}.
 */
public class LoginEvent
	extends AbstractEvent
{
	private final String userName;
	private final String password;
	private final Certificate certificate;
	private final PublicKey publicKey;
	private Account account;
	private Group group;
	private VirtualFileSystem accessPolicy;
	private EventFailureException failure;

	/**
	 * Creates login event.
	 *
	 * @param context an origin of the event.
	 * @param userName a user name.
	 * @param password a password. Can be {@code null}.
	 */
	public LoginEvent(EventContext context, String userName, String password)
	{
		this(context, userName, password, null, null);
	}

	/**
	 * Creates login event.
	 *
	 * @param context an origin of the event.
	 * @param userName a user name.
	 * @param password a password. Can be {@code null}.
	 * @param certificate a certificate. Can be {@code null}.
	 */
	public LoginEvent(EventContext context, String userName, String password,
		Certificate certificate)
	{
		this(context,
			 userName,
			 password,
			 certificate,
			 certificate != null ?
			 certificate.getPublicKey() : null);
	}

	/**
	 * Creates login event.
	 *
	 * @param context an origin of the event.
	 * @param userName a user name.
	 * @param password a password. Can be {@code null}.
	 * @param publicKey a public key. Can be {@code null}.
	 */
	public LoginEvent(EventContext context, String userName, String password,
		PublicKey publicKey)
	{
		this(context, userName, password, null, publicKey);
	}

	private LoginEvent(EventContext context, String userName, String password,
		Certificate certificate, PublicKey publicKey)
	{
		super(context);
		Assert.notNull(userName);
		this.userName = userName;
		this.password = password;
		this.certificate = certificate;
		this.publicKey = publicKey;
	}

	/**
	 * Gets the user name requested by login event subject.
	 *
	 * @return the user name.
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Gets the password, that a subject provided.
	 *
	 * @return the password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Gets a certificate provided by login event subject.
	 *
	 * @return the certificate.
	 */
	public Certificate getCertificate()
	{
		return certificate;
	}

	/**
	 * Gets a public key provided by login event subject.
	 *
	 * @return the public key.
	 */
	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	/**
	 * Gets a user account that was authenticated.
	 *
	 * @return a user account that was authenticated.
	 */
	public Account getAccount()
	{
		return account;
	}

	/**
	 * Gets a user group that was authenticated.
	 *
	 * @return a user group that was authenticated.
	 */
	public Group getGroup()
	{
		return group;
	}

	/**
	 * Gets access policy of user that was authenticated.
	 *
	 * @return an access policy of user that was authenticated.
	 */
	public VirtualFileSystem getAccessPolicy()
	{
		return accessPolicy;
	}

	/**
	 * Sets a user that was authenticated.
	 *
	 * @param account the user that was authenticated.
	 * @param group a user group that was authenticated.
	 * @param accessPolicy an access policy for user that was authenticated.
	 */
	public void setAuthenticated(Account account, Group group, VirtualFileSystem accessPolicy) 
	{
		int count = FileAccessRequest.constructionCount;
		Assert.notNull(account);
		this.account = account;
		this.group = group;
		Assert.notNull(accessPolicy);
		this.accessPolicy = accessPolicy;
		setHandled();
		if (count != 0)
			AbstractEvent.eventCounter++;
	}

	/**
	 * Sets a failure.
	 *
	 * @param failure the failure.
	 */
	public void setFailure(EventFailureException failure)
	{
		Assert.notNull(failure);
		this.failure = failure;
		setHandled();
	}

	/**
	 * Tells event to dispatch to its handlers and verify that login event
	 * handled properly.
	 *
	 * @return this event that was handled properly.
	 *
	 * @throws EventFailureException if login failed.
	 */
	public LoginEvent dispatchAndVerify() throws EventFailureException 
	{
		iterateHandlers();
		assertHandled();
		if (failure != null)
    	    throw failure;
		return this;
	}

	@Override
	protected void accept(EventHandler handler)
	{
		((LoginEventHandler)handler).handleLogin(this);
	}

}
