package com.jalmenex.life.medicaldata.dto.fhir.practice;

import java.io.Serializable;

import lombok.Data;

/**
 * A practice as the frontend shows it.
 */
@Data
public class MedMijPracticeViewDto implements Serializable {
	private String id;
	private String name;
	private String city;
}
