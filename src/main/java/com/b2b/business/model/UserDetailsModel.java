/*
 * JPA entity mapped to the USER_DETAILS table, one row per user keyed by USER_ID, with Lombok
 * generating accessors, equals, hashCode, toString and both constructors.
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

/**
 * The all-args constructor takes fields in declaration order, so reordering or inserting fields
 * changes its signature for every caller.
 */
@Data
@Entity(name = "USER_DETAILS")
@Table(name = "USER_DETAILS")
@NoArgsConstructor
@AllArgsConstructor
public class UserDetailsModel implements Serializable {
	/**
	 * String primary key with no generator, so the caller must set userId before the entity is
	 * persisted.
	 */
	@Id
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "USER_TYPE")
	private String userType;
	@Column(name = "DEPARTMENT")
	private String dept;
	@Column(name = "EMAIL_ID")
	private String emailId;
	/**
	 * Boxed Integer columns such as this stay null when the database value is null, so unboxing
	 * them needs a null check.
	 */
	@Column(name = "EMAIL_VALIDATION")
	private Integer emailValidation;
	@Column(name = "CONTACT_NUMBER")
	private String number;
	@Column(name = "SUPPLIER_CD")
	private String supplierCode;
	@Column(name = "SUPPLIER_NAME")
	private String supplierName;
	@Column(name = "USER_NAME")
	private String userName;
	@Column(name = "PASSWORD")
	private String password;
	@Column(name = "APPROVER")
	private String approver;
	@Column(name = "SECURITY_QUS")
	private String securityQus;
	@Column(name = "SECURITY_ANS")
	private String securityAns;
	@Column(name = "TEMP_PWD_FLAG")
	private String tempPwdFlag;
	@Column(name = "APPROVAL_STATUS_1")
	private Integer approvalStatus1;
	@Column(name = "APPROVAL_STATUS_2")
	private Integer approvalStatus2;
	@Column(name = "LAST_LOGIN")
	private Timestamp lastLogin;
	@Column(name = "CREATED_ON")
	private Timestamp createdOn;
	@Column(name = "UPDATED_ON")
	private Timestamp updatedOn;
	@Column(name = "ACTIVE")
	private Integer active;
	@Column(name = "APPLICATIONS")
	private String applications;
	@Column(name = "ADMIN")
	private String admin;
	/**
	 * Lombok accessors follow this spelling, giving getRegistartionRemarks and
	 * setRegistartionRemarks.
	 */
	@Column(name = "REGISTRATION_REMARKS")
	private String registartionRemarks;
	@Column(name = "REMARKS")
	private String remarks;
}
