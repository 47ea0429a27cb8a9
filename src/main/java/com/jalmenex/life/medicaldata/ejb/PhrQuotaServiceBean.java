/*
 * Reports the quota used by adding up the lengths of all data arrays in the stored MDOs of one
 * owner, who is the caller when no owner id is given.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.medicaldata.api.PhrQuotaService;

import javax.annotation.Nullable;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

/**
 * Counts the bytes of data of an owner's MDOs.
 */
@Stateless
public class PhrQuotaServiceBean implements PhrQuotaService {

	@EJB
	private MdoStore store;
	@Resource
	private SessionContext context;

	@Override
	public long getQuotaUsed(@Nullable String ownerId) {
		String owner = ownerId == null ? Callers.caller(context) : ownerId;
		// MDOs with null data add nothing. An owner with data arrays of 4 and 3 bytes uses 7.
		return store.all().stream().filter(m -> owner.equals(m.getOwner()) && m.getData() != null).flatMap(m -> m.getData().stream()).mapToLong(d -> d.length).sum();
	}
}
