package com.jalmenex.life.medicaldata.dto.fhir.practice;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A page of practices and the total.
 */
@Data
public class PageResponseWrapper implements Serializable {
	private List<MedMijPracticeViewExtendedDto> content;
	private long totalElements;
}
