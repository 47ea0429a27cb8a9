package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.AccessRestriction;
import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.dto.MedicalDataObject;
import com.jalmenex.life.medicaldata.dto.MedicalViewAccessEncrypted;
import com.jalmenex.life.medicaldata.dto.MedicalViewAccessFilter;
import com.jalmenex.life.medicaldata.dto.MedicalViewEncrypted;
import com.jalmenex.life.medicaldata.dto.MedicalViewFilter;
import com.jalmenex.life.medicaldata.dto.MedicalViewRecordEncrypted;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Remote;

import org.joda.time.DateTime;

/**
 * Service interface for medical view encrypted service.
 */
@Remote
@NonXA
public interface MedicalViewService {

	/**
	 * Create a new encrypted medical view.
	 *
	 * @param medicalView      Encrypted medical view.
	 * @return Encrypted received medical view.
	 */
	public MedicalViewEncrypted createMedicalView(@Nonnull MedicalViewEncrypted medicalView);

	/**
	 * This method collects the medical data objects, that are connected to the provided medicalDataObjects. The submission mdo IDs are necessary to identify the mdos
	 * and therefore it is not possible to use getEntries()} method, which does filtering on the keyring IDs.
	 *
	 * @param mdosIds The IDs of the medical data objects in the keyring.
	 * @return Collection of medical data objects.
	 */
	public Collection<MedicalDataObject> getMedicalDataObjects(@Nonnull Collection<String> mdosIds);

	/**
	 * Method that returns the Medical Views.
	 *
	 * @param filter The MedicalViewFilter used to filter the data we are interested in.
	 * @return The Collection of Medical Views.
	 */
	public @Nonnull
	Collection<MedicalViewEncrypted> findMedicalViewsByFilter(@Nonnull MedicalViewFilter filter);


	/**
	 * Offered Medical View Access (i.e. credential) stored as MedicalViewAccessEncrypted.
	 * The information which medical view is accessed with which recipient public key is stored encrypted.
	 *
	 * @param expiration        Expected or actual expiration date of the medical view access.
	 *                          If the value is not set, the access will be valid forever.
	 *                          For the time being, this parameter is a placeholder and is not used.
	 * @param encMedicalView    Encrypted medical view information, according to the language agnostic attributes container format.
	 * @param publicKey         The recipient public key.
	 *                          If this is null, than the credential is acess key to download the MDO (resp. MDO IDs in the
	 *                          medical view) otherwise the credential results in granting rights to the specified receiptIdSymEncrypted.
	 * @param encRequestMvKeySym Encrypted value of requestMedicalViewKeySym, generated on the client side, whereas the encryption key for the request is
	 *                          generated from requestId, i.e. encRequestMvKeySym = AES(key = SHA-256(requestId), value = requestMedicalViewKeySym)
	 *                          The requestMedicalViewKeySym is used further to protect the e-mail address and should be removed after use.
	 *                          Hint: the sender of the request exactly knows the value of the requestId
	 *                          hence, the requestMedicalViewKeySym can be calculated easily.
	 * @return A medical view access with persistent access key/credential.
	 */
	public @Nonnull
	MedicalViewAccessEncrypted createMedicalViewAccess(@Nonnull DateTime expiration, @Nullable String encMedicalView, @Nullable String publicKey,
													   @Nullable String encRequestMvKeySym);

	/**
	 * @param medicalViewId The medical view ID.
	 * @param signaturePublic The signature public key used to sign the request (PEM format).
	 * @param encryptedSignature The signature signed by the Signature.private key (generated on the client side, i.e. signature.public of sender's side if szhGrant=false).
	 * @param encEmail The ECIES encrypted email (encrypted with SignatureUserRequester.public, PEM format) to which the status of the request will be send.
	 *                 The email will be provided together with requestId, the default of the email in the e-mail body is Requester.
	 */
	@AccessRestriction(reCaptchaProtected = true)
	public void requestAccess(@Nonnull String medicalViewId, @Nonnull byte[] signaturePublic, @Nonnull String encryptedSignature, @Nonnull String encEmail);

	/**
	 * Find medical view accesses.
	 *
	 * @param filter Filter to apply for search.
	 * @return List of available medical view accesses.
	 */
	public Collection<MedicalViewAccessEncrypted> findMedicalViewAccess(@Nonnull MedicalViewAccessFilter filter);

