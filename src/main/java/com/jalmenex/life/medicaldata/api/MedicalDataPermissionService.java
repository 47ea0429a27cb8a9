package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.appstore.dto.App;
import com.jalmenex.life.common.dto.NonXA;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.Remote;

/**
 * Remote interface for medical data permission service.
 */
@Remote
@NonXA
public interface MedicalDataPermissionService {

	/**
	 * Save the permission to read the medical data between the two parties and the symmetric encryption key.
	 *
	 * @param ownerId          Owner of the medical data.
	 * @param recipientId      Recipient of the medical data.
	 * @param token            Symmetric forward token.
	 * @param encryptedKeys    Medical data encryption keys encrypted with the symmetric forward token.
	 */
	public void saveMedicalDataPermissions(@Nonnull byte[] ownerId, @Nonnull byte[] recipientId, @Nonnull byte[] token, @Nonnull Collection<byte[]> encryptedKeys);

	/**
	 * Method clears all permission data for the comination of desired owner [subjectId]
	 * and recipient, specified by one of the 3 optional parameters
	 * [classification, category, version].
	 * <p>
	 * More precisely, if provided, classification has precedence over category and category has precedence over version.
	 * So either classification or category can be provided, or apart from recipient none of them at all.
	 * If version is provided two cases can be differentiated. Either the provided version matches an existing one or
	 * there is no such version. In the former case, all medical data with this version will be cleared, in the latter,
	 * all the medical data with any version will be cleared.
	 * <p>
	 * NOTE: If none of the 3 parameters are provided, ALL permission data is deleted.
	 *
	 * @param subjectId      Subject Id of owner of the medical data. If none is given, the default is the logged in user.
	 * @param recipientId    Recipient of the medical data.
	 * @param classification The MDO-Classification
	 * @param category       The MDO-Category
	 * @param version        The MDO-Version
	 */
	public void clearMedicalDataPermissions(@Nonnull byte[] subjectId, @Nonnull byte[] recipientId, @Nullable String classification, @Nullable String category, @Nullable String version);

	/**
	 * Method retrieves the token for the authenticated user to access the medical data.
	 *
	 * @param subjectId      Subject Id of owner of the medical data. If none is given, the default is the logged in user.
	 * @param classification The MDO-Classification
	 * @param category       The MDO-Category
	 * @param version        The MDO-Version
	 * @return Symmetric forward token encrypted with the token key of authenticated user.
	 */
	@Nullable
	public byte[] retrieveMedicalDataPermissionsToken(@Nonnull byte[] subjectId, @Nullable String classification, @Nullable String category, @Nullable String version);

	/**
	 * Method finds all registered applications which for which the user granted access to data.
	 *
	 * @param subjectId Subject Id of owner of the medical data. If none is given, the default is the logged in user.
	 * @return Collection of application.
	 */
	public @Nonnull
	Collection<App> findAuthorizedApps(@Nonnull byte[] subjectId);
}
