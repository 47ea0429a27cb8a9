/*
 * Serves FHIR requests in two ways: reading stored MDOs of one FHIR type that the caller may read,
 * filtering them by creation time and JSON content and wrapping them in a Bundle; and calling
 * remote FHIR endpoints over HTTP, storing fetched resources as new MDOs or returning replies as
 * text. Practice searches go to a directory whose base comes from a system property.
 * RequiresAnyInterceptor checks the roles on the bean's interfaces before each method runs.
 */
package com.jalmenex.life.medicaldata.ejb;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.common.security.RequiresAnyInterceptor;
import com.jalmenex.life.medicaldata.api.FHIRDataService;
import com.jalmenex.life.medicaldata.dto.MedicalDataObject;
import com.jalmenex.life.medicaldata.dto.fhir.*;
import com.jalmenex.life.medicaldata.dto.fhir.audit.*;
import com.jalmenex.life.medicaldata.dto.fhir.portavita.*;
import com.jalmenex.life.medicaldata.dto.fhir.practice.*;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.*;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.v2.*;

import java.io.IOException;
import java.net.*;
import java.net.http.*;
import java.util.*;
import java.util.stream.*;

import javax.annotation.*;
import javax.ejb.*;
import javax.interceptor.Interceptors;

import org.joda.time.*;

/**
 * Talks FHIR over HTTP with the remote parties and keeps what it retrieves as MDOs.
 */
@Stateless
@Interceptors(RequiresAnyInterceptor.class)
public class FHIRDataServiceBean implements FHIRDataService {

