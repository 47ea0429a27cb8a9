/*
 * Keeps encrypted medical views, their access entries and per-view records in named maps of
 * Memory: views under medicalViews, accesses under medicalViewAccesses, and each view's records
 * under medicalViewRecords/ plus the view id. The helpers view() and access() throw
 * AccessDeniedException when an entry is missing or, given an owner, belongs to someone else;
 * records() goes through view(), so record work checks the view first. An access starts as a
 * request whose request id equals its id; grantAccess sets it to an empty string, which
 * cleanupTokens uses to clear the symmetric key fields.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.MedicalViewService;
import com.jalmenex.life.medicaldata.dto.*;

import java.util.*;

import javax.annotation.*;
import javax.annotation.security.RolesAllowed;
import javax.ejb.*;

import org.joda.time.DateTime;

/**
 * Encrypted medical views, their accesses and records.
 */
@Stateless
public class MedicalViewServiceBean implements MedicalViewService {

	@EJB
	private Memory memory;
	@EJB
	private MdoStore store;
	@Resource
	private SessionContext context;

	private Map<String, MedicalViewEncrypted> views() {
		return memory.map("medicalViews");
	}

	private Map<String, MedicalViewAccessEncrypted> accesses() {
		return memory.map("medicalViewAccesses");
	}

	private String caller() {
		return Callers.caller(context);
	}

	private MedicalViewEncrypted view(String id, String owner) {
		// A null owner skips the owner check, for callers that act on behalf of someone else.
		return Optional.ofNullable(views().get(id)).filter(v -> owner == null || owner.equals(v.getOwner())).orElseThrow(() -> new AccessDeniedException(id));
	}

	private MedicalViewAccessEncrypted access(String id, String owner) {
		return Optional.ofNullable(accesses().get(id)).filter(a -> owner == null || owner.equals(a.getOwner())).orElseThrow(() -> new AccessDeniedException(id));
	}

	private Map<String, MedicalViewRecordEncrypted> records(String viewId, String owner) {
		// Keyed by the view's id, so every record method fails for an unknown or, with an owner,
		// foreign view.
		return memory.map("medicalViewRecords/" + view(viewId, owner).getId());
	}

	private MedicalViewAccessEncrypted add(String owner) {
		var access = new MedicalViewAccessEncrypted();
		access.setId(UUID.randomUUID().toString());
		// setRequestMedicalViewKeySymEncrypted looks its requestId up in this id-keyed map, so the
		// two must start equal.
		access.setRequestId(access.getId());
		access.setOwner(owner);
		accesses().put(access.getId(), access);
		return access;
	}

	private List<MedicalViewEncrypted> byLabels(Collection<byte[]> wanted, boolean normalized) {
		// A view matches when any of its labels, or normalized label ids, equals any wanted value
		// by byte content.
		return views().values().stream().filter(v -> (normalized ? v.getNormalizedLabelIds() : v.getLabels()).stream().anyMatch(l -> wanted.stream().anyMatch(w -> Arrays.equals(l, w)))).toList();
	}

	@Override
	public MedicalViewEncrypted createMedicalView(@Nonnull MedicalViewEncrypted view) {
		// Id and owner are always replaced by a new id and the caller.
		view.setId(UUID.randomUUID().toString());
		view.setOwner(caller());
		views().put(view.getId(), view);
		return view;
	}

	@Override
	public Collection<MedicalDataObject> getMedicalDataObjects(@Nonnull Collection<String> ids) {
		return ids.stream().map(id -> store.readable(id, caller())).toList();
	}

	@Nonnull
	@Override
	public Collection<MedicalViewEncrypted> findMedicalViewsByFilter(@Nonnull MedicalViewFilter filter) {
		// The filter is passed only to Pages.page; no view is excluded here.
		return Pages.page(List.copyOf(views().values()), filter);
	}

	@Nonnull
	@Override
	public MedicalViewAccessEncrypted createMedicalViewAccess(@Nonnull DateTime expiration, @Nullable String view, @Nullable String publicKey, @Nullable String key) {
		var access = add(caller());
		access.setExpiration(expiration);
		access.setEncMedicalView(view);
		access.setPublicKey(publicKey);
		access.setEncRequestMvKeySym(key);
		return access;
	}

	@Override
	public void requestAccess(@Nonnull String viewId, @Nonnull byte[] key, @Nonnull String signature, @Nonnull String email) {
		// The access belongs to the view's owner, not the requester, so grantAccess by that owner
		// can find it.
		var access = add(view(viewId, null).getOwner());
		access.setMedicalViewId(viewId);
		access.setSignaturePublic(key);
		access.setEncryptedSignature(signature);
		access.setEncEmail(email);
	}

