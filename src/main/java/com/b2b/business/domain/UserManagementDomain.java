package com.b2b.business.domain;

import java.sql.Timestamp;

import lombok.Data;

/**
 * A user's details as the account operations read and return them; no password or security answer.
 */
@Data
public class UserManagementDomain {
	private String userId;
	private String userName;
	private String userType;
	private String dept;
	private String emailId;
	private String number;
	private String supplierCode;
	private String supplierName;
	private String applications;
	private String admin;
	private Integer active;
	private String approver;
	private Timestamp createdOn;
	private String remarks;
}
