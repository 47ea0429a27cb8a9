/*
 * Removes pending medical view access requests from the shared "medicalViewAccesses" map held in
 * Memory.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.medicaldata.api.ActionService;
import com.jalmenex.life.medicaldata.dto.MedicalViewAccessEncrypted;

import java.util.*;

import javax.annotation.Nonnull;
import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Actions: the pending access requests of medical views.
 */
@Stateless
public class ActionServiceBean implements ActionService {

	@EJB
	private Memory memory;

	@Override
	public void removeAction(@Nonnull Collection<String> ids, @Nonnull Collection<byte[]> tokens) {
		// An access goes only when its requestId is among ids and its signaturePublic equals one
		// of tokens by content; removing through the values view deletes the map entries.
		memory.<String, MedicalViewAccessEncrypted>map("medicalViewAccesses").values()
				.removeIf(a -> ids.contains(a.getRequestId()) && tokens.stream().anyMatch(t -> Arrays.equals(t, a.getSignaturePublic())));
	}
}
