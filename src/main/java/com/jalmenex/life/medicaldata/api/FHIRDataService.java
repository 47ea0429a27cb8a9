package com.jalmenex.life.medicaldata.api;

import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.common.security.annotations.RequiresAny;
import com.jalmenex.life.medicaldata.dto.fhir.FHIRPDFADocumentBinaryRequest;
import com.jalmenex.life.medicaldata.dto.fhir.FHIRRetrieveRequest;
import com.jalmenex.life.medicaldata.dto.fhir.FHIRShareRequest;
import com.jalmenex.life.medicaldata.dto.fhir.audit.AuditDocumentRequest;
import com.jalmenex.life.medicaldata.dto.fhir.audit.AuditEventResponse;
import com.jalmenex.life.medicaldata.dto.fhir.audit.AuditRequest;
import com.jalmenex.life.medicaldata.dto.fhir.portavita.PortavitaEAppointmentsRequest;
import com.jalmenex.life.medicaldata.dto.fhir.portavita.PortavitaHEPDRequest;
import com.jalmenex.life.medicaldata.dto.fhir.portavita.PortavitaMeasurementsShareRequest;
import com.jalmenex.life.medicaldata.dto.fhir.portavita.PortavitaPDFADocumentBinaryRequest;
import com.jalmenex.life.medicaldata.dto.fhir.portavita.PortavitaPDFADocumentReferenceRequest;
import com.jalmenex.life.medicaldata.dto.fhir.practice.MedMijPracticeViewDto;
import com.jalmenex.life.medicaldata.dto.fhir.practice.MedMijPracticeViewExtendedAllFieldsDto;
import com.jalmenex.life.medicaldata.dto.fhir.practice.MedMijPracticeViewExtendedDto;
import com.jalmenex.life.medicaldata.dto.fhir.practice.PageResponseWrapper;
import com.jalmenex.life.medicaldata.dto.fhir.practice.PracticeSearchByIdRequest;
import com.jalmenex.life.medicaldata.dto.fhir.practice.PracticeSearchRequest;
import com.jalmenex.life.medicaldata.dto.fhir.practice.PracticeSearchRequestExtended;
import com.jalmenex.life.medicaldata.dto.fhir.practice.PracticeSearchRequestExtendedPaged;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.ZorgDocRequestWithPatientInformation;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.ZorgDocRequestWithoutPatientInformation;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.ZorgDocResponse;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.v2.ZorgDocRequestWithPatientInformationV2;
import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.v2.ZorgDocRequestWithoutPatientInformationV2;

import java.util.List;

import javax.annotation.Nonnull;
import javax.ejb.Remote;

/**
 * MedMij / Portavita service interface. In general, all methods return JSON which is as conformant as possible to FHIR RC5.
 * Methods which accept JSON as input expect it to be very close to FHIR RC5 (e.g. use "subject" instead of "owner")
 */
@Remote
@NonXA
@RequiresAny("mdo_submission")
public interface FHIRDataService {

	/**
	 * Retrieve a Bundle of DiagnosticReport which contains one or more DiagnosticReport which in turn contains references to a produced PDFA.
	 * This basically implements the "generic" HEPD functionality for Portavita.
	 *
	 * @param portavitaHEPDRequest instance containing retrieve parameters
	 * @return the retrieved Bundle of DiagnosticReport in JSON format
	 */
	public String retrievePortavitaHEPDData(@Nonnull PortavitaHEPDRequest portavitaHEPDRequest);

	/**
	 * Retrieve eAppointments data. This basically is an OperationOutcome which contains a message that there is no data available.
	 *
	 * @param portavitaEAppointmentsRequest instance containing retrieve parameters
	 * @return the retrieved eAppointments JSON
	 */
	public String retrievePortavitaEAppointmentsData(@Nonnull PortavitaEAppointmentsRequest portavitaEAppointmentsRequest);

	/**
	 * Shares all supplied FHIR Observation measurements with the supplied recipient.
	 *
	 * @param portavitaMeasurementsShareRequest with parameters
	 * @return the flattened OperationOutcome JSON which was received by the sharer service
	 */
	public String sharePortavitaMeasurementsData(@Nonnull PortavitaMeasurementsShareRequest portavitaMeasurementsShareRequest);

