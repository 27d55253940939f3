/*
 * Maps APP_MAINTANENCE rows, each holding a maintenance message, the start and end of its window,
 * and a CHECKED acknowledgement; Lombok supplies the accessors and both constructors.
 */
package com.b2b.business.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity(name = "APP_MAINTANENCE")
@Table(name = "APP_MAINTANENCE")
@NoArgsConstructor
@AllArgsConstructor
public class AppMaintenanceModel implements Serializable {
	@Column(name = "MESSAGE")
	private String message;
	@Column(name = "CHECKED")
	private String checked;
	@Column(name = "WINDOW_PERIOD_FROM")
	private LocalDateTime windowPeriodFrom;
	@Column(name = "WINDOW_PERIOD_TO")
	private LocalDateTime windowPeriodTo;
	/**
	 * USER_ID is the key, so each user has one notice row with its own CHECKED value.
	 */
	@Id
	@Column(name = "USER_ID")
	private String userId;
}
