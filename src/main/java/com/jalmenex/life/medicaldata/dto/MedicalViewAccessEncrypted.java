/*
 * Carries one medical view access between services; most fields are encrypted text or bytes, and
 * Lombok @Data supplies the accessors.
 */
package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * An access to a medical view, offered, requested or granted.
 */
@Data
public class MedicalViewAccessEncrypted implements Serializable {
	private String id;
	private String medicalViewId;
	private String owner;
	/**
	 * ActionServiceBean.removeAction matches this id, together with signaturePublic, against the
	 * ids and tokens it is given.
	 */
	private String requestId;
	private DateTime expiration;
	private String encMedicalView;
	private String publicKey;
	private String encRequestMvKeySym;
	private byte[] requestMedicalViewKeySymEncrypted;
	private byte[] signaturePublic;
	private String encryptedSignature;
	private String encEmail;
	private String encSignaturePublicKey;
	private String encExpires;
	private MedicalViewRecordEncrypted topRecord;
}
