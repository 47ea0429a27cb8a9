package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.AccessRestriction;
import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.medicaldata.dto.SchemaType;
import com.jalmenex.life.medicaldata.dto.SchemaTypeFilter;
import com.jalmenex.life.medicaldata.dto.SchemaTypeStatus;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.Remote;

/**
 * Remote interface for meta model service.
 */
@Remote
@NonXA
public interface MetaModelService {

	/**
	 * Returns the type definition of the type id.
	 * (A sequence of keywords.)
	 *
	 * @param typeId The type id
	 * @return The type definition or null if no type for the id is defined
	 */
	public @Nullable
	String findDefinition(@Nonnull String typeId);

	/**
	 * Returns the fully qualified type as string, where
	 * the short notation "typeId" is replaced by this format:
	 * "namespace + '_' + typeId".
	 *
	 * Example: typeId="BB-#-TDE" -> return "BB-#-TDE_MED_BB-#-DRGSNR_"
	 * Example: typeId="MED" -> return "BB-#-TDE_MED_"
	 * Example: typeId="DRGSNR" -> return "BB-#-TDE_MED_BB-#-DRGSNR_DRGSNR_"
	 *
	 * Notation:
	 * "" for namespaces, separated by the reserved keyword: '_'
	 * "_" for values of type object reference, the last part, separated by the reserved keyword: '_'
	 * "" Example wsc: NamespaceV3-Value_TypeName_
	 * Example advice-R4: { "id": 20, "name": "CILT noodsituatie zonder toestemming", "links": [ {"resource": "Location", "relationship": "location", "id": 7} ] } -> "CILT verlenen toestemming_CocSg_Location_location_7_"
	 * Example pasid: "namespace_Pas"
	 *
	 * @param typeId The short notation of a type, where
	 * @return The original string or the fully qualified type
	 */
	public @Nullable
	String findType(@Nonnull String typeId);

	/**
	 * Like findType, but throws an exception if no type can be found.
	 *
	 * @param typeId The short notation of a type
	 * @return the qualified type
	 */
	public @Nonnull
	String getType(@Nonnull String typeId);

	/**
	 * Returns the mapping of short types and their full definitions, where the short types needs to
	 * start with a given prefix (namespace in short form)
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 * @param namespace The first element of the type can be omitted and is automatically be added from the
	 *                  ref comp (e.g. BB-#-TDE) -> "MED"
	 * @return HashMap mapping of short types (keys) and their fully qualified values
	 */
	public @Nonnull
	Map<String, String> getTypes(@Nonnull String namespace);

	/**
	 * Returns the names of the types, which the caller is allowed to read.
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param namespace The first element of the type can be omitted and is automatically be added from the
	 *                  ref comp (e.g. BB-#-TDE) -> "BB-#-DRGSNR"
	 * @return The names of the types sorted according to luceneName().
	 */
	public @Nonnull
	Collection<String> getTypeNames(@Nonnull String namespace);

	/**
	 * Returns the list of short type names and the full type as a plain string,
	 * multiple values are connected with the reserved character '\n'.
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param filter Limit the output, leave null for an unfiltered list.
	 * @return The type name followed by '#' and for each type attribute: followed by name ':' type '\n'.
	 */
	public @Nonnull
	Collection<SchemaType> findSchemaTypes(@Nonnull SchemaTypeFilter filter);

	/**
	 * Returns the information of the mdo type.
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param typeId The short notation of a type
	 * @return The object which describes the mdo type information.
	 */
	public @Nonnull
	SchemaType getSchemaType(@Nonnull String typeId);

	/**
	 * Deletes the mdo type.
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param typeId The short notation of a type
	 */
	public void deleteSchemaType(@Nonnull String typeId);

	/**
	 * Gets the API version of this stateless bean.
	 *
	 * @return the version in dotted notation.
	 */
	public @Nonnull
	String getVersion();

	/**
	 * Send a request for a new type to the owner of the namespace. The namespace
	 * is considerd the root type.
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param typeId The short notation of a type
	 * @param description The description for this type.
	 * @param comment Any message.
	 * @return The id of the created job which can be used to observe the status of the request.
	 */
	public String requestType(@Nonnull String typeId, @Nullable String description, @Nonnull String comment);

