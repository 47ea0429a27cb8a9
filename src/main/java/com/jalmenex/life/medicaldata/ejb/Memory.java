package com.jalmenex.life.medicaldata.ejb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;

/**
 * Keeps in memory the state of the beans other than the MDOs: one map a name.
 */
@Singleton
@Lock(LockType.READ)
public class Memory {

	private final Map<String, Map<?, ?>> maps = new ConcurrentHashMap<>();

	@Nonnull
	@SuppressWarnings("unchecked")
	public <K, V> Map<K, V> map(@Nonnull String name) {
		return (Map<K, V>) maps.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
	}
}
