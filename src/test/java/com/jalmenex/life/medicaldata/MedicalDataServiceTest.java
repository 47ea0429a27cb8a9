/*
 * Runs the medical data service remotely as alice, bob and carol. MDOs are created with a random
 * key and one 4-byte data array, using the per-test id u as type and external id. The tests cover
 * classifications and quota, versioned updates, deletion and synchronisation, key container trees,
 * hierarchies and ad-hoc copies.
 */
package com.jalmenex.life.medicaldata;

import static org.junit.Assert.*;

import com.jalmenex.life.common.dto.KeyContainer;
import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.FilterManagementService;
import com.jalmenex.life.medicaldata.api.MedicalDataService;
import com.jalmenex.life.medicaldata.api.PhrQuotaService;
import com.jalmenex.life.medicaldata.dto.*;

import java.util.*;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class MedicalDataServiceTest extends ServerTest {

	private final String u = UUID.randomUUID().toString();
	private final MedicalDataService s = as("alice"), bob = as("bob");

	/**
	 * Declared only so the field initialisers may throw the checked exception from as.
	 */
	public MedicalDataServiceTest() throws Exception {
	}

	private static MedicalDataService as(String user) throws Exception {
		return remote(MedicalDataService.class, user);
	}

	private static String mdo(MedicalDataService s, MedicalDataObject.MedicalDataObjectBuilder m) {
		// The random key serves as the MDO key and under attribute "a"; the single new byte[4] is
		// what the quota test counts.
		byte[] key = UUID.randomUUID().toString().getBytes();
		return s.createEntry(m.build(), null, key, null, List.of(new byte[4]), Map.of("a", key)).getMdoId();
	}

	private String mdo(String... childIds) {
		return mdo(s, MedicalDataObject.builder().type(u).externalId(u).externalSystem("x").childIds(List.of(childIds)));
	}

	/**
	 * Renders a container as its id followed by the list of its children, for example "r[m[l[]]]".
	 */
	private static String tree(KeyContainer c) {
		return c.getMdo().getId() + c.getChildren().stream().map(MedicalDataServiceTest::tree).toList();
	}

	private static void denied(ThrowingRunnable call) {
		assertThrows(AccessDeniedException.class, call);
	}

	@Test
	public void keepsClassificationsAndQuota() throws Exception {
		s.addClassification(new String[] {u, "c", "l", "d"});
		assertArrayEquals(new String[] {"c", "l", "d"}, s.getClassificationsByCategory(List.of("c")).get(u));
		PhrQuotaService quota = remote(PhrQuotaService.class, "carol");
		long before = quota.getQuotaUsed(null);
		mdo(as("carol"), MedicalDataObject.builder());
		// One new MDO with one 4-byte array raises carol's quota by exactly 4.
		assertEquals(before + 4, quota.getQuotaUsed("carol"));
	}

	@Test
	public void findsAndUpdatesEntries() throws Exception {
		MedicalDataObject old = s.getEntry(mdo());
		MedicalDataFilter f = new MedicalDataFilter();
		f.setTypes(List.of(u));
		assertNull(old.getData());
		assertEquals(1, s.getEntries(f, null).size());
		denied(() -> as("carol").getEntry(old.getId()));
		// A plain update moves the version from 0 to 1, and passing false as the last argument is
		// refused.
		assertEquals(1, s.updateEntry(old, null, null, null).getVersion());
		denied(() -> s.updateEntry(old, null, null, false));
		MedicalDataRecord r = new MedicalDataRecord();
		r.setMdo(old);
		r.setAttrContainers(old.getAttrContainers());
		r.setUniqueContentAttributes(List.of("a"));
		// Writing the same record through createOrUpdateEntries moves the version to 2.
		assertEquals(2, s.createOrUpdateEntries(List.of(r), null).get(0).getVersion());
	}

	@Test
	public void deletesAndSynchronizes() throws Exception {
		DateTime since = DateTime.now().minusSeconds(1);
		String child = mdo(), free = mdo(), parent = mdo(s, MedicalDataObject.builder().childIds(List.of(child)));
		MedicalDataFilter f = new MedicalDataFilter();
		f.setTypes(List.of(u));
		f.setFilterId(u);
		// Only child and free have type u, so the parent is not counted.
		assertEquals(2, s.synchronize(since, f, null, null).getChanged().size());
		denied(() -> s.deleteEntries(List.of(free, child), false));
		s.deleteEntry(child, true);
		// child is already deleted, so deleting by external id removes only free.
		assertEquals(List.of(free), s.deleteEntriesByExId(List.of(u), "x", u, null));
		s.deleteEntry(parent, null);
		assertEquals(Set.of(child, free), s.synchronize(since, f, null, null).getDeleted());
		// Deletions are reported once per filter id; a second synchronize reports none.
		assertEquals(Set.of(), s.synchronize(since, f, null, null).getDeleted());
	}

	@Test
	public void deleteFilterEntriesForgetsDeliveredIds() throws Exception {
		DateTime since = DateTime.now().minusSeconds(1);
		MedicalDataFilter f = new MedicalDataFilter();
		f.setMdoIds(List.of(mdo()));
		f.setFilterId(u);
		assertEquals(1, s.synchronize(since, f, null, null).getChanged().size());
		remote(FilterManagementService.class, "alice").deleteFilterEntries(u);
		s.deleteEntries(f.getMdoIds(), null);
		// After the filter's entries are cleared, a later deletion is not reported for that
		// filter.
		assertEquals(Set.of(), s.synchronize(since, f, null, null).getDeleted());
	}

	@Test
	public void fillsKeyContainersAndHierarchies() throws Exception {
		String leaf = mdo(), mid = mdo(leaf), root = mdo(mid);
		assertEquals(root + "[" + mid + "[" + leaf + "[]]]", tree(s.fillKeyContainer(root, null)));
		// With depth 1 from root, mid appears without its children.
		assertEquals(root + "[" + mid + "[]]", tree(s.fillKeyContainerForSubmission(root, u, 1)));
		s.updateEntry(s.getEntry(leaf), null, null, null);
		s.setSymmetricMdoKeys(Map.of(root, u.getBytes()));
		assertEquals(root + "[" + mid + "[]]", tree(s.fillAdHocKeyContainer(u.getBytes(), null)));
		String h = s.createMdoHierarchy(u, List.of(leaf)).getRoot().getId();
		s.updateMdoHierarchy(h, u, List.of(mid));
		assertEquals(2, s.getMdosByHierarchy(h, false).size());
		// mid has two parents: root and the hierarchy root.
		assertEquals(2, s.getParentMdosForChildren(List.of(mid)).get(mid).size());
		s.deleteMdoHierarchyByRootMdo(u);
		denied(() -> s.getEntry(h));
	}

	@Test
	public void acquiresAndCleansUpAdHocMdos() throws Exception {
		String id = mdo();
		String copy = bob.acquireAdHocMdo(bob.getAdHocMdo(s.getEntry(id).getKey(), null), List.of()).getMdoId();
		bob.setMdoViewed(copy);
		bob.flipMdoViewedFlag(List.of(copy, id));
		// Zero hours makes the copy outdated at once; the property is cleared afterwards so other
		// tests are not affected.
		System.setProperty("medicaldata.adHocHours", "0");
		assertEquals("1", bob.cleanupOutdatedAdHocMdos());
		System.clearProperty("medicaldata.adHocHours");
		denied(() -> s.getEntry(id));
	}
}
