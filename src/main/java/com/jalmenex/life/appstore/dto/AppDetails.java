package com.jalmenex.life.appstore.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The details of an application, such as a preferred viewer.
 */
@Data
public class AppDetails implements Serializable {
	private String id;
	private String name;
	private String description;
}
