/*
 * Drops the set of MDO ids that synchronize collects per filter id in the memory map named
 * filterEntries.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.medicaldata.api.FilterManagementService;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Forgets the MDO ids synchronize delivered under a filter id.
 */
@Stateless
public class FilterManagementServiceBean implements FilterManagementService {

	@EJB
	private Memory memory;

	@Override
	public void deleteFilterEntries(@Nonnull String filterId) {
		// An unknown filter id removes nothing; the next synchronize call with this filter id
		// starts again from an empty set.
		memory.<String, Set<String>>map("filterEntries").remove(filterId);
	}
}
