package com.jalmenex.life.medicaldata.dto.fhir.audit;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Search the AuditEvents of the Binary entities of PDFA documents at an endpoint.
 */
@Data
public class AuditDocumentRequest implements Serializable {
	private String endpoint;
	private List<String> binaryIds;
}
