package com.jalmenex.life.medicaldata.dto.fhir.portavita;

import java.io.Serializable;

import lombok.Data;

/**
 * Find the stored Binary of a PDFA document of a patient.
 */
@Data
public class PortavitaPDFADocumentBinaryRequest implements Serializable {
	private String binaryId;
	private String patientBsn;
}
