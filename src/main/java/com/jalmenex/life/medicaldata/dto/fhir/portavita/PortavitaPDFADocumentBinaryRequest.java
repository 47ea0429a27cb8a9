package com.jalmenex.life.medicaldata.dto.fhir.portavita;

import java.io.Serializable;

import lombok.Data;

/**
 * Find the stored Binary of a PDFA document.
 */
@Data
public class PortavitaPDFADocumentBinaryRequest implements Serializable {
	private String binaryId;
}
