/*
 * Runs the FHIR data service remotely against a local FHIR stub. Each test seeds resources through
 * alice with a fresh random id u, then checks retrieval, sharing with bob, Portavita and ZorgDoc
 * lookups, audit order and practice search. Refusals for carol and unknown owners are checked too.
 */
package com.jalmenex.life.medicaldata;

import static org.junit.Assert.*;

import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.FHIRDataService;
import com.jalmenex.life.medicaldata.dto.fhir.*;
import com.jalmenex.life.medicaldata.dto.fhir.audit.*;
import com.jalmenex.life.medicaldata.dto.fhir.portavita.*;
import com.jalmenex.life.medicaldata.dto.fhir.practice.*;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.v2.*;

import fhir.FhirServerStub;

import java.util.*;

import org.joda.time.DateTime;
import org.junit.*;

public class FHIRDataServiceTest extends ServerTest {

	private static String fhir;
	private final String u = UUID.randomUUID().toString();
	private final DateTime now = DateTime.now(), later = now.plusHours(1);

	@BeforeClass
	public static void stub() throws Exception {
		// Port 0 lets the stub take a free port; its URL is put into medicaldata.practice.url for
		// practice searches.
		fhir = FhirServerStub.start(0);
		System.setProperty("medicaldata.practice.url", fhir);
	}

	private static FHIRDataService as(String user) throws Exception {
		return remote(FHIRDataService.class, user);
	}

	private static void seed(String... resources) throws Exception {
		// Resources are written with single quotes for readability and turned into JSON double
		// quotes here.
		as("alice").sharePortavitaMeasurementsData(new PortavitaMeasurementsShareRequest().setEndpoint(fhir)
				.setObservations(Arrays.stream(resources).map(r -> r.replace('\'', '"')).toList()));
	}

	private FHIRRetrieveRequest retrieve(String type) {
		// Every retrieval asks for the resource with the test's own id u, so tests do not see each
		// other's data.
		return new FHIRRetrieveRequest().setEndpoint(fhir).setResourceType(type).setResourceId(u);
	}

	@Test
	public void retrievesAndShares() throws Exception {
		seed("{'resourceType':'Binary','id':'" + u + "','data':'UERG'}");
		assertTrue(as("alice").retrieveAndStoreMedicalData(retrieve("Binary")).contains("\"ids\":[\""));
		var b = new FHIRPDFADocumentBinaryRequest().setBinaryId(u).setFrom(now).setTo(now);
		// Before sharing, a query over the single instant now returns "{}".
		assertEquals("{}", as("alice").retrievePDFADocumentBinaryData(b));
		// Shares with bob for the period from now to later; the report must name the stored
		// Binary.
		assertTrue(as("alice").sharePatientData(new FHIRShareRequest().setEndpoint(fhir).setRecipients(List.of("bob")).setPeriods(Map.of(now, later)))
				.contains("Stored Binary/" + u));
		// Once the range reaches later, bob receives the shared data.
		assertTrue(as("bob").retrievePDFADocumentBinaryData(b.setTo(later)).contains("UERG"));
	}

	@Test
	public void answersPortavita() throws Exception {
		seed("{'resourceType':'DocumentReference','id':'" + u + "','subject':{'identifier':{'value':'" + u + "'}},'type':{'coding':[{'code':'c','display':'d'}]}}");
		as("alice").retrieveAndStoreMedicalData(retrieve("DocumentReference"));
		assertTrue(as("alice").retrievePortavitaPDFADocumentReferenceData(new PortavitaPDFADocumentReferenceRequest().setPatientBsn(u).setCodes(List.of("c"))
				.setDisplayNames(List.of("d")).setFrom(now).setTo(later)).contains(u));
	}

	@Test
	public void narrowsZorgDocToPatient() throws Exception {
		// The subject value is "p"+u, so a patient "p"+u matches and "q"+u does not.
		seed("{'resourceType':'DocumentReference','id':'" + u + "','subject':{'identifier':{'value':'p" + u + "'}}}");
		var r = new ZorgDocRequestWithPatientInformationV2().setFunctionality(fhir);
		r.setPatientBsn("p" + u).setFunctionalities(List.of(fhir));
		assertTrue(as("alice").retrieveZorgDocFunctionalities(r).get(0).getDocumentReferences().contains(u));
		r.setPatientBsn("q" + u);
		assertFalse(as("alice").retrieveZorgDocFunctionalitiesSecondRequest(r).getDocumentReferences().contains(u));
	}

	@Test
	public void keepsAuditOrder() throws Exception {
		seed("{'resourceType':'AuditEvent','entity':[{'what':{'reference':'Binary/" + u + "'}}]}");
		var r = new AuditDocumentRequest().setEndpoint(fhir).setBinaryIds(List.of("x", u));
		// Results follow the order of the requested ids: "x" has no audit event and u has one.
		assertEquals(List.of(false, true), as("alice").retrieveDocumentBinaryAuditData(r).stream().map(e -> e.getAuditEvents().contains(u)).toList());
	}

	@Test
	public void searchesPractices() throws Exception {
		seed("{'resourceType':'Organization','id':'p" + u + "','name':'" + u + "'}", "{'resourceType':'Organization','id':'q" + u + "','name':'" + u + "'}");
		// Two organizations carry the name u. Page 1 of size 1 must return the second one, q+u,
		// with a total of 2, so pages count from zero.
		var r = new PracticeSearchRequestExtendedPaged().setPage(1).setSize(1);
		r.setName(u);
		var page = as("alice").searchPracticeViewsExtendedPaged(r);
		assertEquals(List.of(2L, "q" + u), List.of(page.getTotalElements(), page.getContent().get(0).getId()));
		assertEquals(u, as("alice").searchPracticeById(new PracticeSearchByIdRequest().setId("p" + u)).getName());
		// An unknown practice id gives null, not an exception.
		assertNull(as("alice").searchPracticeById(new PracticeSearchByIdRequest().setId(u)));
	}

	@Test
	public void refusesCarolAndUnknownOwners() throws Exception {
		var e = new PortavitaEAppointmentsRequest().setPatientBsn(u);
		assertTrue(as("alice").retrievePortavitaEAppointmentsData(e).contains("available for " + u));
		// carol is refused, and so is a request on behalf of an owner who does not exist.
		assertThrows(AccessDeniedException.class, () -> as("carol").retrievePortavitaEAppointmentsData(e));
		assertThrows(AccessDeniedException.class, () -> as("alice").retrieveAndStoreMedicalData(retrieve("Binary").setOnBehalfOf("nobody-" + u)));
	}
}