	/**
	 * Send a request for multipe new types to the owner of the namespace.
	 * The types needs to be base on the same namespace.
	 *
	 * A support could create:
	 * * SchemaType.MESSAGE for an announcement.
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param requests The list of new notitons.
	 * @return The id of the created job which can be used to observe the status of the request.
	 */
	public String requestTypes(@Nonnull Collection<SchemaType> requests);

	/**
	 * Send the status of a request.
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param processingJobId The id of the processing jobs.
	 * @param status The status of the request.
	 */
	public void updateStatus(@Nonnull String processingJobId, @Nonnull SchemaTypeStatus status);

	/**
	 * Validates the given type IDs.
	 *
	 * @param typeIds List of type IDs in short notation, representing meta image items which will be built.
	 * @return The list of invalid type IDs
	 */
	@AccessRestriction(rest = false)
	public Set<String> validateTypeIds(@Nonnull Collection<String> typeIds);

	/**
	 * reloads the schema JSON files and imports all of them
	 */
	@Nonnull
	public String importSchemas();

	/**
	 * Returns a list of all schema JSON files which would be imported if a reload or a ZIP upload
	 * would be triggered
	 * @return a list of absolute file names
	 */
	@Nonnull
	public Collection<String> getImportableSchemas();

	/**
	 * Imports new schema JSON files. The ZIP file is expected to contain
	 * a folder /104/ (which is not included in the schema body) and on a second level
	 * script folders (e.g. CigaretteConsumptionI) with each of these folder
	 * containing a schema.json.
	 *
	 * Schemas are imported after the ZIP is received.
	 *
	 * See {@link #findType(String)} for the naming conventions used.
	 *
	 * @param schemasAsZip a ZIP with JSON encoded schemas
	 * @return alist of all schemas which have been deleted and imported
	 */
	@Nonnull
	public String importSchemasFromZip(@Nonnull byte[] schemasAsZip);

	/**
	 * Returns a collection of SchemaType objects, where each SchemaType
	 * contains exactly one SchemaTypeAttribute (denoted by the filter.attributeTypeFilter),
	 * which is of type schemaTypeId specifies
	 *
	 * example: An XML schema types of the following definition [BB-#-104-XMLC types starting with "BB-#-104-XMLC"]:
	 * 	{"types":["BB-#-104-XMLC_SchemaA:{'myAttribute':'BB-#-104-XMLC_SchemaB','emailAddress':'string[0:1]','sender':'string'}",
	 * 	"BB-#-104-XMLC_SchemaB:{'id':'INT(0:10)','data':'string(1:5)','times':'int'}",
	 *  "BB-#-104-XMLC_SchemaC:{'type':'BB-#-104-XMLC_SchemaA|BB-#-104-XMLC_SchemaB'}"]}
	 * returns two SchemaTypes, SchemaType_A and SchemaType_B with:
	 * SchemaType B: : {'type':'BB-#-104-XMLC_SchemaB'}
	 * SchemaType C: : {'type':'BB-#-104-XMLC_SchemaC'}
	 *
	 * where type names equals the complete type name lowercase (so BB-#-104-XMLC_SchemaA becomes bb-104-xmlc-schemaa)
	 *
	 * @param namespace namespace identifier for which all types should be retrieved.
	 * @param filter detailed set of filter parameters
	 * @return a collection of SchemaType objects, where each SchemaType contains exactly one SchemaTypeAttribute, which is of type schemaTypeId specifies
	 */
	public @Nonnull Collection<SchemaType> retrieveSchemaTypesForNamespace(@Nonnull String namespace, SchemaTypeFilter filter);

	/**
	 * Deletes all schema types of a given namespace.
	 * @param namespace namespace which schema types should be delted
	 * @return the number of deleted schema types
	 */
	@Nonnull Integer deleteSchemaTypesForNamespace(@Nonnull String namespace, SchemaTypeFilter filter);
}
