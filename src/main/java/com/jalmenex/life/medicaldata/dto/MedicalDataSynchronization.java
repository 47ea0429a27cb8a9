package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * What changed and what was deleted since a time, and the server time for the next call.
 */
@Data
public class MedicalDataSynchronization implements Serializable {
	private List<MedicalDataObject> changed = new ArrayList<>();
	private Set<String> deleted = new TreeSet<>();
	private DateTime serverTime;
}
