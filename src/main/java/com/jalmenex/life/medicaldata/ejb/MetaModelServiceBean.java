/*
 * Keeps schema types in one in-memory map keyed by type id, taken from Memory under the name
 * "schemaTypes", so every pooled instance of this stateless bean reads and writes the same
 * entries. Types arrive in two ways. Requests are stored as REQUESTED and grouped under a random
 * job id, which updateStatus later uses to move the whole group. Imports read JSON schema files
 * from a directory or a zip and store them as ACCEPTED at once. Definition lookups, qualified
 * names and id validation see only ACCEPTED types, and namespace queries match a prefix of the
 * qualified name built by q.
 */
package com.jalmenex.life.medicaldata.ejb;

import static com.jalmenex.life.medicaldata.dto.SchemaTypeStatus.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.MetaModelService;
import com.jalmenex.life.medicaldata.dto.*;

import java.io.ByteArrayInputStream;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

import javax.annotation.*;
import javax.ejb.*;

import lombok.SneakyThrows;

/**
 * Keeps the schema types by id.
 */
@Stateless
public class MetaModelServiceBean implements MetaModelService {

	@EJB
	private Memory memory;

	private Map<String, SchemaType> types() {
		return memory.map("schemaTypes");
	}

	/**
	 * Qualified name: the namespace and "_" when a namespace is set, then the type id and a
	 * trailing "_". For example, namespace "ns" and id "T" give "ns_T_", and no namespace gives
	 * "T_".
	 */
	private static String q(SchemaType t) {
		return (t.getNamespace() == null ? "" : t.getNamespace() + "_") + t.getTypeId() + "_";
	}

	/**
	 * Only ACCEPTED types count, so a REQUESTED or unknown id gives an empty Optional.
	 */
	private Optional<SchemaType> defined(String typeId) {
		return Optional.ofNullable(types().get(typeId)).filter(t -> t.getStatus() == ACCEPTED);
	}

	/**
	 * A null namespace or status drops that condition. The namespace is a plain prefix test on q,
	 * so "ns" matches "ns_A_" and also "nsx_B_".
	 */
	private Stream<SchemaType> in(String ns, SchemaTypeStatus status) {
		return types().values().stream().filter(t -> (ns == null || q(t).startsWith(ns)) && (status == null || status == t.getStatus()));
	}

	@Nullable
	@Override
	public String findDefinition(@Nonnull String typeId) {
		return defined(typeId).map(SchemaType::getDefinition).orElse(null);
	}

	@Nullable
	@Override
	public String findType(@Nonnull String typeId) {
		return defined(typeId).map(MetaModelServiceBean::q).orElse(null);
	}

	@Nonnull
	@Override
	public String getType(@Nonnull String typeId) {
		// Same lookup as findType, but a missing or non-accepted type raises AccessDeniedException
		// instead of returning null.
		return Optional.ofNullable(findType(typeId)).orElseThrow(() -> new AccessDeniedException("No type " + typeId));
	}

	@Nonnull
	@Override
	public Map<String, String> getTypes(@Nonnull String namespace) {
		return in(namespace, ACCEPTED).collect(Collectors.toMap(SchemaType::getTypeId, MetaModelServiceBean::q));
	}

	@Nonnull
	@Override
	public Collection<String> getTypeNames(@Nonnull String namespace) {
		// Only the type ids are returned, in natural string order; the qualified names are
		// dropped.
		return getTypes(namespace).keySet().stream().sorted().toList();
	}

	@Nonnull
	@Override
	public Collection<SchemaType> findSchemaTypes(@Nonnull SchemaTypeFilter filter) {
		return in(filter.getNamespace(), filter.getStatus()).toList();
	}

	@Nonnull
	@Override
	public SchemaType getSchemaType(@Nonnull String typeId) {
		// Unlike findType, this returns a stored type whatever its status.
		return Optional.ofNullable(types().get(typeId)).orElseThrow(() -> new AccessDeniedException("No type " + typeId));
	}

	@Override
	public void deleteSchemaType(@Nonnull String typeId) {
		types().remove(typeId);
	}

	@Nonnull
	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public String requestType(@Nonnull String typeId, @Nullable String description, @Nonnull String comment) {
		var t = new SchemaType();
		t.setTypeId(typeId);
		t.setDescription(description);
		t.setComment(comment);
		return requestTypes(Set.of(t));
	}