	/**
	 * For Portavita!
	 * Retrieve a Bundle with DocumentReferences for a specified range based on code system identifiers, display names and patient BSN.
	 *
	 * @param portavitaPDFADocumentReferenceRequest request specifying search parameters
	 * @return JSON bundle with DocumentReference's
	 */
	public String retrievePortavitaPDFADocumentReferenceData(@Nonnull PortavitaPDFADocumentReferenceRequest portavitaPDFADocumentReferenceRequest);

	/**
	 * For Portavita!
	 * Retrieve a Binary which contains a PDFA. This basically retrieves the
	 * original Binary which was onto boarded.
	 *
	 * @param portavitaPDFADocumentBinaryRequest request specifying search parameters
	 * @return the Binary which contains the PDFA
	 */
	public String retrievePortavitaPDFADocumentBinaryData(@Nonnull PortavitaPDFADocumentBinaryRequest portavitaPDFADocumentBinaryRequest);

	/**
	 * Retrieve a specific or all FHIR resources from a remote FHIR endpoint over HTTP REST
	 * and store them locally as MDO's.
	 *
	 * See {@link FHIRRetrieveRequest} for the possible parameters which can be passed.
	 * If no onBehalfOf has been specified and the user has permission (namely: has sufficient
	 * rights to perform retrievals for the specified owner, this would be the logged in
	 * user. To take use of ADHOC access methods, an explicit onBehalfOf needs to be inserted
	 * which is known in the MDO owners.
	 *
	 * @param fhirReqParams with parameters
	 * @return a list of IDs of the stored MDO's including a metatag
	 */
	public String retrieveAndStoreMedicalData(@Nonnull FHIRRetrieveRequest fhirReqParams);

	/**
	 * Retrieve a Binary which contains a PDFA. This basically retrieves the
	 * original Binary which was onto boarded.
	 *
	 * @param fhirPDFADocBinReqParams request parameters
	 * @return the Binary which contains the PDFA or "{}" if there is no data for the period
	 */
	public String retrievePDFADocumentBinaryData(@Nonnull FHIRPDFADocumentBinaryRequest fhirPDFADocBinReqParams);

	/**
	 * Shares patient data (MDO's) with the supplied recipients. The
	 * actual data can be selected by supplying the periods of the
	 * MDO's. Every supplied MDO is separately converted to a FHIR
	 * resource.
	 *
	 * @param fhirReqParams with the properties
	 * @return the flattened OperationOutcome JSON which was received by the sharer service
	 */
	public String sharePatientData(@Nonnull FHIRShareRequest fhirReqParams);

	/**
	 * Retrieve FHIR Document References from multiple different ZorgDoc services ("Functionaliteiten").
	 *
	 * MedMij / ZorgDoc bundles other sub functionaliteiten (which in turn are separate FHIR servers).
	 *
	 * @param zorgDocRequestNoPrefetch parameters, see {@link ZorgDocRequestWithPatientInformation}
	 * @return List of ZorgDocResponse containing FHIR Document References
	 */
	public List<ZorgDocResponse> retrieveZorgDocFunctionalities(@Nonnull ZorgDocRequestWithPatientInformation zorgDocRequestNoPrefetch);

	/**
	 * Retrieve FHIR Document References from multiple different ZorgDoc services ("Functionaliteiten").
	 * <p>
	 * First step of the new ZorgDoc queries
	 *
	 * @param zorgDocRequestPrefetch parameters, see {@link ZorgDocRequestWithoutPatientInformation}
	 * @return List of ZorgDocResponse containing FHIR Document References
	 */
	public List<ZorgDocResponse> retrieveZorgDocPotentialFunctionalities(@Nonnull ZorgDocRequestWithoutPatientInformation zorgDocRequestPrefetch);

