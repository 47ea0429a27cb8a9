package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.appstore.dto.AppDetails;
import com.jalmenex.life.common.dto.NonXA;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.ejb.Remote;

/**
 * Remote interface for preferred viewer service.
 */
@Remote
@NonXA
public interface PreferredViewerService {

	/**
	 * Returns the preferred viewer infos of the owner.
	 *
	 * @param mdoOwner The owner id.
	 * @return The list of preferred viewer infos of the owner.
	 */
	@Nonnull
	public List<AppDetails> getPreferredViewers(@Nonnull String mdoOwner);

	/**
	 * Return a map of owner id and preferred viewers for all owners.
	 *
	 * @return The map of owner id and preferred viewers for all owners.
	 */
	@Nonnull
	public Map<String, List<AppDetails>> getAllPreferredViewers();

	/**
	 * Save the preferred viewers of the owner.
	 *
	 * @param mdoOwner The owner id.
	 * @param viewers  The Viewer ids.
	 */
	public void setPreferredViewers(@Nonnull String mdoOwner, @Nonnull List<String> viewers);
}
