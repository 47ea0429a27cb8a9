package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.AccessRestriction;
import com.jalmenex.life.common.dto.GrantedRight;
import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.medicaldata.dto.AccessRight;
import com.jalmenex.life.medicaldata.dto.ClassificationRight;
import com.jalmenex.life.medicaldata.dto.InsertRight;
import com.jalmenex.life.medicaldata.dto.Privacy;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.Remote;

import org.joda.time.DateTime;

/**
 * Remote interface for medical data rights service.
 */
@Remote
public interface RightsService {

	/**
	 * Access encrypted classification rights are described within {@link MedicalDataPermissionService}.
	 * Hence, access to the classification key is possible if and only if the caller has an
	 * access right to the corresponding medical data object.
	 *
	 * This access is recycled for rights management, where only a subset of MDO attributes can
	 * be exposed to a recipient. In this case, one or many derived keys are generated and
	 * The {@link MedicalDataObject#getInsertKeyId()} may be used to identify the used key.
	 * Hence, to preserve the caller's rights also for the modified MDOs, we need to use a derived key, based on the identified "insert key".
	 *
	 * @param classification A valid MDO classification, see {@link MdoClassification}.
	 * @return Returns the classification right. The triple {AES/CBC/PKCS7Padding, classification right bytes, iv bytes}
	 *                                         is returned AES CBC encoded. The iv is returned at the beginning of the array.
	 */
	public @NonXA
	@Nonnull
	byte[] getClassificationRight(@Nonnull String classification);

	/**
	 * Returns the corresponding list of {@link ClassificationRight} for the set of
	 * provided classifications and the caller. If the second parameter is set to true
	 * all keys are derived with the caller as owner. Otherwise, only the distinct set of
	 * used keys is produced. Hence, the method returns.

	 * @param classifications A list of valid MDO classifications, see {@link MdoClassification}.
	 * @param forOwner If set to true, all key derivations are performed individually with the
	 *                 caller as the owner.
	 *
	 * @return A list {@link ClassificationRight} objects.
	 *         The set of all symmetric keys used to access the medical data object.
	 *
	 */
	public @NonXA
	@Nonnull
	List<ClassificationRight> getClassificationRights(@Nonnull Collection<String> classifications, boolean forOwner);

	/**
	 * Allows adding an access right for this classification for the caller.
	 * If the {@code ownerId} is "", then the right is defined "world-wide"
	 * and everybody can access it. To generate the hash of this pseudo classification,
	 * use {@link MdoClassification#CLASSIFICATION_WORLD_WIDE}.
	 *
	 * If the {@code ownerId} is missing, then the insert right for this
	 * owner and classification needs to exist.
	 */
	public @NonXA
	void addClassificationRights(@Nonnull Collection<ClassificationRight> classificationRights);

	/**
	 * Method stores a collection of old style access right.
	 *
	 * @param accessRights Collection of access rights.
	 */
	public @NonXA
	void addLegacyRights(@Nonnull Collection<AccessRight> accessRights);

	/**
	 * Removes specific grants of ownerId to particular recipients.
	 *
	 * @param ownerId      ID of owner.
	 * @param recipientIds IDs of recipients to be revoked access grant.
	 * @return returns the encrypted tokens for further deletion from third party applications
	 */
	public @NonXA
	Set<String> revokeLegacyRights(@Nonnull String ownerId, @Nonnull Collection<String> recipientIds);

	/**
	 * Gives either insert or classification rights. If both parameters are passed, the ownerId must match for both rights.
	 *
	 * @param insertRight         Access to insert data into medical data depots.
	 * @param classificationRight Access to decrypt data from medical data depots.
	 */
	public @NonXA
	void addAccessRights(@Nullable InsertRight insertRight, @Nullable ClassificationRight classificationRight);

	/**
	 * Revokes the specified rights.
	 *
	 * @param recipientId         Data recipient of grants.
	 * @param insertRights        Revoke upload rights.
	 * @param classificationRight Revoke rights to classification.
	 */
	public @NonXA
	void revokeRights(@Nonnull String recipientId, boolean insertRights, boolean classificationRight);

