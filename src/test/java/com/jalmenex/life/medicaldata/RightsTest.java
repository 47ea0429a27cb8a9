/*
 * Exercises the rights services through remote lookups as alice (owner), bob (recipient) and
 * carol, who is never granted anything and is expected to be denied. id is a random UUID for each
 * instance and serves as classification, token and submission flow, with its bytes b as key
 * material, so runs on the shared server do not collide. The tests cover permission tokens and
 * their clearing, MDO privacy passed on to children, classification rights checked locally with
 * HMAC and AES, legacy, insert and general rights, and submission rights.
 */
package com.jalmenex.life.medicaldata;

import static org.junit.Assert.*;

import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.*;
import com.jalmenex.life.medicaldata.dto.*;
import com.jalmenex.life.medicaldata.ejb.MdoStore;

import java.util.*;
import javax.crypto.*;
import javax.crypto.spec.*;
import javax.naming.*;

import org.joda.time.DateTime;
import org.junit.Test;

public class RightsTest extends ServerTest {

	final String id = UUID.randomUUID().toString();
	final byte[] b = id.getBytes(), alice = "alice".getBytes(), bob = "bob".getBytes();

	@Test
	public void permissionsClearingAndPrivacy() throws Exception {
		MedicalDataPermissionService a = remote(MedicalDataPermissionService.class, "alice");
		// alice saves permissions for bob with token b, which bob reads back below.
		a.saveMedicalDataPermissions(null, bob, b, List.of(b));
		assertArrayEquals(b, remote(MedicalDataPermissionService.class, "bob").retrieveMedicalDataPermissionsToken(alice, null, null, null));
		assertArrayEquals(b, remote(MedicalDataService.class, "bob").getMedicalDataPermissions(alice).iterator().next());
		assertThrows(AccessDeniedException.class, () -> remote(MedicalDataService.class, "carol").getMedicalDataPermissions(alice));
		assertTrue(a.findAuthorizedApps(null).stream().anyMatch(app -> app.getId().equals("bob")));
		assertThrows(AccessDeniedException.class, () -> remote(MedicalDataPermissionService.class, "carol").findAuthorizedApps(alice));
		// MdoStore is looked up locally in the same JVM, so the test can create MDOs and change
		// them directly, without a remote service.
		MdoStore store = (MdoStore) new InitialContext(new Hashtable<>(Map.of(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory"))).lookup("MdoStoreLocalBean");
		// x carries the classification id and y carries none, so the first clearing below can tell
		// them apart.
		MedicalDataObject x = store.create(MedicalDataObject.builder().owner("alice").classification(id).build()), y = store.create(new MedicalDataObject());
		// The assertions below read recipients from these local objects after remote calls, so the
		// store is expected to hand out its live instances.
		y.setOwner("alice");
		List.of(x, y).forEach(m -> m.getRecipients().add("bob"));
		// Clearing with classification id is expected to remove bob from x only.
		a.clearMedicalDataPermissions(null, bob, id, null, null);
		assertEquals(List.of(Set.of(), Set.of("bob")), List.of(x.getRecipients(), y.getRecipients()));
		// With no classification, bob is expected to go from every MDO and from the authorized
		// apps.
		a.clearMedicalDataPermissions(null, bob, null, null, null);
		assertTrue(y.getRecipients().isEmpty() && a.findAuthorizedApps(null).stream().noneMatch(app -> app.getId().equals("bob")));
		// Making y a child of x lets the true flag below carry PRIVATE down to y.
		x.getChildIds().add(y.getId());
		RightsService r = remote(RightsService.class, "alice");
		r.setMdoPrivacy(List.of(x.getId()), Privacy.PRIVATE, null, true);
		assertEquals(Privacy.PRIVATE, r.getMdoPrivacy(List.of(y.getId()), null).get(y.getId()));
	}

	@Test
	public void classificationRights() throws Exception {
		RightsService a = remote(RightsService.class, "alice");
		// The right is expected to hold a 16-byte IV followed by 48 bytes of AES ciphertext.
		byte[] right = a.getClassificationRight(id);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("medicaldata-secret".getBytes(), "HmacSHA256"));
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The AES key is the 32-byte HMAC-SHA256 of the user name, so AES-256 is used; the IV is
		// bytes 0 to 15 of the right.
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mac.doFinal(alice), "AES"), new IvParameterSpec(right, 0, 16));
		// The plaintext is the 32-byte HMAC of alice/id; PKCS5 adds a full 16-byte block when the
		// length is already a multiple of 16, hence 48 ciphertext bytes.
		assertArrayEquals(mac.doFinal(("alice/" + id).getBytes()), aes.doFinal(right, 16, 48));
		a.addClassificationRights(List.of(new ClassificationRight("", null, id, b, null, null)));
		assertArrayEquals(b, remote(RightsService.class, "carol").getClassificationRights(List.of(id), false).get(0).getKey());
		// The key bytes b are expected to map back to classification id.
		assertEquals(id, remote(MedicalDataService.class, "carol").getClassificationType(b));
		// Only the right under id matters for the reset; the one under x is expected not to appear
		// in its result.
		a.addOwnerClassificationRight("x", b, b, id);
		a.addOwnerClassificationRight(id, b, b, id);
		assertEquals(List.of(id), a.resetClassificationRight(id, b, b, id));
	}

