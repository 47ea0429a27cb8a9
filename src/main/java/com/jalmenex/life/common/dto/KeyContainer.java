package com.jalmenex.life.common.dto;

import com.jalmenex.life.medicaldata.dto.MedicalDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A node of an MDO tree: the MDO with its keys and the containers of its children.
 */
@Data
public class KeyContainer implements Serializable {
	private MedicalDataObject mdo;
	private List<KeyContainer> children = new ArrayList<>();
}
