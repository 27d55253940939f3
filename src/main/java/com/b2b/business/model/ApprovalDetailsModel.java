/*
 * Maps APPROVAL_DETAILS, one row per user id with the time of each registration step:
 * registration, first and second approval with their approver ids, and decline.
 */
package com.b2b.business.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity(name = "APPROVAL_DETAILS")
@Table(name = "APPROVAL_DETAILS")
@NoArgsConstructor
@AllArgsConstructor
public class ApprovalDetailsModel implements Serializable {
	@Id
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "REGISTRATION")
	private Timestamp registration;
	/**
	 * ApprovalDetailsRepository sets each approval time together with its approver id, and
	 * DECLINED on its own, through native updates rather than through this entity.
	 */
	@Column(name = "APPROVAL_1")
	private Timestamp approval1;
	@Column(name = "APPROVER_1")
	private String approver1;
	@Column(name = "APPROVAL_2")
	private Timestamp approval2;
	@Column(name = "APPROVER_2")
	private String approver2;
	@Column(name = "DECLINED")
	private Timestamp declined;
}
