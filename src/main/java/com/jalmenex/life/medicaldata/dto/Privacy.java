package com.jalmenex.life.medicaldata.dto;

/**
 * The privacy level of an MDO.
 */
public enum Privacy {
	PUBLIC, PROTECTED, PRIVATE
}
