/*
 * Carries one classification's key and public key from owner to recipient, with one id that is
 * either an access request id or a data source.
 */
package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The right to decrypt data of a classification.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ClassificationRight implements Serializable {
	private String ownerId;
	private String recipientId;
	private String classification;
	private byte[] key;
	private byte[] classificationPubKey;
	private String accessRequestIdOrDataSource;
}
