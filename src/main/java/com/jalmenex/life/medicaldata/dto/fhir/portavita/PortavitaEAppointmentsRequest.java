package com.jalmenex.life.medicaldata.dto.fhir.portavita;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * Find the eAppointments of a patient in a range.
 */
@Data
public class PortavitaEAppointmentsRequest implements Serializable {
	private String patientBsn;
	private DateTime from;
	private DateTime to;
}
