package com.jalmenex.life.medicaldata.dto.fhir.audit;

import java.io.Serializable;

import lombok.Data;

/**
 * The AuditEvents found for one entity, as a JSON Bundle.
 */
@Data
public class AuditEventResponse implements Serializable {
	private String entity;
	private String auditEvents;
}
