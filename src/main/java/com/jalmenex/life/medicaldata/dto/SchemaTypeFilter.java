package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Filter for schema types; a field left null does not filter.
 */
@Data
public class SchemaTypeFilter implements Serializable {
	private String namespace;
	private SchemaTypeStatus status;
	private String attributeTypeFilter;
}
