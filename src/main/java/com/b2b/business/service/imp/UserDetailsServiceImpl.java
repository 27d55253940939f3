/*
 * Handles login, access checks, profile edits, password changes and the user list over
 * UserDetailsRepository, hashing with the shared BCryptPasswordEncoder and mailing through
 * EmailServiceImpl. Most operations load a row with getLoggedInUserDetails, change the entity and
 * save it back. forgotPassword instead writes its new hash through the native updatePassword
 * query. Temporary passwords and one-time codes come from RegistrationServiceImpl's static
 * generators and are mailed before they are returned or stored.
 */
package com.b2b.business.service.imp;

import com.b2b.business.domain.UserManagementDomain;
import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.UserDetailsRepository;
import com.b2b.business.service.UserDetailsService;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Account, login and password operations, and the mails of registration and approval.
 */
@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    /**
     * The fields that getAllUserDetails can search by.
     */
    private static final Map<String, Function<UserDetailsModel, String>> SEARCH_FIELDS = Map.of(
            "userId", UserDetailsModel::getUserId,
            "userName", UserDetailsModel::getUserName,
            "emailId", UserDetailsModel::getEmailId,
            "supplierCode", UserDetailsModel::getSupplierCode,
            "supplierName", UserDetailsModel::getSupplierName);

    @Autowired
    private UserDetailsRepository userDetailsRepository;

    @Autowired
    private BCryptPasswordEncoder passwordEncoder;

    @Autowired
    private EmailServiceImpl emailServiceImpl;

    /**
     * The checks run in order and stop at the first failure, so a user whose ACTIVE is 0 or null
     * gets "Inactive User" whatever password is given. Only on "Success" are the user fields added
     * and LAST_LOGIN stamped and saved.
     */
    @Override
    public Map checkLoggedInUserDetails(String userId, String password) {
        Map<String, Object> res = new HashMap<>();
        UserDetailsModel user = getLoggedInUserDetails(userId);
        if (user == null) {
            res.put("status", "Invalid User");
        } else if (!Objects.equals(user.getActive(), 1)) {
            res.put("status", "Inactive User");
        } else if (user.getPassword() == null || !passwordEncoder.matches(password, user.getPassword())) {
            res.put("status", "Invalid Password");
        } else {
            user.setLastLogin(new Timestamp(new Date().getTime()));
            userDetailsRepository.save(user);
            res.put("status", "Success");
            res.put("userId", user.getUserId());
            res.put("userName", user.getUserName());
            res.put("userType", user.getUserType());
            res.put("admin", user.getAdmin());
            res.put("tempPwdFlag", user.getTempPwdFlag());
            res.put("applications", user.getApplications());
        }
        return res;
    }

    @Override
    public Boolean getProjectAccessDetailsByUserId(String userId, String projectName) {
        UserDetailsModel user = getLoggedInUserDetails(userId);
        return user != null && hasApplication(user, projectName);
    }

    @Override
    public Boolean resetPassword(String userId, String newPassword) {
        UserDetailsModel user = getLoggedInUserDetails(userId);
        if (user == null) {
            return false;
        }
        user.setPassword(encryptPassword(newPassword));
        // Clears the flag that updatePassword sets to 'True', so the next login reports
        // tempPwdFlag as False.
        user.setTempPwdFlag("False");
        userDetailsRepository.save(user);
        return true;
    }

    /**
     * BCrypt salts each call, so encoding one password twice gives different hashes; compare with
     * matches, never by equality.
     */
    @Override
    public String encryptPassword(String password) {
        return passwordEncoder.encode(password);
    }

    @Override
    public boolean isUserIdDuplicate(String userId) {
        return userDetailsRepository.existsById(userId);
    }

    /**
     * The code is mailed before it is returned, so if sending throws, the caller gets no code;
     * nothing is stored here.
     */
    @Override
    public String otpGenerationForEmailVal(String emailId) {
        String otp = RegistrationServiceImpl.generateOTP();
        triggerMailForOTPGeneration(emailId, otp);
        return otp;
    }

    @Override
    public UserDetailsModel getLoggedInUserDetails(String userId) {
        return userDetailsRepository.findById(userId).orElse(null);
    }

    @Override
    public String updateEditedUserDetails(UserManagementDomain userDetails, String editSupplierAdmin) {
        // On top of the shared profile fields, this copies applications, the active flag and
        // remarks. An editSupplierAdmin of Yes or No, in any case, stores YES or NO; any other
        // value, null included, keeps the current admin value.
        return updateUser(userDetails, user -> {
            user.setApplications(userDetails.getApplications());
            user.setActive(userDetails.getActive());
            user.setRemarks(userDetails.getRemarks());
            if ("Yes".equalsIgnoreCase(editSupplierAdmin)) {
                user.setAdmin("YES");
            } else if ("No".equalsIgnoreCase(editSupplierAdmin)) {
                user.setAdmin("NO");
            }
        });
    }

    @Override
    public List<UserManagementDomain> getAllUserDetails(String from, String to, String projectName, String searchBy, String through, String pageName, String pageType) {
        // Each filter applies only when its argument is neither null nor blank, and all applied
        // filters must hold together.
        Stream<UserDetailsModel> users = userDetailsRepository.findAllUsers().stream();
        if (isSet(from)) {
            // LocalDate.parse takes ISO yyyy-MM-dd; once a bound is given, users without a
            // creation time drop out.
            LocalDate fromDay = LocalDate.parse(from);
            // Both bounds are inclusive by day, so passing the same day as from and to keeps just
            // the users created that day.
            users = users.filter(user -> user.getCreatedOn() != null && !createdDay(user).isBefore(fromDay));
        }
        if (isSet(to)) {
            LocalDate toDay = LocalDate.parse(to);
            users = users.filter(user -> user.getCreatedOn() != null && !createdDay(user).isAfter(toDay));
        }
        if (isSet(projectName)) {
            users = users.filter(user -> hasApplication(user, projectName));
        }
        if (isSet(searchBy) && isSet(through)) {
            // searchBy must be one of the SEARCH_FIELDS keys. The match is a case-insensitive
            // substring test, so through "ltd" keeps supplierName "SUPA Ltd"; a null field never
            // matches.
            Function<UserDetailsModel, String> field = SEARCH_FIELDS.get(searchBy);
            users = users.filter(user -> field.apply(user) != null
                    && field.apply(user).toLowerCase().contains(through.toLowerCase()));
        }
        if ("approval".equalsIgnoreCase(pageName)) {
            // Keeps only registrations still awaiting a decision, whose APPROVER is No; rows
            // finished as 'Yes' or 'Declined' drop out.
            users = users.filter(user -> "No".equalsIgnoreCase(user.getApprover()));
        }
        if (isSet(pageType)) {
            users = users.filter(user -> pageType.equalsIgnoreCase(user.getUserType()));
        }
        return users.map(user -> {
            UserManagementDomain domain = new UserManagementDomain();
            // Copies properties by matching name, so the password hash and security answer, which
            // have no field in UserManagementDomain, stay out of the result.
            BeanUtils.copyProperties(user, domain);
            return domain;
        }).toList();
    }

    @Override
    public String forgotPassword(UserDetailsModel userDetails) {
        UserDetailsModel user = getLoggedInUserDetails(userDetails.getUserId());
        if (user == null) {
            return "User Not Found";
        }
        // The question and the answer must both match after trimming and ignoring case; a null on
        // either side fails.
        if (!sameText(user.getSecurityQus(), userDetails.getSecurityQus())
                || !sameText(user.getSecurityAns(), userDetails.getSecurityAns())) {
            return "Security Question and Answer do not match";
        }
        Map<String, String> details = new HashMap<>();
        details.put("userId", user.getUserId());
        details.put("name", user.getUserName());
        details.put("email", user.getEmailId());
        String tempPassword = RegistrationServiceImpl.generateTempPassword();
        // The mail goes out before the hash is stored, so if sending throws, the old password
        // still works.
        triggerTempPwdMail(details, user.getUserId(), tempPassword);
        // updatePassword also sets TEMP_PWD_FLAG to 'True'; the date string follows the
        // repository's format.
        userDetailsRepository.updatePassword(encryptPassword(tempPassword), user.getUserId(),
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
        return "Temporary Password sent to the registered email";
    }

    @Override
    public String updateUserProfile(UserManagementDomain userDetails) {
        return updateUser(userDetails, user -> { });
    }

    @Override
    public Integer checkSupplierAdminExists(String supplierId) {
        return userDetailsRepository.getSupplierAdminCount(supplierId);
    }

    public void triggerApproval1Email(Map<String, String> details, List<String> emails, String userType) {
        // The supplier code and name lines are added only when userType is "supplier" in any case.
        emailServiceImpl.sendEmail(emails, "New " + userType + " registration waiting for approval",
                "A new " + userType + " registration waits for your approval.\n\n"
                        + registrationLines(details, "supplier".equalsIgnoreCase(userType)));
    }

    /**
     * Expects approval1Name and approvalDate in details beside the registration keys, and a
     * missing key prints as "null"; the supplier lines are always added.
     */
    public void triggerApproval2Email(Map<String, String> details, List<String> emails) {
        emailServiceImpl.sendEmail(emails, "Registration waiting for approval 2",
                "Approval 1 was given by " + details.get("approval1Name") + " at " + details.get("approvalDate")
                        + ". The registration waits for approval 2.\n\n" + registrationLines(details, true));
    }

    public void triggerTempPwdMail(Map<String, String> details, String userId, String tempPassword) {
        // B2bTestBase.temporaryPassword reads the password from the "Temporary Password: " line,
        // so that wording and the newline after it must stay.
        emailServiceImpl.sendEmail(List.of(details.get("email")), "B2B portal temporary password",
                "User Id: " + userId + "\nTemporary Password: " + tempPassword + "\n");
    }

    public void declineMail(String userId, String emailId, String approverMail) {
        emailServiceImpl.sendEmail(List.of(emailId), "B2B portal registration declined",
                "The registration of user id " + userId + " was declined.\n", approverMail);
    }

    public void triggerMailForOTPGeneration(String mail, String otp) {
        emailServiceImpl.sendEmail(List.of(mail), "B2B portal email validation code",
                "Your one-time code: " + otp + "\n");
    }

    /**
     * Loads the user by id, copies name, department, email and number, lets otherChanges add its
     * own edits, then saves once.
     */
    private String updateUser(UserManagementDomain userDetails, Consumer<UserDetailsModel> otherChanges) {
        UserDetailsModel user = getLoggedInUserDetails(userDetails.getUserId());
        if (user == null) {
            return "User Not Found";
        }
        user.setUserName(userDetails.getUserName());
        user.setDept(userDetails.getDept());
        user.setEmailId(userDetails.getEmailId());
        user.setNumber(userDetails.getNumber());
        otherChanges.accept(user);
        userDetailsRepository.save(user);
        return "User Details Updated Successfully";
    }

    /**
     * Reads the keys userId, name and email, plus supplierCode and supplierName for suppliers; an
     * absent key prints as "null".
     */
    private static String registrationLines(Map<String, String> details, boolean supplier) {
        String lines = "User Id: " + details.get("userId") + "\nName: " + details.get("name")
                + "\nEmail: " + details.get("email") + "\n";
        if (supplier) {
            lines += "Supplier Code: " + details.get("supplierCode") + "\nSupplier Name: " + details.get("supplierName") + "\n";
        }
        return lines;
    }

    private static boolean hasApplication(UserDetailsModel user, String projectName) {
        // APPLICATIONS is a comma-separated list matched by whole name, trimmed and ignoring case:
        // "Portal, Orders" matches "orders" but not "Ord", and a null list matches nothing.
        return user.getApplications() != null
                && Arrays.stream(user.getApplications().split(",")).anyMatch(app -> app.trim().equalsIgnoreCase(projectName));
    }

    private static LocalDate createdDay(UserDetailsModel user) {
        return user.getCreatedOn().toLocalDateTime().toLocalDate();
    }

    private static boolean sameText(String stored, String given) {
        // A null on either side never matches, so a user with no stored answer cannot pass.
        return stored != null && given != null && stored.trim().equalsIgnoreCase(given.trim());
    }

    private static boolean isSet(String value) {
        return value != null && !value.isBlank();
    }
}
