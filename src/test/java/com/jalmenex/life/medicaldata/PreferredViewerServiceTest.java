/*
 * Sets two preferred viewers for alice through the remote service and reads them back, expecting
 * the same ids in the same order and two entries under alice in the map of all users' viewers.
 */
package com.jalmenex.life.medicaldata;

import static org.junit.Assert.assertEquals;

import com.jalmenex.life.appstore.dto.AppDetails;
import com.jalmenex.life.medicaldata.api.PreferredViewerService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class PreferredViewerServiceTest extends ServerTest {

	@Test
	public void setsAndReadsBackTwoViewersThroughEjbd() throws Exception {
		PreferredViewerService service = remote(PreferredViewerService.class, "alice");
		service.setPreferredViewers("alice", List.of("viewer-1", "viewer-2"));
		assertEquals(List.of("viewer-1", "viewer-2"), service.getPreferredViewers("alice").stream().map(AppDetails::getId).collect(Collectors.toList()));
		assertEquals(2, service.getAllPreferredViewers().get("alice").size());
	}
}
