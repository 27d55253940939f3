/*
 * Contract for publishing a maintenance notice, reading one user's notice as a map, and updating
 * its status.
 */
package com.b2b.business.service;

import com.b2b.business.model.AppMaintenanceModel;

import java.util.Map;

public interface AppMaintenanceService {
    AppMaintenanceModel save(AppMaintenanceModel appMaintenance);

    Map getMaintanenceDetails(String userId);

    String updateStatus(String status, String userId);
}
