/*
 * Stores a list of viewer app ids per MDO owner in the shared Memory map "preferredViewers" and
 * returns them as AppDetails that carry only the id.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.appstore.dto.AppDetails;
import com.jalmenex.life.medicaldata.api.PreferredViewerService;

import java.util.*;

import javax.annotation.Nonnull;
import javax.ejb.*;

/**
 * Keeps the preferred viewers of each owner.
 */
@Stateless
public class PreferredViewerServiceBean implements PreferredViewerService {

	@EJB
	private Memory memory;

	private Map<String, List<String>> viewers() {
		return memory.map("preferredViewers");
	}

	@Nonnull
	@Override
	public List<AppDetails> getPreferredViewers(@Nonnull String mdoOwner) {
		// An owner with nothing stored gets an empty list.
		return viewers().getOrDefault(mdoOwner, List.of()).stream().map(id -> {
			AppDetails details = new AppDetails();
			details.setId(id);
			return details;
		}).toList();
	}

	@Nonnull
	@Override
	public Map<String, List<AppDetails>> getAllPreferredViewers() {
		// The TreeMap returns the owners in sorted order, each with the same list
		// getPreferredViewers would give.
		Map<String, List<AppDetails>> all = new TreeMap<>();
		viewers().keySet().forEach(owner -> all.put(owner, getPreferredViewers(owner)));
		return all;
	}

	@Override
	public void setPreferredViewers(@Nonnull String mdoOwner, @Nonnull List<String> viewers) {
		// Stores a copy, so later changes to the caller's list do not reach the stored one.
		// Setting again replaces the whole list.
		viewers().put(mdoOwner, new ArrayList<>(viewers));
	}
}
