/*
 * Helpers build test users, take a plant registration through approval, and fetch the latest mail
 * to an address and the temporary password in it, so tests can log in with what was actually
 * mailed.
 */
package com.b2b.business;

import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.service.RegistrationService;
import com.b2b.business.service.UserDetailsService;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The started program with one context for every test, and GreenMail on the SMTP port it mails to.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class B2bTestBase {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	@Autowired
	protected RegistrationService registrationService;

	@Autowired
	protected UserDetailsService userDetailsService;

	/**
	 * The supplier name is derived from the code, so "SUPA" gives "SUPA Ltd", and it stays null
	 * when there is no code; tests pass a null user id for suppliers so registration numbers them.
	 */
	protected static UserDetailsModel user(String userType, String userId, String supplierCode, String emailId) {
		UserDetailsModel user = new UserDetailsModel();
		user.setUserType(userType);
		user.setUserId(userId);
		user.setSupplierCode(supplierCode);
		user.setSupplierName(supplierCode == null ? null : supplierCode + " Ltd");
		user.setUserName("Name of " + emailId);
		user.setEmailId(emailId);
		user.setApplications("Portal,Orders");
		return user;
	}

	/** Registers a plant user and approves it; answers the mailed temporary password. */
	protected String registerPlantUser(UserDetailsModel user) throws Exception {
		registrationService.saveRegistrationDetails(user);
		// "Approved" by ADMIN finishes a plant registration in one step, so the latest mail to the
		// user holds the temporary password.
		registrationService.sendMailForApproval2(user, "Approved", "ADMIN");
		return temporaryPassword(user.getEmailId());
	}

	protected Object loginStatus(String userId, String password) {
		return userDetailsService.checkLoggedInUserDetails(userId, password).get("status");
	}

	protected static String lastMailTo(String emailId) throws Exception {
		MimeMessage[] mails = greenMail.getReceivedMessagesForDomain(emailId);
		// Returns the subject, a newline and the body of the latest message for the address, or
		// null when none arrived; the reset test checks that null.
		return mails.length == 0 ? null : mails[mails.length - 1].getSubject() + "\n" + GreenMailUtil.getBody(mails[mails.length - 1]);
	}

	protected static String temporaryPassword(String emailId) throws Exception {
		// The pattern matches the line that triggerTempPwdMail writes, \S+ stops at the newline,
		// and a mail without that line gives null.
		Matcher matcher = Pattern.compile("Temporary Password: (\\S+)").matcher(lastMailTo(emailId));
		return matcher.find() ? matcher.group(1) : null;
	}
}
