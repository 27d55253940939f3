/*
 * Records approval steps with native UPDATE statements keyed on USER_ID. Each statement runs in
 * its own transaction when the caller has none. The two default methods name the approval updates
 * and take the approver id before the date.
 */
package com.b2b.business.repo;

import com.b2b.business.model.ApprovalDetailsModel;

import jakarta.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * When each step of a registration happened, and who approved it. Dates arrive as
 * yyyy-MM-dd HH:mm:ss.SSS strings.
 */
@Repository
public interface ApprovalDetailsRepository extends JpaRepository<ApprovalDetailsModel, String> {
    /**
     * A user id with no row updates nothing and raises no error.
     */
    @Modifying
    @Transactional
    @Query(value = "UPDATE APPROVAL_DETAILS SET APPROVAL_1=:date, APPROVER_1=:approverId WHERE USER_ID=:userId", nativeQuery = true)
    void updateApproval1Status(@Param("userId") String userId, @Param("date") String date, @Param("approverId") String approverId);

    /**
     * The parameters arrive as userId, approverId, date and are passed on as userId, date,
     * approverId; mixing up that order would store the date as the approver.
     */
    default void updateApprovalForPlant(String userId, String approverId, String date) {
        updateApproval1Status(userId, date, approverId);
    }

    @Modifying
    @Transactional
    @Query(value = "UPDATE APPROVAL_DETAILS SET APPROVAL_2=:date, APPROVER_2=:approverId WHERE USER_ID=:userId", nativeQuery = true)
    void updateApproval2Status(@Param("userId") String userId, @Param("date") String date, @Param("approverId") String approverId);

    /**
     * Same reordering as updateApprovalForPlant, but it writes the second approval's columns.
     */
    default void updateRegStatusSupInApproval(String userId, String approverId, String date) {
        updateApproval2Status(userId, date, approverId);
    }

    @Modifying
    @Transactional
    @Query(value = "UPDATE APPROVAL_DETAILS SET DECLINED=:date WHERE USER_ID=:userId", nativeQuery = true)
    void updateDeclineStatus(@Param("userId") String userId, @Param("date") String date);
}
