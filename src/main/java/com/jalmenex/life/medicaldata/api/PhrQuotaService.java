package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.NonXA;

import javax.annotation.Nullable;
import javax.ejb.Remote;

/**
 * Remote interface for PHR part of quota service.
 */
@Remote
@NonXA
public interface PhrQuotaService {

	/**
	 * Returns amount of MDO bytes of the owner stored on depots at the calling time.
	 *
	 * @param ownerId Optional parameter in case of actions performed by the API user.
	 * @return Number of occupied bytes on MDO depots.
	 */
	public long getQuotaUsed(@Nullable String ownerId);
}
