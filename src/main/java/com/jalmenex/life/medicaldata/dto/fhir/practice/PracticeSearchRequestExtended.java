package com.jalmenex.life.medicaldata.dto.fhir.practice;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Criteria for a search of practices with the extended fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PracticeSearchRequestExtended extends PracticeSearchRequest {
	private String agbCode;
}
