package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * An old style access right of a recipient to the data of an owner.
 */
@Data
public class AccessRight implements Serializable {
	private String ownerId;
	private String recipientId;
	private String classification;
	private String token;
	private DateTime created;
}
