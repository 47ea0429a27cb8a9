package com.jalmenex.life.medicaldata.dto.fhir.practice;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A practice with the extended fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MedMijPracticeViewExtendedDto extends MedMijPracticeViewDto {
	private String postalCode;
	private String agbCode;
}
