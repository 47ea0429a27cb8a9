package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;

/**
 * Filter for medical views; a field left null does not filter.
 */
@Data
public class MedicalViewFilter implements Serializable {
	private Collection<String> ids;
	private String owner;
}
