package com.jalmenex.life.medicaldata.dto.fhir.portavita;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * Find the DocumentReferences of a patient by codes, display names and range.
 */
@Data
public class PortavitaPDFADocumentReferenceRequest implements Serializable {
	private String patientBsn;
	private List<String> codes;
	private List<String> displayNames;
	private DateTime from;
	private DateTime to;
}
