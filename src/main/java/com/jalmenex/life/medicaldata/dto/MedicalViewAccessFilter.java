package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Filter for medical view accesses; a field left null does not filter.
 */
@Data
public class MedicalViewAccessFilter implements Serializable {
	private String id;
	private String medicalViewId;
	private String requestId;
	private String owner;
}
