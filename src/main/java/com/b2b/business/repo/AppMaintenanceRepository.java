/*
 * Native SQL access to the APP_MAINTANENCE table: fetch one user's row by USER_ID, fetch a single
 * arbitrary row, or empty the whole table.
 */
package com.b2b.business.repo;

import com.b2b.business.model.AppMaintenanceModel;

import jakarta.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AppMaintenanceRepository extends JpaRepository<AppMaintenanceModel, Integer> {
    @Query(value = "SELECT * FROM APP_MAINTANENCE WHERE USER_ID=:userId", nativeQuery = true)
    AppMaintenanceModel getDetails(@Param("userId") String userId);

    /**
     * Spring Data needs Modifying here because the query writes rather than reads. TRUNCATE
     * removes the rows of every user at once.
     */
    @Modifying
    @Transactional
    @Query(value = "TRUNCATE TABLE APP_MAINTANENCE", nativeQuery = true)
    void deleteMsgDetails();

    /**
     * TOP 1 is SQL Server syntax. With no ORDER BY, which row comes back is not fixed, and the
     * result is null when the table is empty.
     */
    @Query(value = "SELECT TOP 1 * FROM APP_MAINTANENCE", nativeQuery = true)
    AppMaintenanceModel findMessage();
}
