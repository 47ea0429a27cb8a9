package com.jalmenex.life.medicaldata.dto.fhir;

import java.io.Serializable;

import lombok.Data;

/**
 * Retrieve one or all resources of a type from a FHIR endpoint, for the caller or onBehalfOf.
 */
@Data
public class FHIRRetrieveRequest implements Serializable {
	private String endpoint;
	private String resourceType;
	private String resourceId;
	private String onBehalfOf;
}
