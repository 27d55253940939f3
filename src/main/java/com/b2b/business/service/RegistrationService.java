package com.b2b.business.service;

import com.b2b.business.model.UserDetailsModel;

/**
 * Registration of plant and supplier users, their two approvals, and the mails around them.
 */
public interface RegistrationService {
    String saveRegistrationDetails(UserDetailsModel userModel);

    String sendMailForApproval2(UserDetailsModel userModel, String approvalStatus, String approverId);

    String sendTempPassword(UserDetailsModel userModel, String approvalStatus, String approverId);

    String sendOtpEmailForValidation(String mail);

    String sendTempPwdForReset(UserDetailsModel model);
}
