/*
 * Reads and updates USER_DETAILS, mostly through native SQL that sets the registration columns
 * directly. The four final-approval updates all set APPROVER to 'Yes', ACTIVE to 1 and the new
 * password hash. They differ only in whether they also mark approval 2, admin rights or remarks.
 * The decline update sets APPROVER to 'Declined' and ACTIVE to 0, so getFinalApprovalStatus reads
 * either 'Yes' or 'Declined' for a finished registration.
 */
package com.b2b.business.repo;

import com.b2b.business.model.UserDetailsModel;

import jakarta.transaction.Transactional;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Users and the steps of their registration. Dates arrive as yyyy-MM-dd HH:mm:ss.SSS strings.
 */
@Repository
public interface UserDetailsRepository extends JpaRepository<UserDetailsModel, String> {
    /**
     * Loads the whole table; UserDetailsServiceImpl.getAllUserDetails filters the list in memory.
     */
    @Query(value = "SELECT * FROM USER_DETAILS", nativeQuery = true)
    List<UserDetailsModel> findAllUsers();

    /**
     * Counts only rows whose ADMIN holds 'YES', the form written by updateUserAsAdmin and
     * updateEditedUserDetails; COUNT(*) gives 0, not null, when a supplier code has no admin.
     */
    @Query(value = "SELECT COUNT(*) FROM USER_DETAILS WHERE SUPPLIER_CD=:supplierCode AND ADMIN='YES'", nativeQuery = true)
    Integer getSupplierAdminCount(@Param("supplierCode") String supplierCode);

    /**
     * APPROVER stays No until the registration is finished.
     */
    @Query(value = "SELECT APPROVER FROM USER_DETAILS WHERE USER_ID=:userId", nativeQuery = true)
    String getFinalApprovalStatus(@Param("userId") String userId);

    /**
     * Approval 1 given.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE USER_DETAILS SET APPROVAL_STATUS_1=1, UPDATED_ON=:date, REMARKS=:remarks WHERE USER_ID=:userId", nativeQuery = true)
    void updateUserDetails(@Param("userId") String userId, @Param("date") String date, @Param("remarks") String remarks);

    /**
     * Sets approval 1 through updateUserDetails, keeping the same argument order.
     */
    default void updateUserDetailsForPlant(String userId, String date, String remarks) {
        updateUserDetails(userId, date, remarks);
    }

    /**
     * Also forwards to updateUserDetails, so it sets APPROVAL_STATUS_1, not APPROVAL_STATUS_2.
     */
    default void updateRegStatusSupInUser(String userId, String date, String remarks) {
        updateUserDetails(userId, date, remarks);
    }

    /**
     * Registration finished.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE USER_DETAILS SET APPROVER='Yes', ACTIVE=1, PASSWORD=:password, UPDATED_ON=:date WHERE USER_ID=:userId", nativeQuery = true)
    void updateFinalRegistration(@Param("userId") String userId, @Param("date") String date, @Param("password") String password);

    /**
     * Final approval that also records approval 2, without changing remarks.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE USER_DETAILS SET APPROVER='Yes', ACTIVE=1, APPROVAL_STATUS_2=1, PASSWORD=:password, UPDATED_ON=:date WHERE USER_ID=:userId", nativeQuery = true)
    void updateUserDetailsForApproval2(@Param("userId") String userId, @Param("date") String date, @Param("password") String password);

    /**
     * Finishes the registration and sets ADMIN='YES', which getSupplierAdminCount counts;
     * APPROVAL_STATUS_2 is left unchanged.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE USER_DETAILS SET APPROVER='Yes', ACTIVE=1, ADMIN='YES', PASSWORD=:password, UPDATED_ON=:date WHERE USER_ID=:userId", nativeQuery = true)
    void updateUserAsAdmin(@Param("userId") String userId, @Param("date") String date, @Param("password") String password);

    /**
     * Like updateUserDetailsForApproval2, and it also replaces REMARKS.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE USER_DETAILS SET APPROVER='Yes', ACTIVE=1, APPROVAL_STATUS_2=1, PASSWORD=:password, UPDATED_ON=:date, REMARKS=:remarks WHERE USER_ID=:userId", nativeQuery = true)
    void updateApprovalAndPassword(@Param("userId") String userId, @Param("date") String date, @Param("password") String password, @Param("remarks") String remarks);

    /**
     * Registration finished as declined.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE USER_DETAILS SET APPROVER='Declined', ACTIVE=0, UPDATED_ON=:date, REMARKS=:remarks WHERE USER_ID=:userId", nativeQuery = true)
    void updateDeclineStatusinUserDetails(@Param("userId") String userId, @Param("date") String date, @Param("remarks") String remarks);

    /**
     * Looks up by user id, so the approver needs its own USER_DETAILS row; the result is null when
     * there is none.
     */
    @Query(value = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_ID=:approverId", nativeQuery = true)
    String getEmailIdOfApprover(@Param("approverId") String approverId);

    /**
     * A new temporary password.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE USER_DETAILS SET PASSWORD=:password, TEMP_PWD_FLAG='True', UPDATED_ON=:date WHERE USER_ID=:userId", nativeQuery = true)
    void updatePassword(@Param("password") String password, @Param("userId") String userId, @Param("date") String date);
}