	/**
	 * One mapper serves every instance; it is never reconfigured, only used to read and build
	 * nodes.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	@EJB
	private MdoStore store;

	@Resource
	private SessionContext context;

	@Override
	public String retrievePortavitaHEPDData(@Nonnull PortavitaHEPDRequest r) {
		// Keeps DiagnosticReports created in the range where any field named "value", at any
		// depth, equals the BSN text.
		return bundle(stored("DiagnosticReport").filter(m -> in(m, r.getFrom(), r.getTo())).map(FHIRDataServiceBean::resource)
				.filter(d -> d.findValuesAsText("value").contains(r.getPatientBsn())));
	}

	@Override
	public String retrievePortavitaEAppointmentsData(@Nonnull PortavitaEAppointmentsRequest r) {
		// Answers every patient with the same not-found OperationOutcome, without calling
		// anywhere.
		var o = JSON.createObjectNode().put("resourceType", "OperationOutcome");
		o.putArray("issue").addObject().put("severity", "information").put("code", "not-found")
				.put("diagnostics", "No eAppointments available for " + r.getPatientBsn());
		return o.toString();
	}

	@Override
	public String sharePortavitaMeasurementsData(@Nonnull PortavitaMeasurementsShareRequest r) {
		// POSTs a Bundle of the observation strings to the endpoint root; each string is embedded
		// unescaped, so it must already be JSON.
		return call(r.getEndpoint(), "", bundle(r.getObservations().stream())).toString();
	}

	@Override
	public String retrievePortavitaPDFADocumentReferenceData(@Nonnull PortavitaPDFADocumentReferenceRequest r) {
		// Also needs at least one shared code and one shared display name; an empty codes or
		// displayNames list therefore matches nothing.
		return bundle(stored("DocumentReference").filter(m -> in(m, r.getFrom(), r.getTo())).map(FHIRDataServiceBean::resource)
				.filter(d -> d.findValuesAsText("value").contains(r.getPatientBsn()) && !Collections.disjoint(d.findValuesAsText("code"), r.getCodes())
						&& !Collections.disjoint(d.findValuesAsText("display"), r.getDisplayNames())));
	}

	@Override
	public String retrievePortavitaPDFADocumentBinaryData(@Nonnull PortavitaPDFADocumentBinaryRequest r) {
		// First stored Binary with this external id, with no time filter, or "{}" when none is
		// found.
		return stored("Binary").filter(m -> r.getBinaryId().equals(m.getExternalId())).map(m -> resource(m).toString()).findFirst().orElse("{}");
	}

	@Override
	public String retrieveAndStoreMedicalData(@Nonnull FHIRRetrieveRequest r) {
		String by = r.getOnBehalfOf(), id = r.getResourceId();
		// onBehalfOf is accepted only if some stored MDO already has that owner.
		if (by != null && store.all().stream().noneMatch(m -> by.equals(m.getOwner()))) {
			throw new AccessDeniedException("Unknown owner " + by);
		}
		// GETs resourceType, or resourceType/id when an id is given.
		JsonNode a = call(r.getEndpoint(), r.getResourceType() + (id == null ? "" : "/" + id), null);
		var o = JSON.createObjectNode();
		o.putObject("meta").putArray("tag").addObject().put("code", r.getResourceType());
		// Without an id, every "resource" node in the search reply becomes an MDO; with one, the
		// whole reply is a single resource; the returned ids are the new MDO ids.
		var ids = o.putArray("ids");
		(id == null ? a.findValues("resource") : List.of(a)).forEach(res -> ids.add(store.create(MedicalDataObject.builder()
				.owner(by == null ? Callers.caller(context) : by).type(r.getResourceType()).externalId(res.path("id").asText())
				.externalSystem(r.getEndpoint()).data(List.of(res.toString().getBytes(UTF_8))).build()).getId()));
		return o.toString();
	}

	@Override
	public String retrievePDFADocumentBinaryData(@Nonnull FHIRPDFADocumentBinaryRequest r) {
		return stored("Binary").filter(m -> r.getBinaryId().equals(m.getExternalId()) && in(m, r.getFrom(), r.getTo()))
				.map(m -> resource(m).toString()).findFirst().orElse("{}");
	}

	@Override
	public String sharePatientData(@Nonnull FHIRShareRequest r) {
		// Periods map each start to its end; an MDO of the caller goes when its creation time lies
		// in any one of them.
		var mdos = store.all().stream()
				.filter(m -> Callers.caller(context).equals(m.getOwner()) && r.getPeriods().entrySet().stream().anyMatch(p -> in(m, p.getKey(), p.getValue()))).toList();
		// The send happens before recipients change, so a failed call leaves every MDO unshared.
		var answer = call(r.getEndpoint(), "", bundle(mdos.stream().map(FHIRDataServiceBean::resource))).toString();
		mdos.forEach(m -> {
			// Recipients form a set, so sharing again with the same id adds nothing.
			m.getRecipients().addAll(r.getRecipients());
			store.save(m);
		});
		return answer;
	}

	@Override
	public List<ZorgDocResponse> retrieveZorgDocFunctionalities(@Nonnull ZorgDocRequestWithPatientInformation r) {
		// One GET per functionality, in list order, each carrying the patient's BSN.
		return r.getFunctionalities().stream().map(f -> zorgDoc(f, r.getPatientBsn())).toList();
	}

	@Override
	public List<ZorgDocResponse> retrieveZorgDocPotentialFunctionalities(@Nonnull ZorgDocRequestWithoutPatientInformation r) {
		// With a null BSN the query string has no parameters.
		return r.getFunctionalities().stream().map(f -> zorgDoc(f, null)).toList();
	}

	@Override
	public List<ZorgDocResponse> retrieveZorgDocPotentialFunctionalitiesFirstRequest(@Nonnull ZorgDocRequestWithoutPatientInformationV2 r) {
		return retrieveZorgDocPotentialFunctionalities(r);
	}

	@Override
	public ZorgDocResponse retrieveZorgDocFunctionalitiesSecondRequest(@Nonnull ZorgDocRequestWithPatientInformationV2 r) {
		return zorgDoc(r.getFunctionality(), r.getPatientBsn());
	}

	@Override
	public List<AuditEventResponse> retrieveAuditData(@Nonnull AuditRequest r) {
		// One AuditEvent search per entity: "Binary/7" gives "AuditEvent?&entity=Binary%2F7".
		return r.getEntities().stream().map(e -> new AuditEventResponse().setEntity(e)
				.setAuditEvents(call(r.getEndpoint(), "AuditEvent?" + q("entity", e), null).toString())).toList();
	}

	@Override
	public List<AuditEventResponse> retrieveDocumentBinaryAuditData(@Nonnull AuditDocumentRequest r) {
		return retrieveAuditData(new AuditRequest().setEndpoint(r.getEndpoint()).setEntities(r.getBinaryIds().stream().map(id -> "Binary/" + id).toList()));
	}

	@Override
	public List<MedMijPracticeViewDto> searchPracticeViewsForFrontend(@Nonnull PracticeSearchRequest r) {
		return practices(r, null).map(o -> practice(o, new MedMijPracticeViewDto())).toList();
	}

	@Override
	public List<MedMijPracticeViewExtendedDto> searchPracticeViewsExtended(@Nonnull PracticeSearchRequestExtended r) {
		return practices(r, r.getAgbCode()).map(o -> practice(o, new MedMijPracticeViewExtendedDto())).toList();
	}

	@Override
	public PageResponseWrapper searchPracticeViewsExtendedPaged(@Nonnull PracticeSearchRequestExtendedPaged r) {
		var all = searchPracticeViewsExtended(r);
		// page is zero-based: page 2, size 10 skips 20 and returns up to 10; the long cast keeps
		// page*size from overflowing int, and the total counts all matches.
		return new PageResponseWrapper().setContent(all.stream().skip((long) r.getPage() * r.getSize()).limit(r.getSize()).toList())
				.setTotalElements(all.size());
	}

	@Override
	public MedMijPracticeViewExtendedAllFieldsDto searchPracticeById(@Nonnull PracticeSearchByIdRequest r) {
		var o = call(directory(), "Organization/" + r.getId(), null);
		// null when the directory answers with status 300 or above.
		return o == null ? null : practice(o, new MedMijPracticeViewExtendedAllFieldsDto());
	}

	private Stream<MedicalDataObject> stored(String type) {
		// Only MDOs of the type that MdoStore.canRead accepts for the caller.
		return store.all().stream().filter(m -> type.equals(m.getType()) && MdoStore.canRead(m, Callers.caller(context)));
	}

	private static JsonNode resource(MedicalDataObject m) {
		// Parses the first data chunk as a JSON object; no data or invalid JSON falls back to a
		// Binary node carrying the MDO id and the raw bytes, base64-encoded.
		byte[] d = m.getData() == null || m.getData().isEmpty() ? new byte[0] : m.getData().get(0);
		try {
			return JSON.readValue(d, ObjectNode.class);
		} catch (IOException e) {
			return JSON.createObjectNode().put("resourceType", "Binary").put("id", m.getId()).put("data", d);
		}
	}

	private static boolean in(MedicalDataObject m, DateTime from, DateTime to) {
		// Joda intervals include the start and exclude the end; a null bound or a null creation
		// time stands for now, and an end before the start throws.
		return new Interval(from, to).contains(m.getCreated());
	}

	private static String bundle(Stream<?> resources) {
		// Each element's text goes in unescaped: resources a and b give
		// {"resourceType":"Bundle","type":"collection","entry":[{"resource":a},{"resource":b}]},
		// and none gives an empty entry array.
		return resources.map(r -> "{\"resource\":" + r + "}")
				.collect(Collectors.joining(",", "{\"resourceType\":\"Bundle\",\"type\":\"collection\",\"entry\":[", "]}"));
	}

	private static ZorgDocResponse zorgDoc(String endpoint, String bsn) {
		return new ZorgDocResponse().setFunctionality(endpoint).setDocumentReferences(call(endpoint, "DocumentReference?" + q("patient", bsn), null).toString());
	}

	private static String directory() {
		return System.getProperty("medicaldata.practice.url", "http://localhost:8090/");
	}

	private static Stream<JsonNode> practices(PracticeSearchRequest r, String agbCode) {
		// Parameters that are null drop out, so the extended search only adds identifier when an
		// AGB code is given.
		return call(directory(), "Organization?" + q("name", r.getName()) + q("address-city", r.getCity()) + q("identifier", agbCode), null)
				.findValues("resource").stream();
	}

	private static <T extends MedMijPracticeViewDto> T practice(JsonNode o, T v) {
		// A missing id gives an empty string, while missing name, city and later fields give null;
		// city, postal code and AGB code come from the first address and first identifier.
		v.setId(o.path("id").asText()).setName(o.path("name").asText(null)).setCity(o.at("/address/0/city").asText(null));
		if (v instanceof MedMijPracticeViewExtendedDto e) {
			e.setPostalCode(o.at("/address/0/postalCode").asText(null)).setAgbCode(o.at("/identifier/0/value").asText(null));
		}
		// The all-fields type extends the extended type, so it gets both blocks.
		if (v instanceof MedMijPracticeViewExtendedAllFieldsDto f) {
			f.setJson(o.toString());
		}
		return v;
	}

	private static String q(String name, String value) {
		// q("name", "Den Haag") gives "&name=Den+Haag"; a null value gives "", leaving the
		// parameter out.
		return value == null ? "" : "&" + name + "=" + URLEncoder.encode(value, UTF_8);
	}

	private static JsonNode call(String base, String path, String body) {
		// One trailing slash is cut from the base before the path is joined with "/", so a base
		// with or without it gives the same address.
		var b = HttpRequest.newBuilder(URI.create(base.replaceAll("/$", "") + "/" + path)).header("Content-Type", "application/fhir+json");
		try {
			// A null body sends a GET, otherwise a POST; a new client is built for each call.
			var a = HttpClient.newHttpClient().send((body == null ? b : b.POST(HttpRequest.BodyPublishers.ofString(body))).build(),
					HttpResponse.BodyHandlers.ofString());
			// Any status below 300 is parsed as JSON, anything else yields null; I/O and interrupt
			// failures are rethrown as IllegalStateException.
			return a.statusCode() < 300 ? JSON.readTree(a.body()) : null;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
