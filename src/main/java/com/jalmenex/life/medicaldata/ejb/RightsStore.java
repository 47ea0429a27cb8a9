/*
 * Holds all rights in one singleton that the service beans share. It has data permissions keyed by
 * owner and recipient, plus insert, classification, legacy and submission rights in lists. It also
 * supplies the shared access check, an HMAC factory, and lookups over these collections.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.dto.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.ejb.Singleton;

import lombok.SneakyThrows;

/**
 * All rights; data permissions by [owner, recipient].
 */
@Singleton
public class RightsStore {

	/**
	 * A token and keys that an owner saved for a recipient.
	 */
	public record Permission(byte[] token, List<byte[]> keys) {
	}

	/**
	 * Keys are [owner, recipient] lists; List equality compares content, so a fresh List.of(owner,
	 * recipient) finds the entry.
	 */
	private final Map<List<String>, Permission> permissions = new ConcurrentHashMap<>();
	/**
	 * Copy-on-write lists let the beans stream over a list while others add or removeIf without
	 * ConcurrentModificationException.
	 */
	private final List<InsertRight> inserts = new CopyOnWriteArrayList<>();
	private final List<ClassificationRight> classes = new CopyOnWriteArrayList<>();
	private final List<AccessRight> legacy = new CopyOnWriteArrayList<>();
	private final List<SubmissionRightEncrypted> submissions = new CopyOnWriteArrayList<>();

	public Map<List<String>, Permission> permissions() {
		return permissions;
	}

	public List<InsertRight> inserts() {
		return inserts;
	}

	public List<ClassificationRight> classes() {
		return classes;
	}

	public List<AccessRight> legacy() {
		return legacy;
	}

	public List<SubmissionRightEncrypted> submissions() {
		return submissions;
	}

	/**
	 * Shared gate: a false condition becomes AccessDeniedException.
	 */
	public static void check(boolean allowed) {
		if (!allowed) {
			throw new AccessDeniedException("Access denied");
		}
	}

	/** HmacSHA256 keyed by the setting. */
	@SneakyThrows
	public static Mac hmac(String setting, String secret) {
		Mac mac = Mac.getInstance("HmacSHA256");
		// The key is the system property named by setting, or the given fallback when it is unset.
		mac.init(new SecretKeySpec(System.getProperty(setting, secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return mac;
	}

	public boolean hasInsertRight(String recipientId, String ownerId) {
		// True when any insert right names this recipient and owner.
		return inserts.stream().anyMatch(r -> recipientId.equals(r.getRecipientId()) && ownerId.equals(r.getOwnerId()));
	}

	public Collection<byte[]> medicalDataPermissions(String ownerId, String caller) {
		// The caller must be the owner or hold a permission entry [owner, caller].
		check(caller.equals(ownerId) || permissions.containsKey(List.of(ownerId, caller)));
		List<byte[]> keys = new ArrayList<>();
		// Gathers the keys of every entry owned by ownerId whose pair contains the caller. For
		// owner alice, caller bob gets only [alice, bob], while alice herself gets all of her
		// entries.
		permissions.forEach((k, p) -> keys.addAll(k.get(0).equals(ownerId) && k.contains(caller) ? p.keys() : List.of()));
		return keys;
	}

	public String classificationOfKey(byte[] key) {
		// Keys are compared by content; the first matching right decides the class, and no match
		// raises AccessDeniedException.
		return classes.stream().filter(r -> Arrays.equals(key, r.getKey())).findFirst().orElseThrow(() -> new AccessDeniedException("No right")).getClassification();
	}

	public boolean hasSubmissionRight(String ownerId, String delegateeId, String flow) {
		return submissions.stream().anyMatch(r -> ownerId.equals(r.getOwnerId()) && delegateeId.equals(r.getDelegateeId()) && flow.equals(r.getSubmissionFlow()));
	}
}
