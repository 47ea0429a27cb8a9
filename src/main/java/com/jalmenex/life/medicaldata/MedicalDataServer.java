package com.jalmenex.life.medicaldata;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.ejb.embeddable.EJBContainer;

/**
 * Starts the services in an embedded EJB container that serves them over ejbd.
 */
public final class MedicalDataServer {

	private MedicalDataServer() {
	}

	/** Remotable, on the port of the setting {@code medicaldata.port}. */
	public static Properties containerProperties() {
		Properties properties = new Properties();
		properties.put("openejb.embedded.remotable", "true");
		properties.put("ejbd.bind", "127.0.0.1");
		properties.put("ejbd.port", System.getProperty("medicaldata.port", "4201"));
		properties.put("ejbds.disabled", "true");
		properties.put("admin.disabled", "true");
		return properties;
	}

	public static void main(String[] args) throws InterruptedException {
		Properties properties = containerProperties();
		EJBContainer container = EJBContainer.createEJBContainer(properties);
		Runtime.getRuntime().addShutdownHook(new Thread(container::close));
		System.out.println("Medical data server ready on ejbd://127.0.0.1:" + properties.get("ejbd.port"));
		new CountDownLatch(1).await();
	}
}
