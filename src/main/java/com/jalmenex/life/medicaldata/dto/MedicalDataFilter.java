package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;

/**
 * Filter for MDOs; a field left null does not filter.
 */
@Data
public class MedicalDataFilter implements Serializable {
	private Collection<String> mdoIds;
	private Collection<String> classifications;
	private Collection<String> categories;
	private Collection<String> types;
	private Collection<String> externalIds;
	private String filterId;
}
