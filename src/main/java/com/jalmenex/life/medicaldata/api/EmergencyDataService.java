package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.auditlog.dto.AuditlogEntryQueryResult;
import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.medicaldata.dto.EmergencyEntry;
import com.jalmenex.life.medicaldata.dto.MedicalDataObject;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.Remote;

/**
 * Remote interface for emergency data service.
 */
@Remote
@NonXA
public interface EmergencyDataService {

	/**
	 * Method returns all medical data objects.
	 *
	 * @return Collection of medical data objects.
	 */
	@Nonnull
	public Collection<MedicalDataObject> getEntries();

	/**
	 * Method returns the medical data object by given id.
	 *
	 * @param mdoId Identifier of medical data object.
	 * @return Medical data object.
	 */
	@Nullable
	public MedicalDataObject getEntry(String mdoId);

	/**
	 * Method retrieves all audit log entries that have only an emergency entry or a delete entry
	 * with an emergency entry.
	 *
	 * @param page Defines limit and offset for list result and sort order.
	 * @return Result of log entries.
	 */
	public @Nonnull
	AuditlogEntryQueryResult findEmergencyDataLogs(@Nullable ListPage page);

	/**
	 * Method returns all emergency data ids.
	 *
	 * @return Collection of ids.
	 */
	@Nonnull
	public Collection<String> getEntryIds();

	/**
	 * Method creates a medical data object of every emergency entry, using a token
	 * and a clear-text classification. A key is either calculated with key-derivation
	 * or with encrypted data.
	 *
	 * @param entries Collection of new emergency data entries.
	 */
	public void createEntries(@Nonnull Collection<EmergencyEntry> entries);

	/**
	 * Method deletes all emergency data entries for given emergency data token id.
	 *
	 * @param ids Collection of IDs which should be deleted.
	 */
	public void deleteEntries(@Nonnull Collection<String> ids);

	/**
	 * Gets the API version of this stateless bean.
	 *
	 * @return the version in dotted notation
	 */
	@Nonnull
	public String getVersion();
}
