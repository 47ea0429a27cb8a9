/*
 * Stores submission rights in RightsStore. Rights are created with the caller as owner, removed
 * only by their owner, and listed by owner, delegatee and flow.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.medicaldata.api.SubmissionRightsService;
import com.jalmenex.life.medicaldata.dto.SubmissionRightEncrypted;

import java.util.*;

import javax.annotation.Resource;
import javax.ejb.*;

import org.joda.time.DateTime;

/**
 * Submission rights that owners grant delegatees.
 */
@Stateless
public class SubmissionRightsServiceBean implements SubmissionRightsService {

	@EJB
	private RightsStore rights;
	@Resource
	private SessionContext context;

	@Override
	public String createSubmissionRight(SubmissionRightEncrypted right) {
		// Id, owner and creation time are set here, overwriting whatever the client sent.
		right.setId(UUID.randomUUID().toString());
		right.setOwnerId(Callers.caller(context));
		right.setCreated(DateTime.now());
		rights.submissions().add(right);
		return right.getId();
	}

	@Override
	public void removeSubmissionRight(String id) {
		// Removes only the caller's right with this id; if nothing was removed, access is denied.
		RightsStore.check(rights.submissions().removeIf(r -> r.getId().equals(id) && r.getOwnerId().equals(Callers.caller(context))));
	}

	@Override
	public List<SubmissionRightEncrypted> getAllSubmissionRights(ListPage page) {
		// The caller's rights are filtered first and then paged in memory by Pages.
		return Pages.page(of(Callers.caller(context), null, null), page);
	}

	@Override
	public List<SubmissionRightEncrypted> getAssignedSubmissionRightsByOwner(String flow, String delegateeId) {
		return of(Callers.caller(context), delegateeId, flow);
	}

	@Override
	public List<SubmissionRightEncrypted> getAssignedSubmissionRightsForDelegatee(String owner) {
		return of(owner, Callers.caller(context), null);
	}

	private List<SubmissionRightEncrypted> of(String owner, String delegatee, String flow) {
		// A null delegatee or flow matches any value; the owner must always match.
		return rights.submissions().stream().filter(r -> r.getOwnerId().equals(owner) && (delegatee == null || delegatee.equals(r.getDelegateeId())) && (flow == null || flow.equals(r.getSubmissionFlow()))).toList();
	}
}
