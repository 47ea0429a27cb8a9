package com.jalmenex.life.medicaldata.dto.fhir;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * Share the caller's MDOs of the periods (start to end) with the recipients.
 */
@Data
public class FHIRShareRequest implements Serializable {
	private String endpoint;
	private List<String> recipients;
	private Map<DateTime, DateTime> periods;
}
