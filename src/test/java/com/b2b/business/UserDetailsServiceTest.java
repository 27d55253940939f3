/*
 * Integration tests for userDetailsService that create users through registrationService and
 * base-class helpers, then check the results of login, password reset and recovery, OTP mail, the
 * filtered user list, admin and self edits, and lookups. Each test registers users under its own
 * ids and emails, and several assertions depend on rows created earlier in the same test.
 */
package com.b2b.business;

import static org.assertj.core.api.Assertions.assertThat;

import com.b2b.business.domain.UserManagementDomain;
import com.b2b.business.model.UserDetailsModel;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class UserDetailsServiceTest extends B2bTestBase {

	/**
	 * Keeps only user ids so list assertions compare ids; the arguments pass through to
	 * getAllUserDetails in the same order.
	 */
	private List<String> userIds(String from, String to, String projectName, String searchBy, String through, String pageName, String pageType) {
		return userDetailsService.getAllUserDetails(from, to, projectName, searchBy, through, pageName, pageType).stream()
				.map(UserManagementDomain::getUserId).toList();
	}

	@Test
	void logInWithTheTemporaryPasswordThenChangeIt() throws Exception {
		String tempPassword = registerPlantUser(user("plant", "ACC-LOGIN", null, "acc-login@b2b.example"));
		// The first login with the temporary password reports tempPwdFlag "True", and userType
		// comes back as "PLANT" although the user was registered as "plant".
		assertThat(userDetailsService.checkLoggedInUserDetails("ACC-LOGIN", tempPassword))
				.containsEntry("status", "Success").containsEntry("tempPwdFlag", "True").containsEntry("userType", "PLANT");
		// A successful credential check stores a last-login value.
		assertThat(userDetailsService.getLoggedInUserDetails("ACC-LOGIN").getLastLogin()).isNotNull();

		// After a reset, the new password logs in with tempPwdFlag "False" and the old temporary
		// password is rejected.
		assertThat(userDetailsService.resetPassword("ACC-LOGIN", "New-Pass1")).isTrue();
		assertThat(userDetailsService.checkLoggedInUserDetails("ACC-LOGIN", "New-Pass1"))
				.containsEntry("status", "Success").containsEntry("tempPwdFlag", "False");
		assertThat(loginStatus("ACC-LOGIN", tempPassword)).isEqualTo("Invalid Password");
		assertThat(loginStatus("ACC-NOBODY", "x")).isEqualTo("Invalid User");
		assertThat(userDetailsService.resetPassword("ACC-NOBODY", "x")).isFalse();

		// Saved without registerPlantUser, this user stays inactive, and "Inactive User" is
		// reported even though the password "x" is wrong.
		registrationService.saveRegistrationDetails(user("plant", "ACC-WAITING", null, "acc-waiting@b2b.example"));
		assertThat(loginStatus("ACC-WAITING", "x")).isEqualTo("Inactive User");
	}

	@Test
	void forgottenPasswordNeedsTheSecurityAnswer() throws Exception {
		UserDetailsModel user = user("plant", "ACC-FORGOT", null, "acc-forgot@b2b.example");
		user.setSecurityQus("First pet?");
		user.setSecurityAns("Rex");
		String tempPassword = registerPlantUser(user);

		// A wrong answer must leave the existing password usable.
		user.setSecurityAns("Max");
		assertThat(userDetailsService.forgotPassword(user)).isEqualTo("Security Question and Answer do not match");
		assertThat(loginStatus("ACC-FORGOT", tempPassword)).isEqualTo("Success");

		// " rex " matches the stored "Rex", so the answer check ignores case and surrounding
		// spaces.
		user.setSecurityAns(" rex ");
		assertThat(userDetailsService.forgotPassword(user)).isEqualTo("Temporary Password sent to the registered email");
		// The replacement password is read back from the mail sent to the registered address.
		assertThat(loginStatus("ACC-FORGOT", temporaryPassword("acc-forgot@b2b.example"))).isEqualTo("Success");
	}

	@Test
	void otpForEmailValidationIsMailed() throws Exception {
		String otp = userDetailsService.otpGenerationForEmailVal("acc-otp@b2b.example");
		// The OTP is six digits and appears in the mail to that address.
		assertThat(otp).matches("\\d{6}");
		assertThat(lastMailTo("acc-otp@b2b.example")).contains(otp);
	}

	@Test
	void userListIsFilteredByEachFilter() throws Exception {
		UserDetailsModel plant = user("plant", "ACC-LIST", null, "acc-list@b2b.example");
		plant.setApplications("Quality");
		registerPlantUser(plant);
		registrationService.saveRegistrationDetails(user("supplier", null, "LISTSUP", "acc-list-supplier@b2b.example"));
		// Dates are passed as ISO strings, for example "2024-05-01" form.
		String today = LocalDate.now().toString();
		String yesterday = LocalDate.now().minusDays(1).toString();

		// All-null arguments apply no filter; the supplier's id is its code plus "-001".
		assertThat(userIds(null, null, null, null, null, null, null)).contains("ADMIN", "ACC-LIST", "LISTSUP-001");
		// An empty project name acts as no filter; ADMIN is absent because it was not created
		// today.
		assertThat(userIds(today, today, "", null, null, null, null)).contains("ACC-LIST").doesNotContain("ADMIN");
		// An upper bound of yesterday excludes users registered today.
		assertThat(userIds(null, yesterday, null, null, null, null, null)).doesNotContain("ACC-LIST");
		// Project matching ignores case: "quality" finds the user registered with "Quality".
		assertThat(userIds(null, null, "quality", null, null, null, null)).containsExactly("ACC-LIST");
		assertThat(userIds(null, null, null, "supplierCode", "listsup", null, null)).containsExactly("LISTSUP-001");
		assertThat(userIds(null, null, null, "emailId", "ACC-LIST@", null, null)).containsExactly("ACC-LIST");
		// The approval page lists the newly registered supplier, not the already active plant
		// user.
		assertThat(userIds(today, null, null, null, null, "approval", null)).contains("LISTSUP-001").doesNotContain("ACC-LIST");
		// pageType keeps only users of that type, so plant users and ADMIN are excluded.
		assertThat(userIds(null, null, null, null, null, null, "SUPPLIER")).contains("LISTSUP-001").doesNotContain("ACC-LIST", "ADMIN");
	}

	@Test
	void adminEditAndOwnProfileEditAreStored() throws Exception {
		registrationService.saveRegistrationDetails(user("supplier", null, "EDITSUP", "acc-edit@b2b.example"));
		UserManagementDomain edit = new UserManagementDomain();
		edit.setUserId("EDITSUP-001");
		edit.setUserName("Edited");
		edit.setApplications("Portal");
		edit.setActive(1);
		edit.setRemarks("checked by admin");
		assertThat(userDetailsService.updateEditedUserDetails(edit, "Yes")).isEqualTo("User Details Updated Successfully");
		UserDetailsModel stored = userDetailsService.getLoggedInUserDetails("EDITSUP-001");
		// The admin choice "Yes" is stored as "YES", and checkSupplierAdminExists counts it for
		// the supplier code until "No" clears it.
		assertThat(stored.getAdmin()).isEqualTo("YES");
		assertThat(stored.getRemarks()).isEqualTo("checked by admin");
		assertThat(userDetailsService.checkSupplierAdminExists("EDITSUP")).isEqualTo(1);
		userDetailsService.updateEditedUserDetails(edit, "No");
		assertThat(userDetailsService.checkSupplierAdminExists("EDITSUP")).isZero();

		edit.setDept("Sales");
		edit.setNumber("0123");
		edit.setApplications("Ignored");
		// A profile edit stores dept but leaves applications unchanged, so "Ignored" is not saved.
		assertThat(userDetailsService.updateUserProfile(edit)).isEqualTo("User Details Updated Successfully");
		stored = userDetailsService.getLoggedInUserDetails("EDITSUP-001");
		assertThat(stored.getDept()).isEqualTo("Sales");
		assertThat(stored.getApplications()).isEqualTo("Portal");
		edit.setUserId("ACC-NOBODY");
		assertThat(userDetailsService.updateUserProfile(edit)).isEqualTo("User Not Found");
	}

	@Test
	void lookUps() throws Exception {
		registerPlantUser(user("plant", "ACC-LOOKUP", null, "acc-lookup@b2b.example"));
		assertThat(userDetailsService.isUserIdDuplicate("ACC-LOOKUP")).isTrue();
		assertThat(userDetailsService.isUserIdDuplicate("ACC-NOBODY")).isFalse();
		// Access needs the exact application name; the prefix "Ord" is refused.
		assertThat(userDetailsService.getProjectAccessDetailsByUserId("ACC-LOOKUP", "Orders")).isTrue();
		assertThat(userDetailsService.getProjectAccessDetailsByUserId("ACC-LOOKUP", "Ord")).isFalse();
		assertThat(userDetailsService.getLoggedInUserDetails("ACC-LOOKUP").getEmailId()).isEqualTo("acc-lookup@b2b.example");
		// An unknown id gives null rather than an exception.
		assertThat(userDetailsService.getLoggedInUserDetails("ACC-NOBODY")).isNull();
	}
}
