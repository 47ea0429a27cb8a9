package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.AccessRestriction;
import com.jalmenex.life.common.dto.DataFilter;
import com.jalmenex.life.common.dto.KeyContainer;
import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.medicaldata.dto.LinkedMDO;
import com.jalmenex.life.medicaldata.dto.MdoDownloadInfo;
import com.jalmenex.life.medicaldata.dto.MdoReceipt;
import com.jalmenex.life.medicaldata.dto.MedicalDataFilter;
import com.jalmenex.life.medicaldata.dto.MedicalDataObject;
import com.jalmenex.life.medicaldata.dto.MedicalDataRecord;
import com.jalmenex.life.medicaldata.dto.MedicalDataSynchronization;
import com.jalmenex.life.medicaldata.dto.SymmetricKeyAndSignature;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.Remote;

import org.joda.time.DateTime;

/**
 * Remote interface for medical data service.
 */
@Remote
@NonXA
public interface MedicalDataService {

	/**
	 * Returns the defined medical data object classifications.
	 *
	 * @return Map of all classifications [[category, label, description]]
	 */
	public @Nonnull
	Map<String, String[]> getClassifications();

	/**
	 * Returns the defined medical data object classifications for a list of categories.
	 * The returned map contains a list of fitting labels for each category
	 * (key: category, value: List of [key: label, value: description]
	 *
	 * @param mdoCategories The category list
	 * @return Map of categories and labels
	 */
	public @Nonnull
	Map<String, String[]> getClassificationsByCategory(@Nonnull Collection<String> mdoCategories);

	/**
	 * Method returns the metadata of given medical data object.
	 *
	 * @param mdoId Identifier of medical data object.
	 * @return Medical data object without data itself.
	 */
	public @Nonnull
	MedicalDataObject getEntry(@Nonnull String mdoId);

	/**
	 * Method retrieves all MDO metadata entries for given user.
	 * <p>
	 * The parameter pageRequest is optional and only used for queries over MDOs.
	 *
	 * @param keyIds Optional list of keyIds instead of the entire keyring which can be used to retrieve the entries.
	 * @param page   Defines limit and offset for query result and sort order.
	 * @return List of MDO metadata entries.
	 */
	public @Nonnull
	Collection<MedicalDataObject> getAllEntries(@Nullable Collection<byte[]> keyIds, @Nonnull ListPage page);

	/**
	 * Method retrieves all MDO metadata entries for given user.
	 * <p>
	 * The parameters mdoFilter and dataFilter are only used for queries over MDOs.
	 *
	 * @param filter     Filter which can be used to filter returned MDO.
	 *                   See {@link MedicalDataFilter}.
	 * @param dataFilter Optional filter for the requested MDOs data content.
	 *                   See {@link DataFilter}.
	 * @return List of MDOs.
	 */
	public @Nonnull
	Collection<MedicalDataObject> getEntries(@Nonnull MedicalDataFilter filter, @Nullable DataFilter dataFilter);

	/**
	 * Method creates a new MDO for a given lifeID and a key.
	 * @param mdo                 Medical data object which contains symmetric mdo encrypted data.
	 * @param providedKeys        Symmetric mdo key encrypted by API key.
	 * @param asymmetricObjectKey Owner public signing key.
	 * @param signature           Signature of medical data object.
	 * @return MDO receipt.
	 */
	public @Nonnull
	MdoReceipt createEntry(@Nonnull MedicalDataObject mdo, @Nullable Collection<byte[]> providedKeys, @Nullable byte[] asymmetricObjectKey, @Nullable byte[] signature,
											   @Nullable Collection<byte[]> encData, @Nullable Map<String, byte[]> attrContainers);

	/**
	 * Method performs a (search & create) oder update of MDOs for a given lifeID and a key in a transaction.
	 * The API call only lists the benefit of creating and updating in one transaction -> make it quick.
	 * The MDO search does not return multiple MDOs for matching a combination of uniqueContentAttributes.
	 * @param mdoRecords List of {@link MedicalDataRecord}s as record that are sent to this method.
	 * @param submitterId Optional sub id of recipient.
	 * @return Returns a List of MdoReceipts for each successfully processed MedicalDataRecord.
	 */
	public @Nonnull
	List<MdoReceipt> createOrUpdateEntries(@Nonnull List<MedicalDataRecord> mdoRecords, @Nullable byte[] submitterId);

	/**
	 * Method updates data of the medical data object, attribute of the medical data object or rights to the medical data object.
	 * Additionally the update is enforced, if corresponding flag is set.
	 *
	 * @param mdo        MDO refcomp with real data.
	 * @param submitterId     Identifier to identify the MDO owner's keyring.
	 * @param attrContainers Modification containers.
	 * @param enforce    Enforce update of the MDO refcomp count will not be checked.
	 * @return Parent MDO on newly created version if this was created.
	 */
	public MdoReceipt updateEntry(@Nonnull MedicalDataObject mdo, @Nullable byte[] submitterId, @Nullable Map<String, byte[]> attrContainers, @Nullable Boolean enforce);

