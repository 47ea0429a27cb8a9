package com.jalmenex.life.medicaldata.dto.fhir.practice;

import java.io.Serializable;

import lombok.Data;

/**
 * Search of one practice by its id.
 */
@Data
public class PracticeSearchByIdRequest implements Serializable {
	private String id;
}
