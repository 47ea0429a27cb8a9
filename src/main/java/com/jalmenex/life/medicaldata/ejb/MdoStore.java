package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.dto.MedicalDataObject;

import java.util.*;

import javax.annotation.*;
import javax.ejb.Singleton;

import org.joda.time.DateTime;

/**
 * The one place of the MDOs, and of the times of their deletions, for every bean.
 */
@Singleton
public class MdoStore {

	private final Map<String, MedicalDataObject> mdos = new LinkedHashMap<>();
	private final Map<String, DateTime> deletions = new LinkedHashMap<>();

	/** Stores a new MDO under a new id, as version 0, created and modified now. */
	@Nonnull
	public MedicalDataObject create(@Nonnull MedicalDataObject mdo) {
		mdo.setId(UUID.randomUUID().toString());
		mdo.setVersion(0);
		mdo.setCreated(DateTime.now());
		mdo.setModified(mdo.getCreated());
		mdos.put(mdo.getId(), mdo);
		return mdo;
	}

	@Nullable
	public MedicalDataObject get(@Nonnull String id) {
		return mdos.get(id);
	}

	/** The MDO if the caller, its owner or one of its recipients, may read it. */
	@Nonnull
	public MedicalDataObject readable(@Nonnull String id, @Nonnull String caller) {
		MedicalDataObject mdo = mdos.get(id);
		if (mdo == null || !canRead(mdo, caller)) {
			throw new AccessDeniedException("No readable MDO " + id);
		}
		return mdo;
	}

	/** The MDO if the caller owns it. */
	@Nonnull
	public MedicalDataObject owned(@Nonnull String id, @Nonnull String caller) {
		MedicalDataObject mdo = mdos.get(id);
		if (mdo == null || !caller.equals(mdo.getOwner())) {
			throw new AccessDeniedException("No MDO " + id + " of " + caller);
		}
		return mdo;
	}

	@Nonnull
	public List<MedicalDataObject> all() {
		return new ArrayList<>(mdos.values());
	}

	/** Marks a changed MDO as modified now. */
	public void save(@Nonnull MedicalDataObject mdo) {
		mdo.setModified(DateTime.now());
		mdos.put(mdo.getId(), mdo);
	}

	/** Removes the MDO and remembers when. */
	public void delete(@Nonnull String id) {
		if (mdos.remove(id) != null) {
			deletions.put(id, DateTime.now());
		}
	}

	/** The ids of the MDOs deleted after the given time. */
	@Nonnull
	public List<String> deletedSince(@Nonnull DateTime since) {
		List<String> ids = new ArrayList<>();
		deletions.forEach((id, time) -> {
			if (time.isAfter(since)) {
				ids.add(id);
			}
		});
		return ids;
	}

	public static boolean canRead(@Nonnull MedicalDataObject mdo, @Nonnull String caller) {
		return caller.equals(mdo.getOwner()) || mdo.getRecipients().contains(caller);
	}
}
