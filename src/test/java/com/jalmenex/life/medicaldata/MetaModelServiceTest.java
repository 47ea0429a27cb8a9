/*
 * Exercises MetaModelService as alice using schema JSON built in memory: json writes one type
 * record with this instance's type id and namespace, and zip wraps it as a single entry for
 * importSchemasFromZip. Both names embed System.nanoTime, which keeps each instance's types apart
 * from those of other tests on the same server. The tests cover import, lookup and deletion of
 * types, the request, reject and accept workflow, import from a schema folder, and retrieving and
 * deleting a whole namespace.
 */
package com.jalmenex.life.medicaldata;

import static com.jalmenex.life.medicaldata.dto.SchemaTypeStatus.*;
import static org.junit.Assert.*;

import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.MetaModelService;
import com.jalmenex.life.medicaldata.dto.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

import org.junit.Test;

public class MetaModelServiceTest extends ServerTest {

	private final long n = System.nanoTime();
	private final String ns = "NS-#-" + n, id = "T" + n;
	private final SchemaTypeFilter f = new SchemaTypeFilter();
	private final MetaModelService s;

	public MetaModelServiceTest() throws Exception {
		s = remote(MetaModelService.class, "alice");
	}

	private byte[] json(String d) {
		// Backticks become double quotes, so the JSON needs no escaping; d goes in as a string
		// value, which is why the definitions use single quotes.
		return ("{`typeId`:`" + id + "`,`namespace`:`" + ns + "`,`definition`:`" + d + "`}").replace('`', '"').getBytes();
	}

	private byte[] zip(String d) throws Exception {
		var bytes = new ByteArrayOutputStream();
		try (var zip = new ZipOutputStream(bytes)) {
			// The schema sits two folders deep inside the archive, and the import is expected to
			// find it there.
			zip.putNextEntry(new ZipEntry("104/S/schema.json"));
			zip.write(json(d));
		}
		return bytes.toByteArray();
	}

	@Test
	public void types() throws Exception {
		s.importSchemasFromZip(zip("{'a':'int'}"));
		assertEquals("{'a':'int'}", s.findDefinition(id));
		// Expects namespace, type id and a trailing underscore joined by underscores, e.g. ns
		// NS-#-5 and id T5 give NS-#-5_T5_.
		assertEquals(Map.of(id, ns + "_" + id + "_"), s.getTypes(ns));
		assertEquals(List.of(id), s.getTypeNames(ns));
		f.setNamespace(ns);
		assertEquals(List.of(s.getSchemaType(id)), s.findSchemaTypes(f));
		assertEquals("1.0.0", s.getVersion());
		// Only the unknown id comes back.
		assertEquals(Set.of("x"), s.validateTypeIds(List.of(id, "x")));
		s.deleteSchemaType(id);
		assertNull(s.findType(id));
		// After deletion findType gives null, while getType throws.
		assertThrows(AccessDeniedException.class, () -> s.getType(id));
	}

	@Test
	public void requests() {
		// The returned job id is what updateStatus takes.
		String job = s.requestType(id, "d", "c");
		assertEquals(REQUESTED, s.getSchemaType(id).getStatus());
		s.updateStatus(job, REJECTED);
		assertNull(s.findType(id));
		s.updateStatus(s.requestTypes(List.of(s.getSchemaType(id))), ACCEPTED);
		assertEquals(id + "_", s.getType(id));
	}

	@Test
	public void imports() throws Exception {
		var file = Files.createTempDirectory("s").resolve("schema.json");
		Files.write(file, json(""));
		// The embedded container runs in this JVM, so the service sees this property.
		System.setProperty("medicaldata.schema.dir", "" + file.getParent());
		assertEquals(List.of("" + file), s.getImportableSchemas());
		s.importSchemas();
		// The report is expected to list the deletion of the old type before the import of the new
		// one.
		assertEquals("deleted " + id + "\nimported " + id + "\n", s.importSchemasFromZip(zip("{'b':'int'}")));
		assertEquals("{'b':'int'}", s.findDefinition(id));
	}

	@Test
	public void namespaces() throws Exception {
		s.importSchemasFromZip(zip(""));
		f.setAttributeTypeFilter("ref");
		var r = s.retrieveSchemaTypesForNamespace(ns, f).iterator().next();
		assertEquals("{'ref':'" + ns + "_" + id + "'}", r.getDefinition());
		// Expects namespace and type id lowercased and joined by a dash, with the "#-" dropped: n
		// = 5 gives ns-5-t5.
		assertEquals("ns-" + n + "-t" + n, r.getTypeId());
		assertEquals(1, (int) s.deleteSchemaTypesForNamespace(ns, null));
		assertNull(s.findType(id));
	}
}
