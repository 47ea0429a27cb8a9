package com.jalmenex.life.medicaldata.dto.fhir.zorgdoc;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Ask each functionality (FHIR endpoint) what it holds.
 */
@Data
public class ZorgDocRequestWithoutPatientInformation implements Serializable {
	private List<String> functionalities;
}
