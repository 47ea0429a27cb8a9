package com.jalmenex.life.common.dto;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * The rights that an owner has granted to a recipient.
 */
@Data
public class GrantedRight implements Serializable {
	private String ownerId;
	private String recipientId;
	private boolean insertRight;
	private Set<String> classifications = new TreeSet<>();
	private DateTime validUntil;
	private DateTime expiredAt;
}
