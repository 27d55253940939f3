/*
 * Runs the registration service against the started context and checks both the returned texts and
 * the mails GreenMail caught. Plant users need one approval from the plant admin. Suppliers are
 * numbered per supplier code, and the first of a code becomes its admin. Later suppliers of that
 * code need that admin's approval and then a second one. A finished or declined registration
 * answers any further approval with "The Approval has been completed".
 */
package com.b2b.business;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.UserDetailsRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.servlet.MockMvc;

class RegistrationServiceTest extends B2bTestBase {

	/**
	 * The address that receives first-approval mails for plant users and for suppliers without an
	 * admin, and the Cc of a decline by ADMIN.
	 */
	private static final String PLANT_ADMIN = "b2b-admin@b2b-portal.example";

	@Autowired
	private UserDetailsRepository userDetailsRepository;

	@Autowired
	private BCryptPasswordEncoder passwordEncoder;

	@Autowired
	private MockMvc mockMvc;

	private boolean storedPasswordIs(String userId, String password) {
		// The mailed plain text must match the stored BCrypt hash; get() throws if the row is
		// missing.
		return passwordEncoder.matches(password, userDetailsRepository.findById(userId).get().getPassword());
	}

	@Test
	void plantUserIsRegisteredApprovedByPlantAdminAndFinished() throws Exception {
		UserDetailsModel user = user("plant", "REG-PLANT", null, "reg-plant@b2b.example");
		assertThat(registrationService.saveRegistrationDetails(user)).isEqualTo("Mail Sent For Approval");
		assertThat(lastMailTo(PLANT_ADMIN)).contains("REG-PLANT", "reg-plant@b2b.example");

		// One approval by ADMIN finishes a plant registration and mails the temporary password, so
		// the second call finds it already finished.
		assertThat(registrationService.sendMailForApproval2(user, "Approved", "ADMIN")).isEqualTo("Temporary Password mail sent");
		assertThat(storedPasswordIs("REG-PLANT", temporaryPassword("reg-plant@b2b.example"))).isTrue();
		assertThat(registrationService.sendMailForApproval2(user, "Approved", "ADMIN")).isEqualTo("The Approval has been completed");
	}

	@Test
	void suppliersOfOneCodeAreNumberedAndRoutedToTheirAdminThenToApproval2() throws Exception {
		UserDetailsModel first = user("supplier", null, "SUPA", "supa-first@b2b.example");
		assertThat(registrationService.saveRegistrationDetails(first)).isEqualTo("Mail Sent For Approval");
		// The first SUPA supplier gets the id SUPA-001, and the second gets SUPA-002.
		assertThat(first.getUserId()).isEqualTo("SUPA-001");
		assertThat(lastMailTo(PLANT_ADMIN)).contains("SUPA-001", "Supplier Code: SUPA");
		assertThat(registrationService.sendMailForApproval2(first, "APPROVED", "ADMIN")).isEqualTo("Temporary Password mail sent");
		assertThat(storedPasswordIs("SUPA-001", temporaryPassword("supa-first@b2b.example"))).isTrue();
		// Approving the first supplier of a code makes it that code's admin.
		assertThat(userDetailsRepository.getSupplierAdminCount("SUPA")).isEqualTo(1);

		UserDetailsModel second = user("supplier", null, "SUPA", "supa-second@b2b.example");
		assertThat(registrationService.saveRegistrationDetails(second)).isEqualTo("Mail Sent For Approval");
		assertThat(second.getUserId()).isEqualTo("SUPA-002");
		// With SUPA-001 as admin, the second registration's first mail goes to SUPA-001, not to
		// the plant admin.
		assertThat(lastMailTo("supa-first@b2b.example")).contains("SUPA-002");
		// The supplier admin gives only approval 1; the plant admin then gets the approval-2 mail
		// naming both users.
		assertThat(registrationService.sendMailForApproval2(second, "APPROVED", "SUPA-001")).isEqualTo("Mail Sent For Approval 2");
		assertThat(lastMailTo(PLANT_ADMIN)).contains("SUPA-001", "approval 2", "SUPA-002");

		// sendTempPassword by ADMIN gives approval 2 and finishes the registration.
		assertThat(registrationService.sendTempPassword(second, "APPROVED", "ADMIN")).isEqualTo("Temporary Password mail sent");
		assertThat(storedPasswordIs("SUPA-002", temporaryPassword("supa-second@b2b.example"))).isTrue();
		assertThat(registrationService.sendTempPassword(second, "APPROVED", "ADMIN")).isEqualTo("The Approval has been completed");
	}