	/**
	 * Retrieve FHIR Document References from multiple different ZorgDoc services ("Functionaliteiten").
	 * <p>
	 * First step of the new ZorgDoc queries
	 *
	 * @param zorgDocRequestPrefetch parameters, see {@link ZorgDocRequestWithoutPatientInformationV2}
	 * @return List of ZorgDocResponse containing FHIR Document References
	 */
	public List<ZorgDocResponse> retrieveZorgDocPotentialFunctionalitiesFirstRequest(@Nonnull ZorgDocRequestWithoutPatientInformationV2 zorgDocRequestPrefetch);

	/**
	 * Second step of the new ZorgDoc queries
	 *
	 * @param zorgDocRequestNoPrefetch parameters, see {@link ZorgDocRequestWithPatientInformationV2}
	 * @return ZorgDocResponse containing FHIR Document References
	 */
	ZorgDocResponse retrieveZorgDocFunctionalitiesSecondRequest(@Nonnull ZorgDocRequestWithPatientInformationV2 zorgDocRequestNoPrefetch);

	/**
	 * See {@link AuditService#retrieveAuditData(AuditRequest)} for details. Collects
	 * audit data for AuditEvent's for the entity AuditEvent.entity over FHIR and calls through to the
	 * {@link AuditService#retrieveAuditData(AuditRequest)}.
	 *
	 * It only supports a subset of the complete FHIR specs. The result of the REST JSON calls
	 * can contain a Bundle which contains AuditEvent's or OperationOutcome's (i.e. in case of an error).
	 * See the {@link AuditRequest} for the supported parameters.
	 *
	 * @param auditRequest request to create list of AuditEventResponse
	 * @return List of AuditEventResponsein MedMij request order containing the found AuditEvent's.
	 */
	public List<AuditEventResponse> retrieveAuditData(@Nonnull AuditRequest auditRequest);

	/**
	 * See {@link AuditService#retrieveAuditData(AuditRequest)} for details. Collects
	 * audit data for AuditEvent's for the entity AuditEvent.entity over FHIR and calls through to the
	 * {@link AuditService#retrieveAuditData(AuditRequest)}.
	 * But it only searches for AuditEvent.entity entries
	 * of PDFA Binary entities!
	 *
	 * @param auditDocRequest request to create list of AuditEventResponse
	 * @return List of AuditEventResponse in MedMij request order containing the found AuditEvent's.
	 */
	public List<AuditEventResponse> retrieveDocumentBinaryAuditData(@Nonnull AuditDocumentRequest auditDocRequest);

	/**
	 * Retrieves all practice views (specific JSON format) for the supplied request. See the
	 * {@link PracticeSearchRequest} for parameters and search options.
	 *
	 * @param practiceSearchRequest wrapper for the parameters
	 * @return a list of the found practice views
	 */
	public List<MedMijPracticeViewDto> searchPracticeViewsForFrontend(@Nonnull PracticeSearchRequest practiceSearchRequest);

	/**
	 * Retrieves all practice views (specific JSON format) for the supplied request. See the
	 * {@link PracticeSearchRequestExtended} for parameters and search options.
	 *
	 * @param practiceSearchRequestExt wrapper for the parameters
	 * @return a list of the found practice views
	 */
	public List<MedMijPracticeViewExtendedDto> searchPracticeViewsExtended(@Nonnull PracticeSearchRequestExtended practiceSearchRequestExt);

	/**
	 * Retrieves all practice views (specific JSON format) for the supplied request. See the
	 * {@link PracticeSearchRequestExtended} for parameters and search options.
	 *
	 * Paging is supported.
	 *
	 * @param psreRequestPaged wrapper for the parameters
	 * @return a list of the found practice views
	 */
	public PageResponseWrapper searchPracticeViewsExtendedPaged(@Nonnull PracticeSearchRequestExtendedPaged psreRequestPaged);

	/**
	 * Retrieves a single practice view (specific JSON format) based on the id passed. See the
	 * {@link PracticeSearchByIdRequest} for parameters and search options.
	 *
	 * @param practiceSearchByIdRequest wrapper for the search parameters
	 * @return the found practice view or null
	 */
	public MedMijPracticeViewExtendedAllFieldsDto searchPracticeById(@Nonnull PracticeSearchByIdRequest practiceSearchByIdRequest);
}