	/**
	 * Delete medical view for given id.
	 *
	 * @param medicalViewId Medical view identifier.
	 */
	public void deleteMedicalView(String medicalViewId);

	/**
	 * This method adds the ECIES encrypted and base64 PEM encoded signature public key and
	 * the ECIES encrypted Expires attribute to the persistent medical view access and set the requestId to ""
	 * (i.e. makes it public). Furhermore it adds the top medical view record including the key to get the view.
	 *
	 * @param medViewAccessEncrypted Medical view access encrypted object to save.
	 * @return Returns saved medical view access.
	 */
	public MedicalViewAccessEncrypted grantAccess(@Nonnull MedicalViewAccessEncrypted medViewAccessEncrypted);

	/**
	 *
	 * @param requestId The requestID under which the encrypted requestMedicalViewKeySym is stored.
	 * @param encryptedSymKey The encrypted requestMedicalViewKeySym, used further to encrypt the requester's email address.
	 * The requestMedicalViewKeySym is generated on the client side as
	 * requestMedicalViewKeySym = AES(key = SHA-256(requestID + requesterIdentifier), IV = requestID, volue = true/false)
	 * @return The symEncrypted requestMedicalViewKeySym.
	 */
	public MedicalViewAccessEncrypted setRequestMedicalViewKeySymEncrypted(@Nonnull String requestId, @Nonnull byte[] encryptedSymKey);

	/**
	 * Remove medical view accesses which expired and return list of removed accesses.
	 *
	 * @return Collection of removed accesses.
	 */
	public Collection<MedicalViewAccessEncrypted> removeExpiredMedicalViewAccesses();

	/**
	 * Cleans up medical view tokens.
	 */
	@AccessRestriction(rest = false)
	void cleanupTokens();

	/**
	 * @param medicalViewId identify medical view
	 * @param medicalViewRecords encrypted medical view records
	 * @param changedAfter changed of deleted entities since this date
	 */
	public Collection<MedicalViewRecordEncrypted> syncMedicalViewRecords(String medicalViewId, Collection<MedicalViewRecordEncrypted> medicalViewRecords, @Nullable DateTime changedAfter);

	/**
	 * @param medicalViewId identify medical view
	 * @param entriesToRemove medical view record ids wich should be removed
	 * @throws AccessDeniedException is thrown in case of an unauthorized access
	 */
	@RolesAllowed("patient")
	public void removeMedicalDataFromMedicalView (String medicalViewId, Collection<String> entriesToRemove) throws AccessDeniedException;

	/**
	 * @param medicalViewId identify medical view
	 * @return encrypted medical view records
	 */
	@Nonnull
	public Collection<MedicalViewRecordEncrypted> findMedicalViewRecords(String medicalViewId);

	public Collection<MedicalViewRecordEncrypted> getMedicalViewRecordsByMDOIds(Collection<String> MDOIds);

	// Queries from protocol buffer
	Collection<MedicalViewEncrypted> getMedicalViewsByLabelsEncrypted(Collection<byte[]> labels);

	/**
	 * Returns the Medical View IDs with respect to an array of Normalized attributes given thanks to sha256Ids inside the method
	 * @param sha256Ids the SHA-256 values of the normalized values of the attributes which the server searches for.
	 *
	 **/
	Collection<MedicalViewEncrypted> getMedicalViewsByNormalizedLabels(Collection<byte[]> sha256Ids);

	/**
	 * Retrieves the download url from the medical view.
	 *
	 * @param viewId   The viewId for which the download url will be retrieved, belongs to the medical view
	 *                 containing the mdoId,
	 * @param userId   An optional user id (tid), If it is null, then the userId of the logged-in user will be used for the lookup.
	 *                 Hence, we could have for the time being only patient requesting for medical view with respect to its pid(tid)
	 * @return The download url.
	 */
	public String getDownloadUrl(@Nonnull String viewId, @Nullable String userId, @Nullable String domain);

	/**
	 * Find medical view by Base64 access credential (plain BSN in Friesland).
	 *
	 * @param accessCredential Base64 access credential.
	 * @return Encrypted medical view is there is one, otherwise return null.
	 */
	public @Nullable
	MedicalViewEncrypted findByCredential(String accessCredential);

	void deleteMedicalViewAccess(@Nonnull String medicalViewAccessId);
}