	/**
	 * Deletes the MDO. Deletion fails if the
	 * provided constraints do not match.
	 *
	 * @param mdoId     Identifier of medical data object to delete.
	 * @param enforce Enforce update of the MDO, e.g. refcomp count will not be checked.
	 */
	public void deleteEntry(@Nonnull String mdoId, @Nullable Boolean enforce);

	/**
	 * Deletes the MDOs. If one of them can not be deleted, the whole
	 * transaction return with failure.
	 *
	 * @param mdoIds    Identifiers of medical data objects to delete.
	 * @param enforce Enforce update of the MDO, e.g. refcomp count will not be checked.
	 */
	public void deleteEntries(@Nonnull Collection<String> mdoIds, @Nullable Boolean enforce);

	/**
	 * Deletes the MDOs by their external id (and in the context of an external systemId). If one of them cannot be deleted, the whole transaction
	 * will fail.
	 */
	public Collection<String> deleteEntriesByExId(@Nonnull Collection<String> externalIds, @Nonnull String externalSystem, @Nonnull String type, @Nullable Boolean enforce);

	/**
	 * Synchronizes the local and remote copies of MDOs.
	 *
	 * @param since      Timestamp of last synchronization.
	 * @param mdoFilter  Optional MDO filter which can be used to filter returned MDOs.
	 *                   See {@link MedicalDataFilter}.
	 * @param dataFilter Optional filter for the requested MDOs.
	 *                   See {@link DataFilter}.
	 * @param page       List page for result list.
	 * @return See {@link MedicalDataSynchronization}.
	 */
	public @Nonnull
	MedicalDataSynchronization synchronize(@Nonnull DateTime since, @Nullable MedicalDataFilter mdoFilter, @Nullable DataFilter dataFilter, @Nullable ListPage page);

	/**
	 * Sets information about symmetric encrypted mdo key and data signature.
	 *
	 * @param asymmetricKeys Collection of symmetric keys, signatures and MDOs.
	 */
	@Deprecated
	public void setSymmetricMdoKeys(@Nonnull Map<String, byte[]> asymmetricKeys);

	/**
	 * Sets information about symmetric encrypted mdo key and data signature.
	 *
	 * @param symmetricKeys Collection of {@link SymmetricKeyAndSignature}s
	 */
	public void supplementSymmetricMdoInfo(@Nonnull Collection<SymmetricKeyAndSignature> symmetricKeys);

	/**
	 * Gets the API version of this stateless bean.
	 *
	 * @return the version in dotted notation.
	 */
	public @Nonnull
	String getVersion();

	/**
	 * Method returns the keys of given MDO.
	 *
	 * @param keyList                      MDOs to get key for.
	 */
	public @Nonnull
	Collection<MedicalDataObject> getMdoKeys(@Nullable Collection<String> keyList, @Nullable Collection<String> mdoClassificationTypeFilter, @Nullable String owner, @Nullable String recipient);

	@Nonnull Collection<MedicalDataObject> getMdosByExId(@Nonnull Collection<String> externalIds, @Nonnull String externalSystem, @Nonnull String type);

	/**
	 * Method retrieves all MDO metadata entries for given user.
	 * <p>
	 * The parameters mdoFilter and dataFilter are only used for queries over MDOs.
	 *
	 * @param filters    Collection of filters which can be used to filter returned MDO.
	 * @param dataFilter Optional filter for the requested MDOs data content.
	 *                   See {@link DataFilter}.
	 * @return List of MDOs.
	 */
	public @Nonnull
	Collection<MedicalDataObject> getEntriesByMultipleFilters(@Nonnull Collection<MedicalDataFilter> filters, @Nullable DataFilter dataFilter);

	/**
	 * Adds an additional classification
	 *
	 * @param classification A valid MDO classification, see {@link MDOClassification}.
	 */
	@AccessRestriction(rest = false)
	public void addClassification(@Nonnull String[] classification);

	/**
	 * Fill the key container of the submission mdo.
	 * First, retrieve all relations of the submission mdo and then
	 * check for every related mdo if the symmetric mdo key is available. Then fill the
	 * {@link SymmetricMdoKeyContainer} with possible neighbours for every mdo and symmetric keys if available.
	 * Check by looking up a permission (bestsamenwerking) for this recipient.
	 * <p>
	 * Only mdos with version 0 will be used
	 *
	 * @param mdoId          The MDO of type {@link MdoClassification#FORM_TEMPLATE}
	 * @param submissionFlow The submission flow name
	 * @param maxDepth       Max traversal depth (optional), if null, use classification defaults
	 *                       from {@link MdoUtils#getMdoClassificationType}.
	 * @return Mdo tree with keys
	 */
	public @Nonnull
	KeyContainer fillKeyContainerForSubmission(@Nonnull String mdoId, @Nonnull String submissionFlow, @Nullable Integer maxDepth);