	@Test
	public void legacyAndAccessRights() throws Exception {
		RightsService a = remote(RightsService.class, "alice"), b2 = remote(RightsService.class, "bob");
		AccessRight legacy = new AccessRight();
		legacy.setRecipientId("bob");
		legacy.setToken(id);
		a.addLegacyRights(List.of(legacy));
		// Reading from a minute back includes the legacy right just added.
		assertEquals(id, b2.getAccessRightsForRecipient("alice", DateTime.now().minusMinutes(1)).iterator().next().getToken());
		// Revoking returns the tokens of the rights removed.
		assertEquals(Set.of(id), a.revokeLegacyRights("alice", List.of("bob")));
		InsertRight insert = new InsertRight();
		insert.setRecipientId("bob");
		MedicalDataService data = remote(MedicalDataService.class, "bob");
		MedicalDataObject forAlice = MedicalDataObject.builder().owner("alice").build();
		// Without an insert right, bob cannot create an MDO owned by alice.
		assertThrows(AccessDeniedException.class, () -> data.createEntry(forAlice, null, null, null, null, null));
		a.addAccessRights(insert, new ClassificationRight("alice", "bob", id, b, null, null));
		assertTrue(b2.hasInsertRight("bob", "alice") && b2.getGrantedRightsByRecipient(null).stream().anyMatch(g -> g.isInsertRight() && g.getClassifications().contains(id)));
		data.createEntry(forAlice, null, null, null, null, null);
		// bob is expected to be denied alice's view of the rights she granted.
		assertThrows(AccessDeniedException.class, () -> b2.getGrantedRightsByOwner("alice"));
		a.revokeRights("bob", true, true);
		// Revoking with both flags set removes bob's insert right and his place among recipients.
		assertFalse(a.hasInsertRight("bob", "alice") || a.getAllRecipientsOfSharedMedicalData().contains("bob"));
	}

	@Test
	public void submissionRights() throws Exception {
		SubmissionRightsService a = remote(SubmissionRightsService.class, "alice");
		SubmissionRightEncrypted right = new SubmissionRightEncrypted();
		right.setDelegateeId("bob");
		right.setSubmissionFlow(id);
		String rightId = a.createSubmissionRight(right), mdoId = remote(MedicalDataService.class, "alice").createEntry(new MedicalDataObject(), null, null, null, null, null).getMdoId();
		MedicalDataService bobData = remote(MedicalDataService.class, "bob");
		// bob can reach alice's MDO only through a submission right for flow id.
		assertEquals(mdoId, bobData.fillKeyContainerForSubmission(mdoId, id, 0).getMdo().getId());
		ListPage page = new ListPage();
		page.setFilters(Map.of("submissionFlow", id));
		assertEquals(rightId, a.getAllSubmissionRights(page).get(0).getId());
		assertThrows(AccessDeniedException.class, () -> remote(SubmissionRightsService.class, "bob").removeSubmissionRight(rightId));
		a.removeSubmissionRight(rightId);
		// Once the right is removed, the same call is expected to be denied.
		assertThrows(AccessDeniedException.class, () -> bobData.fillKeyContainerForSubmission(mdoId, id, 0));
		assertTrue(a.getAssignedSubmissionRightsByOwner(id, "bob").isEmpty());
	}
}
