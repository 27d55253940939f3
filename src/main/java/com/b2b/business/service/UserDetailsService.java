/*
 * Contract for user account operations. It covers login checks returning a map, project access and
 * supplier-admin lookups, password reset and encryption, duplicate-ID checks, OTP generation,
 * profile edits and a filtered user listing.
 */
package com.b2b.business.service;

import com.b2b.business.domain.UserManagementDomain;
import com.b2b.business.model.UserDetailsModel;

import java.util.List;
import java.util.Map;

public interface UserDetailsService {
    Map checkLoggedInUserDetails(String userId, String password);

    Boolean getProjectAccessDetailsByUserId(String userId, String projectName);

    Boolean resetPassword(String userId, String newPassword);

    String encryptPassword(String password);

    boolean isUserIdDuplicate(String userId);

    String otpGenerationForEmailVal(String emailId);

    UserDetailsModel getLoggedInUserDetails(String userId);

    String updateEditedUserDetails(UserManagementDomain userDetails, String editSupplierAdmin);

    /**
     * All seven filters, including the from and to bounds, arrive as strings, so any parsing or
     * validation falls to the implementation.
     */
    List<UserManagementDomain> getAllUserDetails(String from, String to, String projectName, String searchBy, String through, String pageName, String pageType);

    String forgotPassword(UserDetailsModel userDetails);

    String updateUserProfile(UserManagementDomain userDetails);

    Integer checkSupplierAdminExists(String supplierId);
}
