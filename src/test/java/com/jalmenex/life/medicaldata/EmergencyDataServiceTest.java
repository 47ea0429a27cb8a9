/*
 * Runs the emergency data service remotely as alice and bob, and checks key derivation, per-caller
 * isolation, deletion by token id and the paged action log.
 */
package com.jalmenex.life.medicaldata;

import static org.junit.Assert.*;

import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.medicaldata.api.EmergencyDataService;
import com.jalmenex.life.medicaldata.dto.*;

import java.util.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class EmergencyDataServiceTest extends ServerTest {

	@Test
	public void keepsTheCallersEntriesAndLogs() throws Exception {
		EmergencyDataService a = remote(EmergencyDataService.class, "alice"), b = remote(EmergencyDataService.class, "bob");
		EmergencyEntry e1 = new EmergencyEntry(), e2 = new EmergencyEntry();
		String t1 = UUID.randomUUID().toString();
		e1.setTokenId(t1);
		e1.setToken(t1.getBytes());
		e1.setClassification("allergy");
		e2.setTokenId(t1 + 2);
		e2.setEncryptedKey(new byte[] {7});
		a.createEntries(List.of(e1, e2));
		var ids = new HashMap<String, String>();
		a.getEntries().forEach(m -> ids.put(m.getExternalId(), m.getId()));
		String id1 = ids.get(t1), id2 = ids.get(t1 + 2);
		// An entry with a token gets, as its key, the HMAC-SHA256 of its token id under
		// "emergency-secret". An entry with an encrypted key returns that key as given.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("emergency-secret".getBytes(), "HmacSHA256"));
		assertArrayEquals(mac.doFinal(t1.getBytes()), a.getEntry(id1).getKey());
		assertArrayEquals(new byte[] {7}, a.getEntry(id2).getKey());
		assertEquals("allergy", a.getEntry(id1).getClassification());
		assertEquals("1.0.0", a.getVersion());
		assertFalse(b.getEntryIds().contains(id1));
		// Deletion goes by the token id, not by the generated MDO id.
		a.deleteEntries(List.of(t1));
		assertTrue(a.getEntryIds().contains(id2) && !a.getEntryIds().contains(id1));
		ListPage page = new ListPage();
		page.setFilters(Map.of("targetId", id1));
		page.setOffset(1);
		var logs = a.findEmergencyDataLogs(page);
		// Two log entries target id1; the total ignores the offset, and after one entry is skipped
		// the first returned is the delete.
		assertEquals(2, logs.getTotalCount());
		assertEquals("delete", logs.getEntries().get(0).getAction());
	}
}
