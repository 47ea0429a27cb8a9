package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * A submission right granted by an owner to a delegatee for a submission flow, its keys encrypted.
 */
@Data
public class SubmissionRightEncrypted implements Serializable {
	private String id;
	private String ownerId;
	private String delegateeId;
	private String submissionFlow;
	private byte[] delegateeClassificationKey;
	private byte[] classificationKey;
	private DateTime validUntil;
	private DateTime created;
}