	@Override
	public String requestTypes(@Nonnull Collection<SchemaType> requests) {
		// One job id covers every request in the call. A request whose id is already stored
		// replaces that type, even an ACCEPTED one.
		String job = UUID.randomUUID().toString();
		for (SchemaType t : requests) {
			t.setStatus(REQUESTED);
			t.setProcessingJobId(job);
			types().put(t.getTypeId(), t);
		}
		return job;
	}

	@Override
	public void updateStatus(@Nonnull String processingJobId, @Nonnull SchemaTypeStatus status) {
		// Changes the stored objects in place; an unknown job id changes nothing.
		types().values().stream().filter(t -> processingJobId.equals(t.getProcessingJobId())).forEach(t -> t.setStatus(status));
	}

	@Override
	public Set<String> validateTypeIds(@Nonnull Collection<String> typeIds) {
		// Returns the ids that are unknown or not yet ACCEPTED, so an empty set means all ids are
		// usable.
		return typeIds.stream().filter(id -> defined(id).isEmpty()).collect(Collectors.toSet());
	}

	@Nonnull
	@Override
	@SneakyThrows
	public String importSchemas() {
		String result = "";
		for (String file : getImportableSchemas()) {
			// The per-file reports are joined in the order the directory walk lists them.
			result += imp(Files.readAllBytes(Paths.get(file)));
		}
		return result;
	}

	@Nonnull
	@Override
	@SneakyThrows
	public Collection<String> getImportableSchemas() {
		// The directory comes from the system property medicaldata.schema.dir and defaults to
		// "schemas", resolved against the working directory. A missing directory gives an empty
		// list instead of an exception.
		var dir = Paths.get(System.getProperty("medicaldata.schema.dir", "schemas")).toAbsolutePath();
		try (Stream<Path> files = Files.isDirectory(dir) ? Files.walk(dir) : Stream.empty()) {
			// Path.endsWith compares whole name elements, so only files named exactly schema.json
			// match, not "myschema.json".
			return files.filter(p -> p.endsWith("schema.json")).map(Path::toString).toList();
		}
	}

	@Nonnull
	@Override
	@SneakyThrows
	public String importSchemasFromZip(@Nonnull byte[] schemasAsZip) {
		var zip = new ZipInputStream(new ByteArrayInputStream(schemasAsZip));
		String result = "";
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			// Only entries of the form 104/<single folder>/schema.json are imported, with an
			// optional leading slash; every other entry is skipped.
			if (e.getName().matches("/?104/[^/]+/schema\\.json")) {
				result += imp(zip.readAllBytes());
			}
		}
		return result;
	}

	@SneakyThrows
	private String imp(byte[] json) {
		SchemaType t = new ObjectMapper().readValue(json, SchemaType.class);
		t.setStatus(ACCEPTED);
		// put returns the replaced type, so re-importing an existing id "T" reports "deleted
		// T\nimported T\n" and a new id reports only "imported T\n".
		return (types().put(t.getTypeId(), t) == null ? "" : "deleted " + t.getTypeId() + "\n") + "imported " + t.getTypeId() + "\n";
	}

	@Nonnull
	@Override
	public Collection<SchemaType> retrieveSchemaTypesForNamespace(@Nonnull String namespace, SchemaTypeFilter filter) {
		// The attribute name falls back to "type" when there is no filter or the filter has no
		// attribute type filter.
		String attribute = Optional.ofNullable(filter).map(SchemaTypeFilter::getAttributeTypeFilter).orElse("type");
		return in(namespace, ACCEPTED).map(t -> {
			// Drops the trailing "_". Example: "ns_T_" gives name "ns_T", id "ns-t" (lowercased,
			// "-#" removed, "_" turned into "-") and definition {'type':'ns_T'}.
			String name = q(t).replaceAll("_$", "");
			var r = new SchemaType();
			r.setTypeId(name.toLowerCase().replace("-#", "").replace('_', '-'));
			r.setDefinition("{'" + attribute + "':'" + name + "'}");
			return r;
		}).toList();
	}

	@Nonnull
	@Override
	public Integer deleteSchemaTypesForNamespace(@Nonnull String namespace, SchemaTypeFilter filter) {
		// Removes types of any status under the namespace prefix. Only removals that actually
		// happened are counted, because the count is taken over the successful removes.
		return (int) in(namespace, null).filter(t -> types().remove(t.getTypeId()) != null).count();
	}
}
