package com.jalmenex.life.medicaldata.dto.fhir;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * Find the stored Binary of a PDFA document in a period.
 */
@Data
public class FHIRPDFADocumentBinaryRequest implements Serializable {
	private String binaryId;
	private DateTime from;
	private DateTime to;
}
