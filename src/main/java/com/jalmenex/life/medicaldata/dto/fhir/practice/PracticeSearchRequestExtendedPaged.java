package com.jalmenex.life.medicaldata.dto.fhir.practice;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Criteria for a search of practices with the extended fields, in pages.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PracticeSearchRequestExtendedPaged extends PracticeSearchRequestExtended {
	private int page;
	private int size;
}
