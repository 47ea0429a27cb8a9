package com.jalmenex.life.medicaldata.dto.fhir.practice;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A practice with all its fields: its Organization JSON.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MedMijPracticeViewExtendedAllFieldsDto extends MedMijPracticeViewExtendedDto {
	private String json;
}
