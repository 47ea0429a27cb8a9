package com.jalmenex.life.medicaldata.dto.fhir.audit;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Search the AuditEvents of each entity at an endpoint.
 */
@Data
public class AuditRequest implements Serializable {
	private String endpoint;
	private List<String> entities;
}