	@Test
	void sendTempPasswordLetsAPlantUserAndASupplierWithoutAdminLogIn() throws Exception {
		// No other test uses SUPB, so its first supplier has no admin above it.
		for (UserDetailsModel user : new UserDetailsModel[] { user("plant", "REG-TEMP", null, "reg-temp@b2b.example"),
				user("supplier", null, "SUPB", "supb-first@b2b.example") }) {
			registrationService.saveRegistrationDetails(user);
			assertThat(registrationService.sendTempPassword(user, "APPROVED", "ADMIN")).isEqualTo("Temporary Password mail sent");
			// Logging in with the mailed password shows that the row was activated with the
			// matching hash.
			assertThat(loginStatus(user.getUserId(), temporaryPassword(user.getEmailId()))).isEqualTo("Success");
		}
	}

	@Test
	void declineMailsTheUserWithTheApproverInCopy() throws Exception {
		UserDetailsModel user = user("plant", "REG-DECLINED", null, "reg-declined@b2b.example");
		registrationService.saveRegistrationDetails(user);
		// "Declined" mails the user with the approver's address in Cc, and the declined
		// registration then counts as finished.
		assertThat(registrationService.sendMailForApproval2(user, "Declined", "ADMIN")).isEqualTo("Admin has declined the registration");
		assertThat(lastMailTo("reg-declined@b2b.example")).contains("REG-DECLINED", "declined");
		assertThat(greenMail.getReceivedMessages()[greenMail.getReceivedMessages().length - 1].getHeader("Cc")[0]).isEqualTo(PLANT_ADMIN);
		assertThat(registrationService.sendMailForApproval2(user, "Approved", "ADMIN")).isEqualTo("The Approval has been completed");
	}

	@Test
	void newUserGetsACopyOfTheCurrentNotice() throws Exception {
		mockMvc.perform(post("/saveAppMaintenance").contentType(MediaType.APPLICATION_JSON)
				.content("{\"message\":\"Upgrade\",\"windowPeriodFrom\":\"2020-01-01T00:00:00\",\"windowPeriodTo\":\"2020-01-02T00:00:00\"}"));
		// The notice's window lies in the past, yet the new user still gets a copy, unacknowledged
		// and with the same window end.
		registrationService.saveRegistrationDetails(user("plant", "REG-NOTICE", null, "reg-notice@b2b.example"));
		mockMvc.perform(get("/getMaintanenceDetails").param("userId", "REG-NOTICE"))
				.andExpect(jsonPath("$.message").value("Upgrade"))
				.andExpect(jsonPath("$.checked").value("No"))
				.andExpect(jsonPath("$.windowPeriodTo").value("2020-01-02T00:00:00"));
	}

	@Test
	void otpMailCarriesTheReturnedCode() throws Exception {
		String otp = registrationService.sendOtpEmailForValidation("reg-otp@b2b.example");
		// The code has six digits, and the mail carries the same value that was returned.
		assertThat(otp).matches("\\d{6}");
		assertThat(lastMailTo("reg-otp@b2b.example")).contains(otp);
	}

	@Test
	void passwordResetNeedsTheRegisteredEmail() throws Exception {
		UserDetailsModel user = user("plant", "REG-RESET", null, "reg-reset@b2b.example");
		registerPlantUser(user);
		user.setEmailId("someone-else@b2b.example");
		// A reset needs the email on record: a different address sends nothing, while the right
		// one stores the hash of the newly mailed password.
		assertThat(registrationService.sendTempPwdForReset(user)).isEqualTo("Email Not sent");
		assertThat(lastMailTo("someone-else@b2b.example")).isNull();

		user.setEmailId("reg-reset@b2b.example");
		assertThat(registrationService.sendTempPwdForReset(user)).isEqualTo("Mail sent successfully");
		assertThat(storedPasswordIs("REG-RESET", temporaryPassword("reg-reset@b2b.example"))).isTrue();
	}
}
