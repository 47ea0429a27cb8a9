package com.jalmenex.life.medicaldata;

import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Boots the server once for all tests, as {@link MedicalDataServer} does, and looks services up as remote clients do.
 */
public abstract class ServerTest {

	private static EJBContainer container;

	protected ServerTest() {
		synchronized (ServerTest.class) {
			if (container == null) {
				container = EJBContainer.createEJBContainer(MedicalDataServer.containerProperties());
			}
		}
	}

	/** The remote service over ejbd, logged in as a stand-in user. */
	protected static <T> T remote(Class<T> service, String user) throws NamingException {
		Properties properties = new Properties();
		properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
		properties.put(Context.PROVIDER_URL, "ejbd://localhost:" + System.getProperty("medicaldata.port", "4201"));
		properties.put(Context.SECURITY_PRINCIPAL, user);
		properties.put(Context.SECURITY_CREDENTIALS, user + "-secret");
		return service.cast(new InitialContext(properties).lookup(service.getSimpleName() + "BeanRemote"));
	}
}
