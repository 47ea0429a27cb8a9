package com.jalmenex.life.medicaldata.dto.fhir.portavita;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Share FHIR Observations (JSON) with the recipient at its sharer endpoint.
 */
@Data
public class PortavitaMeasurementsShareRequest implements Serializable {
	private String endpoint;
	private List<String> observations;
}
