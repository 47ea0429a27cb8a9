package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.medicaldata.dto.SubmissionRightEncrypted;

import java.util.List;

import javax.ejb.Remote;

/**
 * Remote interface for submission rights service.
 */
@Remote
@NonXA
public interface SubmissionRightsService {

	/**
	 * Grants right to submit any data for delegate which is classified by submission flow.
	 * <p>
	 * Another way to grant submission right is given by {@link RightsService#addAccessRights(InsertRight, ClassificationRight)}, where
	 * the user calling the method grant a classification key belonging to a specific submission flow and the delegatee recieves both keys
	 * which allows him to upload data for any owner.
	 * @param submissionRightsEncrypted Encrypted submission right including the delegatee classification key for recourse key derivation and the encrypted associated classification key (e.g. OBSDEF-defSubmission-key).
	 * @return ID of created submission right
	 */
	public String createSubmissionRight(SubmissionRightEncrypted submissionRightsEncrypted);

	/**
	 * Removes the submission right for given owner and submission flow.
	 * <p>
	 * The rights service {@link RightsService#getGrantedRightsByOwner(String)} returns for the insert rights the validUntil and expiredAt.
	 * After performing this query with the desired filters, the user can select for specific owner and submission flow (a "dateFormatViewDate" should be shown in the UI)
	 * and DELETE the submission right.
	 *
	 * @param submissionRightsId ID of submission right to remove.
	 */
	public void removeSubmissionRight(String submissionRightsId);

	/**
	 * Get a paginated list of submission rights which are granted by the acting user.
	 *
	 * @param listPage a list of valid filters and a pagination object, see {@link ListPage}.
	 * @return a list of accessible submission rights, encrypted see {@link SubmissionRightEncrypted}.
	 */
	public List<SubmissionRightEncrypted> getAllSubmissionRights(ListPage listPage);

	/**
	 * Get the details of the submission rights, which are needed for decrypting the entry
	 * Returns assigned submission rights for owner and delegatee.
	 *
	 * @param mdoSubmissionFlow the flow which is queried
	 * @param delegateeId the id of the delegatee, used for deriving the recourse key
	 * @return a list of encrypted submission rights which needs to be decrypted by the caller.
	 */
	public List<SubmissionRightEncrypted> getAssignedSubmissionRightsByOwner(String mdoSubmissionFlow, String delegateeId);

	/**
	 * Get the details of the submission rights, which are needed for decrypting the entry
	 * Returns assigned submission rights for delegatee.
	 *
	 * @param ownerSubject the subject of the owner
	 * @return a list of encrypted submission rights which needs to be decrypted by the caller.
	 */
	public List<SubmissionRightEncrypted> getAssignedSubmissionRightsForDelegatee(String ownerSubject);
}