	/**
	 * Collects a mdo tree with keys the user owns, starting with given mdo id.
	 * @param mdoId     The Id of the MDO which is the starting point of the tree
	 * @param ownerId   The id of the owner
	 * @return          Mdo tree with keys
	 */
	public @Nonnull
	KeyContainer fillKeyContainer(@Nonnull String mdoId, @Nullable String ownerId);

	/**
	 * Like {@link #fillKeyContainerForSubmission(String, String, Integer)}, but with a given key and signature for the root
	 *
	 * @param key the symmetric key of the root mdo
	 * @return Like above
	 */
	public @Nonnull
	KeyContainer fillAdHocKeyContainer(@Nonnull byte[] key, @Nullable byte[] signature);

	/**
	 * Method returns the key of given MDO if the caller has a permission for it.
	 *
	 * @param mdoId the MDO to retrieve the key for
	 */
	@Deprecated
	public @Nonnull
	MdoDownloadInfo getDownloadInfo(@Nonnull String mdoId);

	/**
	 * Method returns the classification keys and authorization information which the caller has granted to the recipient.
	 * Only two parties have permission to this information:
	 * <ul>
	 * <li>The owner of the classification key, who grants access to all user keys that he owns.</li>
	 * <li>The user who was granted access rights.</li>
	 * </ul>
	 *
	 * @return the classification keys and authorization info, ordered according to {@link MedicalDataService#getClassifications()}
	 */
	public @Nonnull
	Collection<byte[]> getMedicalDataPermissions(@Nonnull byte[] ownerId);

	/**
	 * Retrieves classification type (e.g. "TDE-#-MED") from the classification key relation containing the originator.
	 *
	 * @param key the classification key
	 * @return the classification type
	 */
	public @Nonnull
	String getClassificationType(@Nonnull byte[] key);

	/**
	 * Retrieves classification types (e.g. "TDE-#-MED") from the classification key relation containing the originator.
	 *
	 * @param keys the classification keys
	 * @return the classification type
	 */
	public @Nonnull
	Collection<String> getClassificationTypes(@Nonnull Collection<byte[]> keys);

	/**
	 * Deletes the MDO hierarchy of the given root MDO.
	 *
	 * @param submissionFlowId identifies the root mdo
	 */
	void deleteMdoHierarchyByRootMdo(@Nonnull String submissionFlowId);

	/**
	 * Generates a relation MDO hierarchy with FORM_TEMPLATE MDOs as leaves and standard mdos as "nodes"
	 *
	 * @param submissionFlowId A human-readable string, e.g. the ExerciseID
	 * @param mdoIds           Array of FORM_TEMPLATE MDO relation parents
	 * @return the MDO hierarchy object
	 */
	public @Nonnull
	LinkedMDO createMdoHierarchy(@Nonnull String submissionFlowId, @Nonnull Collection<String> mdoIds);


	public @Nonnull
	LinkedMDO updateMdoHierarchy(@Nonnull String hierarchyId, @Nonnull String submissionFlowId, @Nullable Collection<String> mdoIds);

	/**
	 * Retrieve all MDO in the MDO hierarchy for given root MDO
	 *
	 * @param hierarchyId that identifies the root mdo
	 * @return all MDO in the hierarchy
	 */
	public @Nonnull
	Collection<MedicalDataObject> getMdosByHierarchy(@Nonnull String hierarchyId, boolean includeRoot);


	Map<String, Collection<MedicalDataObject>> getParentMdosForChildren(@Nonnull Collection<String> childMdoIds);

	/**
	 * Gets the mdo with the given key. See {@link #fillAdHocKeyContainer(byte[], byte[])}
	 * @param key the symmetric object key
	 * @return the found MDO
	 */
	@Nonnull public MedicalDataObject getAdHocMdo(@Nonnull byte[] key, @Nullable byte[] signature);

	/**
	 * Copies an MDO ad hoc, from one owner to another. The operation may introduce errors and the recipient will be
	 * added to the recipients of the original MDO
	 * @param mdo The metadata for the new MDO
	 * @param objKeys Collection of new keys and the ID of the original MDO,
	 *                see {@link MdoUtils#extractAdHocCopyObjectKey(MedicalDataObject)}
	 * @return A receipt containing the ID of the new MDO
	 */
	public MdoReceipt acquireAdHocMdo(MedicalDataObject mdo, Collection<byte[]> objKeys);

	/**
	 * Add mdo id to to adhoc mdo access list. Adhoc mdo will be removed latest after 24 hours.
	 *
	 * @param mdoId mdo id
	 */
	public void setMdoViewed(@Nonnull String mdoId);

	/**
	 * If the mdo access for adhoc exists, it will be removed else added to adhoc mdo access list.
	 * @param mdoIds mdo ids
	 */
	public void flipMdoViewedFlag(@Nonnull Collection<String> mdoIds);

	/**
	 * Cleanup adhoc mdos which are older than 24 hours.
	 * @return number of deleted ad-hoc mdos.
	 */
	public String cleanupOutdatedAdHocMdos();
}
