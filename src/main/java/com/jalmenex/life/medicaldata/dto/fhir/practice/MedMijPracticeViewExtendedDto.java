package com.jalmenex.life.medicaldata.dto.fhir.practice;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A practice with the extended fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MedMijPracticeViewExtendedDto extends MedMijPracticeViewDto {
	private String postalCode;
	private String agbCode;
}
