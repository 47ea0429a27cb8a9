package com.jalmenex.life.appstore.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * An application that a user has granted access to data.
 */
@Data
public class App implements Serializable {
	private String id;
	private String name;
}
