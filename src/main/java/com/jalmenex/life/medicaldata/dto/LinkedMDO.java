package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The root MDO of a hierarchy with the MDOs it links.
 */
@Data
public class LinkedMDO implements Serializable {
	private MedicalDataObject root;
	private List<MedicalDataObject> children = new ArrayList<>();
}
