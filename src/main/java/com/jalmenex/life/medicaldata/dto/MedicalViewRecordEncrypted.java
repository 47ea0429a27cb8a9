/*
 * Holds one encrypted record of a medical view, tied to an MDO by mdoId, with a deleted flag and
 * its modification time.
 */
package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * An encrypted record of a medical view.
 */
@Data
public class MedicalViewRecordEncrypted implements Serializable {
	private String id;
	private String medicalViewId;
	private String mdoId;
	private byte[] encRecord;
	private boolean deleted;
	private DateTime modified;
}
