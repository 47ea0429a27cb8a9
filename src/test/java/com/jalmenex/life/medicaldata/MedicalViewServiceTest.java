/*
 * Exercises MedicalViewService through remote lookups as two users: alice owns a view made for
 * each test instance, and bob asks for access to it in the constructor, passing the byte array
 * {7}. The access filter f, keyed on that view's id, lets each test see the access entries tied to
 * the view, starting with bob's pending request. The tests check that accesses expire and requests
 * get granted, that only the owner removes records or deletes the view, that views, records and
 * data are found, and that ActionService removes an access only when given the matching bytes.
 */
package com.jalmenex.life.medicaldata;

import static org.junit.Assert.*;

import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.*;
import com.jalmenex.life.medicaldata.dto.*;

import java.util.*;

import org.joda.time.DateTime;
import org.junit.Test;

public class MedicalViewServiceTest extends ServerTest {

	/**
	 * JUnit 4 builds a new instance for each test, so each test gets its own view and its own
	 * request from bob.
	 */
	private final MedicalViewService alice = remote(MedicalViewService.class, "alice"), bob = remote(MedicalViewService.class, "bob");
	private final MedicalViewAccessFilter f = new MedicalViewAccessFilter();
	/**
	 * Field initializers run in order and before the constructor body, so alice exists here and
	 * the constructor can already use this id.
	 */
	private final String id = alice.createMedicalView(new MedicalViewEncrypted()).getId();

	public MedicalViewServiceTest() throws Exception {
		f.setFilters(Map.of("medicalViewId", id));
		// The bytes {7} sent with this request are the ones removeAction must match later.
		bob.requestAccess(id, new byte[] {7}, "s", "m");
	}

	@Test
	public void accessesExpireOrGetGranted() {
		// DateTime(0) is the 1970 epoch, already past, so this access counts as expired; the next
		// one, a day ahead, does not.
		var old = alice.createMedicalViewAccess(new DateTime(0), null, null, null);
		alice.createMedicalViewAccess(DateTime.now().plusDays(1), null, null, null);
		// Expects exactly the expired access to be removed and returned.
		assertEquals(List.of(old), alice.removeExpiredMedicalViewAccesses());
		var request = alice.findMedicalViewAccess(f).iterator().next();
		alice.setRequestMedicalViewKeySymEncrypted(request.getId(), new byte[1]);
		alice.grantAccess(request);
		alice.cleanupTokens();
		// The expected value is the request with its request id overwritten, which is how the test
		// expects the granted access to read back.
		request.setRequestId("");
		assertEquals(List.of(request), alice.findMedicalViewAccess(f));
	}

	@Test
	public void onlyTheOwnerRemovesRecordsOrTheView() throws Exception {
		// The same record object is synced twice under ids a and b, so the view holds two records.
		var r = new MedicalViewRecordEncrypted();
		r.setId("a");
		alice.syncMedicalViewRecords(id, List.of(r), null);
		r.setId("b");
		alice.syncMedicalViewRecords(id, List.of(r), null);
		var t = DateTime.now();
		// The short sleep makes the removal below happen strictly after t.
		Thread.sleep(5);
		assertThrows(AccessDeniedException.class, () -> bob.removeMedicalDataFromMedicalView(id, List.of("a")));
		alice.removeMedicalDataFromMedicalView(id, List.of("a"));
		// Both records were synced before t, so the single change expected since t is the removal
		// of a.
		assertEquals(1, alice.syncMedicalViewRecords(id, List.of(), t).size());
		assertThrows(AccessDeniedException.class, () -> bob.deleteMedicalView(id));
		alice.deleteMedicalView(id);
		// Deleting the view is expected to also drop every access entry for it, bob's request
		// included.
		assertEquals(0, alice.findMedicalViewAccess(f).size());
	}

	@Test
	public void findsViewsRecordsAndData() throws Exception {
		// The second view uses the first view's id as its normalized label and access credential,
		// so bob can find it by those values.
		var v = new MedicalViewEncrypted();
		v.setLabels(List.of(new byte[] {1}));
		v.setNormalizedLabelIds(List.of(id.getBytes()));
		v.setAccessCredential(id);
		String vid = alice.createMedicalView(v).getId();
		// This local f hides the access filter field within this test.
		var f = new MedicalViewFilter();
		f.setFilters(Map.of("id", vid));
		assertEquals(List.of(vid, vid, vid), List.of(bob.findMedicalViewsByFilter(f).iterator().next().getId(), bob.findByCredential(id).getId(),
				bob.getMedicalViewsByNormalizedLabels(List.of(id.getBytes())).iterator().next().getId()));
		assertTrue(bob.getMedicalViewsByLabelsEncrypted(List.of(new byte[] {1})).stream().anyMatch(x -> vid.equals(x.getId())));
		// Expects no match, because the credential stored is id and not vid.
		assertNull(bob.findByCredential(vid));
		assertEquals("http://localhost:8080/download/alice/" + vid, alice.getDownloadUrl(vid, null, null));
		var r = new MedicalViewRecordEncrypted();
		r.setId(vid);
		// A real MDO is created as alice, so the record points at data that exists.
		r.setMdoId(remote(MedicalDataService.class, "alice").createEntry(new MedicalDataObject(), null, null, null, null, null).getMdoId());
		alice.syncMedicalViewRecords(vid, List.of(r), null);
		assertEquals(alice.findMedicalViewRecords(vid), alice.getMedicalViewRecordsByMDOIds(List.of(r.getMdoId())));
		assertEquals(1, alice.getMedicalDataObjects(List.of(r.getMdoId())).size());
		// bob is expected to be denied alice's MDO.
		assertThrows(AccessDeniedException.class, () -> bob.getMedicalDataObjects(List.of(r.getMdoId())));
	}

	@Test
	public void actionsGoOnlyWithTheirToken() throws Exception {
		var actions = remote(ActionService.class, "alice");
		var ids = List.of(alice.findMedicalViewAccess(f).iterator().next().getId());
		// Wrong bytes {8} leave the request in place; {7}, as sent in the constructor, removes it.
		actions.removeAction(ids, List.of(new byte[] {8}));
		assertEquals(1, alice.findMedicalViewAccess(f).size());
		actions.removeAction(ids, List.of(new byte[] {7}));
		assertEquals(0, alice.findMedicalViewAccess(f).size());
	}
}
