package com.jalmenex.life.medicaldata.dto.fhir.zorgdoc;

import java.io.Serializable;

import lombok.Data;

/**
 * The DocumentReferences of one functionality, as a JSON Bundle.
 */
@Data
public class ZorgDocResponse implements Serializable {
	private String functionality;
	private String documentReferences;
}
