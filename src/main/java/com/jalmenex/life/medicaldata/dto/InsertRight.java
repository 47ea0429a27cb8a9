package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * The right of a recipient to insert data for an owner.
 */
@Data
public class InsertRight implements Serializable {
	private String ownerId;
	private String recipientId;
	private DateTime validUntil;
	private DateTime expiredAt;
}
