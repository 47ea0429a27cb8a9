package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.NonXA;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.ejb.Remote;

/**
 * Remote interface for patient action service.
 */
@Remote
@NonXA
public interface ActionService {

	/**
	 * Removes the action.
	 *
	 * @param actionIds the actions' ids
	 * @param tokens    the action tokens
	 */
	public void removeAction(@Nonnull Collection<String> actionIds, @Nonnull Collection<byte[]> tokens);
}