	@Override
	public Collection<MedicalViewAccessEncrypted> findMedicalViewAccess(@Nonnull MedicalViewAccessFilter filter) {
		return Pages.page(List.copyOf(accesses().values()), filter);
	}

	@Override
	public void deleteMedicalView(String id) {
		// records() checks ownership first, so a foreign id throws before anything is removed.
		records(id, caller()).clear();
		views().remove(id);
		accesses().values().removeIf(a -> id.equals(a.getMedicalViewId()));
	}

	@Override
	public MedicalViewAccessEncrypted grantAccess(@Nonnull MedicalViewAccessEncrypted given) {
		var access = access(given.getId(), caller());
		access.setEncSignaturePublicKey(given.getEncSignaturePublicKey());
		access.setEncExpires(given.getEncExpires());
		access.setTopRecord(given.getTopRecord());
		// The empty request id marks the access as granted; cleanupTokens selects on it.
		access.setRequestId("");
		return access;
	}

	@Override
	public MedicalViewAccessEncrypted setRequestMedicalViewKeySymEncrypted(@Nonnull String requestId, @Nonnull byte[] key) {
		// No owner check: any caller holding the request id can set this key.
		var access = access(requestId, null);
		access.setRequestMedicalViewKeySymEncrypted(key);
		return access;
	}

	@Override
	public Collection<MedicalViewAccessEncrypted> removeExpiredMedicalViewAccesses() {
		// Accesses without an expiration never expire; the removed entries are returned.
		var expired = accesses().values().stream().filter(a -> a.getExpiration() != null && a.getExpiration().isBeforeNow()).toList();
		accesses().values().removeAll(expired);
		return expired;
	}

	@Override
	public void cleanupTokens() {
		accesses().values().stream().filter(a -> "".equals(a.getRequestId())).forEach(a -> {
			a.setEncRequestMvKeySym(null);
			a.setRequestMedicalViewKeySymEncrypted(null);
		});
	}

	@Override
	public Collection<MedicalViewRecordEncrypted> syncMedicalViewRecords(String viewId, Collection<MedicalViewRecordEncrypted> given, @Nullable DateTime changedAfter) {
		var records = records(viewId, caller());
		for (var r : given) {
			// Each given record gets this view id and a fresh modified time, and replaces any
			// record with the same id, so it is always in the returned list.
			r.setMedicalViewId(viewId);
			r.setModified(DateTime.now());
			records.put(r.getId(), r);
		}
		return records.values().stream().filter(r -> changedAfter == null || r.getModified().isAfter(changedAfter)).toList();
	}

	@Override
	@RolesAllowed("patient")
	public void removeMedicalDataFromMedicalView(String viewId, Collection<String> ids) {
		// Records are only marked deleted, with a new modified time, so syncMedicalViewRecords
		// still returns them.
		records(viewId, caller()).values().stream().filter(r -> ids.contains(r.getId())).forEach(r -> {
			r.setDeleted(true);
			r.setModified(DateTime.now());
		});
	}

	@Nonnull
	@Override
	public Collection<MedicalViewRecordEncrypted> findMedicalViewRecords(String viewId) {
		// No owner check; deleted records are left out.
		return records(viewId, null).values().stream().filter(r -> !r.isDeleted()).toList();
	}

	@Override
	public Collection<MedicalViewRecordEncrypted> getMedicalViewRecordsByMDOIds(Collection<String> ids) {
		// Scans the records of every view for the given MDO ids.
		return views().keySet().stream().flatMap(v -> findMedicalViewRecords(v).stream()).filter(r -> ids.contains(r.getMdoId())).toList();
	}

	@Override
	public Collection<MedicalViewEncrypted> getMedicalViewsByLabelsEncrypted(Collection<byte[]> labels) {
		return byLabels(labels, false);
	}

	@Override
	public Collection<MedicalViewEncrypted> getMedicalViewsByNormalizedLabels(Collection<byte[]> ids) {
		return byLabels(ids, true);
	}

	@Override
	public String getDownloadUrl(@Nonnull String viewId, @Nullable String userId, @Nullable String domain) {
		// Without a domain, the system property medicaldata.download.domain or its default is
		// used; userId, or else the caller, must own the view.
		return (domain == null ? System.getProperty("medicaldata.download.domain", "http://localhost:8080") : domain) + "/download/"
				+ view(viewId, userId == null ? caller() : userId).getOwner() + "/" + viewId;
	}

	@Nullable
	@Override
	public MedicalViewEncrypted findByCredential(String credential) {
		// First view with this credential, or null when none matches.
		return views().values().stream().filter(v -> credential.equals(v.getAccessCredential())).findFirst().orElse(null);
	}

	@Override
	public void deleteMedicalViewAccess(@Nonnull String id) {
		// access() throws unless the caller owns the access, so nothing is removed otherwise.
		accesses().remove(access(id, caller()).getId());
	}
}
