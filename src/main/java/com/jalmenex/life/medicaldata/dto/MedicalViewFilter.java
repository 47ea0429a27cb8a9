package com.jalmenex.life.medicaldata.dto;

import com.jalmenex.life.common.dto.ListPage;

/**
 * Filter for medical views.
 */
public class MedicalViewFilter extends ListPage {
}
