package com.jalmenex.life.medicaldata.dto.fhir.practice;

import java.io.Serializable;

import lombok.Data;

/**
 * Criteria for a search of practices in the directory.
 */
@Data
public class PracticeSearchRequest implements Serializable {
	private String name;
	private String city;
}
