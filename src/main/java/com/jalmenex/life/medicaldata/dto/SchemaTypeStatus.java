package com.jalmenex.life.medicaldata.dto;

/**
 * The status of a schema type: requested, accepted (defined) or rejected.
 */
public enum SchemaTypeStatus {
	REQUESTED, ACCEPTED, REJECTED
}
