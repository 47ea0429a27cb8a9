// Stands in for the remote FHIR servers (MedMij/Portavita parties, ZorgDoc functionalities, audit and practice directories).
package fhir;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.*;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.*;

/**
 * A FHIR REST server in memory on 127.0.0.1: stores what is POSTed or PUT, answers reads and searches from what it holds.
 */
public class FhirServerStub {

	private static final ObjectMapper JSON = new ObjectMapper();

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0])));
	}

	/** Starts one on the port (0: a free one); returns its base URL. */
	public static String start(int port) throws IOException {
		Map<String, ObjectNode> stored = new TreeMap<>();
		var server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> {
			String[] path = x.getRequestURI().getPath().split("/");
			String query = x.getRequestURI().getRawQuery();
			ObjectNode answer = JSON.createObjectNode();
			boolean get = x.getRequestMethod().equals("GET");
			if (get && path.length > 2) {
				answer = stored.get(path[1] + "/" + path[2]);
			} else if (get) {
				var entries = answer.put("resourceType", "Bundle").put("type", "searchset").putArray("entry");
				// Matches a resource when every query value, JSON-quoted, occurs anywhere in its
				// JSON text, whatever the parameter name; a FHIR server matches each value against
				// its named search parameter.
				stored.values().stream().filter(r -> r.path("resourceType").asText().equals(path[1]) && (query == null || Arrays.stream(query.split("&"))
						.filter(p -> p.contains("=")).map(p -> TextNode.valueOf(URLDecoder.decode(p.substring(p.indexOf('=') + 1), UTF_8)).toString())
						.allMatch(r.toString()::contains))).forEach(r -> entries.addObject().set("resource", r));
			} else if (path.length > 1) {
				answer = (ObjectNode) JSON.readTree(x.getRequestBody());
				store(stored, path.length > 2 ? answer.put("id", path[2]) : answer, path[1]);
			} else {
				var issues = answer.put("resourceType", "OperationOutcome").putArray("issue");
				JSON.readTree(x.getRequestBody()).path("entry").forEach(e -> issues.addObject().put("severity", "information").put("code", "informational")
						.put("diagnostics", "Stored " + store(stored, (ObjectNode) e.get("resource"), e.get("resource").path("resourceType").asText())));
			}
			byte[] out = (answer == null ? "" : answer.toString()).getBytes(UTF_8);
			x.sendResponseHeaders(answer == null ? 404 : 200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static String store(Map<String, ObjectNode> stored, ObjectNode resource, String type) {
		// An id already in the body is kept, whereas FHIR create has the server assign its own id.
		String id = resource.path("id").asText(UUID.randomUUID().toString());
		stored.put(type + "/" + id, resource.put("resourceType", type).put("id", id));
		return type + "/" + id;
	}
}
