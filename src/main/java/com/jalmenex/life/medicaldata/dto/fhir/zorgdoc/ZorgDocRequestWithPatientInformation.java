package com.jalmenex.life.medicaldata.dto.fhir.zorgdoc;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Ask each functionality for the DocumentReferences of a patient.
 */
@Data
public class ZorgDocRequestWithPatientInformation implements Serializable {
	private List<String> functionalities;
	private String patientBsn;
}