	/**
	 * Method returns the privileges being granted to recipients by given owner.
	 *
	 * @param ownerId ID of subject to calling user being subject of the granted rights.
	 * @return Collection of granted rights to recipients.
	 */
	public @NonXA
	@Nonnull
	Collection<GrantedRight> getGrantedRightsByOwner(@Nullable String ownerId);

	/**
	 * Method returns the privileges being granted by owners to given recipient.
	 *
	 * @param recipientId ID of subject to calling user being subject of the granted rights.
	 * @return Collection of granted rights by owners.
	 */
	public @NonXA
	@Nonnull
	Collection<GrantedRight> getGrantedRightsByRecipient(@Nullable String recipientId);

	/**
	 * Method checks if an insert right exists for the caller and the specified recipient
	 *
	 * @param recipientId the ID of the recipient
	 * @return true if an insert rights exists, otherwise false
	 */
	public @NonXA
	boolean hasInsertRight(@Nonnull String recipientId, @Nonnull String ownerId);

	/**
	 * Sets the privacy for the MDOs.
	 *
	 * @param mdoIds   The MDO ids.
	 * @param privacy  The privacy.
	 * @param classification Classification string in pkcs7 format, can be NULL.
	 */
	public @NonXA
	void setMdoPrivacy(@Nonnull Collection<String> mdoIds, @Nonnull Privacy privacy, @Nullable String classification, boolean inherit);

	/**
	 * Gets the privacy for the MDOs.
	 *
	 * @param mdoIds  The MDO ids.
	 * @param classification Classification string in pkcs7 format, can be NULL.
	 * @return a map with the MDO's and the privacy level
	 */
	public @NonXA
	Map<String, Privacy> getMdoPrivacy(@Nonnull Collection<String> mdoIds, @Nullable String classification);

	/**
	 * Retrieves the list of access rights for recipient.
	 *
	 * @param sender    Sender of access rights.
	 * @param lastSynch Time stamp of last synch.
	 * @return List of access rights related to given recipient.
	 */
	public @NonXA
	Collection<AccessRight> getAccessRightsForRecipient(@Nonnull String sender, @Nonnull DateTime lastSynch);

	/**
	 * This method retrieves all recipients of user's shared medical data
	 *
	 * @return Set of recipients of user's shared medical data.
	 */
	public @NonXA
	Set<String> getAllRecipientsOfSharedMedicalData();

	/**
	 * Registers a public classification for the MDO owner.
	 * The client needs to make sure that the supplied signature is correct.
	 * If no {@link ClassificationRight} exists, it is created. If one
	 * of the parameters does not match, it is deleted and recreated.
	 *
	 * The accessRequestIdOrDataSource param is generated by the client
	 * as SHA256(SHA256(userId + classification) + classificationMasterKey),
	 * so that it can be used for deletion purpose.
	 *
	 * @param classification the classification which describes the data
	 * @param mdoOwnerObjectKey the MDO owner object key, which is used to build the right
	 * @param classificationPubKey the key which can be used to verify the signature
	 * @param accessRequestIdOrDataSource alternative identifier for the right. Set to "" for global rights.
	 *
	 */
	@AccessRestriction(rest = false)
	public void addOwnerClassificationRight(@Nonnull String classification, @Nonnull byte[] mdoOwnerObjectKey, @Nonnull byte[] classificationPubKey, @Nonnull String accessRequestIdOrDataSource);

	/**
	 * Resets the classification rights which are defined for the accessRequestIdOrDataSource.
	 * The user needs to know the pending user. In each case, it is a user providing
	 * data from a source.
	 */
	@AccessRestriction(rest = false)
	public Collection<String> resetClassificationRight(@Nonnull String classification, @Nonnull byte[] mdoOwnerObjectKey, @Nonnull byte[] classificationPubKey, @Nonnull String accessRequestIdOrDataSource);
}
