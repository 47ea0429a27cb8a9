package com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.v2;

import com.jalmenex.life.medicaldata.dto.fhir.zorgdoc.ZorgDocRequestWithoutPatientInformation;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * First request of the new ZorgDoc queries.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ZorgDocRequestWithoutPatientInformationV2 extends ZorgDocRequestWithoutPatientInformation {
	private String requestId;
}
