package com.jalmenex.life.medicaldata.dto.fhir.portavita;

import java.io.Serializable;

import lombok.Data;

/**
 * Find the eAppointments of a patient.
 */
@Data
public class PortavitaEAppointmentsRequest implements Serializable {
	private String patientBsn;
}
