/*
 * Keeps one permission, a token plus a list of keys, per owner and recipient pair in the
 * permissions map of RightsStore, keyed by the two-element list [owner, recipient]. Saving,
 * clearing and listing resolve the owner through owner(), which ties it to the current caller,
 * while reading a token keys on the caller as recipient. Clearing also takes the recipient off
 * matching MDOs in MdoStore and saves each one.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.appstore.dto.App;
import com.jalmenex.life.medicaldata.api.MedicalDataPermissionService;
import com.jalmenex.life.medicaldata.dto.MedicalDataObject;

import java.util.*;
import java.util.function.Predicate;

import javax.annotation.*;
import javax.ejb.*;

/**
 * Tokens and keys that owners save for recipients.
 */
@Stateless
public class MedicalDataPermissionServiceBean implements MedicalDataPermissionService {

	@EJB
	private RightsStore rights;
	@EJB
	private MdoStore store;
	@Resource
	private SessionContext context;

	/**
	 * Resolves the id to a subject and hands RightsStore.check the test that this subject is the
	 * current caller, before the subject is used as owner.
	 */
	private String owner(byte[] id) {
		String owner = Callers.subject(id, context);
		RightsStore.check(owner.equals(Callers.caller(context)));
		return owner;
	}

	@Override
	public void saveMedicalDataPermissions(@Nonnull byte[] ownerId, @Nonnull byte[] recipientId, @Nonnull byte[] token, @Nonnull Collection<byte[]> keys) {
		// Replaces any earlier permission for the same pair; List.copyOf stores its own copy of
		// the key list, so later changes to the given collection do not reach it.
		rights.permissions().put(List.of(owner(ownerId), Callers.subject(recipientId, context)), new RightsStore.Permission(token, List.copyOf(keys)));
	}

	@Override
	public void clearMedicalDataPermissions(@Nonnull byte[] subjectId, @Nonnull byte[] recipientId, @Nullable String cls, @Nullable String category, @Nullable String version) {
		String owner = owner(subjectId), recipient = Callers.subject(recipientId, context);
		List<MedicalDataObject> shared = store.all().stream().filter(m -> owner.equals(m.getOwner()) && m.getRecipients().contains(recipient)).toList();
		Predicate<MedicalDataObject> ofVersion = m -> (m.getVersion() + "").equals(version);
		// cls takes precedence over category. With neither, the version test is used only if some
		// shared MDO has that version, compared as text (version 2 matches "2"); otherwise every
		// shared MDO loses the recipient, which is also what a null version gives.
		shared.stream().filter(cls != null ? m -> cls.equals(m.getClassification()) : category != null ? m -> category.equals(m.getCategory())
				: shared.stream().anyMatch(ofVersion) ? ofVersion : m -> true).forEach(m -> {
					m.getRecipients().remove(recipient);
					store.save(m);
				});
		// Only a call with no cls, category or version also drops the stored token and keys for
		// the pair.
		if (cls == null && category == null && version == null) {
			rights.permissions().remove(List.of(owner, recipient));
		}
	}

	@Nullable
	@Override
	public byte[] retrieveMedicalDataPermissionsToken(@Nonnull byte[] subjectId, @Nullable String cls, @Nullable String category, @Nullable String version) {
		// Keyed with the caller as recipient, so no owner() check applies; null when the owner
		// saved nothing for this pair. cls, category and version do not affect the result.
		RightsStore.Permission permission = rights.permissions().get(List.of(Callers.subject(subjectId, context), Callers.caller(context)));
		return permission == null ? null : permission.token();
	}

	@Nonnull
	@Override
	public Collection<App> findAuthorizedApps(@Nonnull byte[] subjectId) {
		String owner = owner(subjectId);
		// Each pair whose first element is the owner becomes an App that carries only the
		// recipient as its id.
		return rights.permissions().keySet().stream().filter(k -> k.get(0).equals(owner)).map(k -> {
			App app = new App();
			app.setId(k.get(1));
			return app;
		}).toList();
	}
}
