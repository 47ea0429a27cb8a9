package com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.v2;

import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.ZorgDocRequestWithPatientInformation;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Second request of the new ZorgDoc queries: one functionality, for a patient.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ZorgDocRequestWithPatientInformationV2 extends ZorgDocRequestWithPatientInformation {
	private String functionality;
}
