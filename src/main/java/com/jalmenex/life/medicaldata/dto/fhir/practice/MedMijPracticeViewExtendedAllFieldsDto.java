package com.jalmenex.life.medicaldata.dto.fhir.practice;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A practice with all its fields: its Organization JSON.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MedMijPracticeViewExtendedAllFieldsDto extends MedMijPracticeViewExtendedDto {
	private String json;
}
