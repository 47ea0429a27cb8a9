package com.jalmenex.life.medicaldata.ejb;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.SessionContext;

/**
 * Who calls: the name of the caller's principal, and subject ids given as bytes.
 */
final class Callers {

	private Callers() {
	}

	@Nonnull
	static String caller(@Nonnull SessionContext context) {
		return context.getCallerPrincipal().getName();
	}

	/**
	 * Returns the subject id as text, the caller if none is given.
	 */
	@Nonnull
	static String subject(@Nullable byte[] subjectId, @Nonnull SessionContext context) {
		return subjectId == null || subjectId.length == 0 ? caller(context) : new String(subjectId, StandardCharsets.UTF_8);
	}
}
