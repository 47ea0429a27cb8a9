package com.jalmenex.life.medicaldata.dto;

import com.jalmenex.life.common.dto.ListPage;

/**
 * Filter for medical view accesses.
 */
public class MedicalViewAccessFilter extends ListPage {
}
