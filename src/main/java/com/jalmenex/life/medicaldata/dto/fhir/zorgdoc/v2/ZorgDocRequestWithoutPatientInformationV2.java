package com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.v2;

import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.ZorgDocRequestWithoutPatientInformation;

/**
 * First request of the new ZorgDoc queries.
 */
public class ZorgDocRequestWithoutPatientInformationV2 extends ZorgDocRequestWithoutPatientInformation {
}
