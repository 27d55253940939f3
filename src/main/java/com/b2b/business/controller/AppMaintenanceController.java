/*
 * Exposes three HTTP endpoints for maintenance data, each passing its request values straight to
 * the injected AppMaintenanceService and wrapping whatever the service returns in a 200 OK
 * response with an empty header set; exceptions from the service are not caught here.
 */
package com.b2b.business.controller;

import com.b2b.business.model.AppMaintenanceModel;
import com.b2b.business.service.AppMaintenanceService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
public class AppMaintenanceController {
	
	/**
	 * Injected by Spring; every endpoint depends on it, so the controller cannot serve requests
	 * without a service bean.
	 */
	@Autowired
	private AppMaintenanceService service;
	
	
	/**
	 * The JSON body is bound to an AppMaintenanceModel, and the response body is whatever save
	 * returns.
	 */
	@PostMapping("/saveAppMaintenance")
    public ResponseEntity<AppMaintenanceModel> saveAppMaintenance(@RequestBody AppMaintenanceModel appMaintenance) {
        AppMaintenanceModel res = this.service.save(appMaintenance);
        return ResponseEntity.status(HttpStatus.OK).headers(new HttpHeaders()).body(res);
    }
	
	/**
	 * userId is a required query parameter, so Spring rejects the request before this runs if it
	 * is absent; the raw Map's contents come entirely from the service.
	 */
	@GetMapping("/getMaintanenceDetails")
    public ResponseEntity<Map> getMaintanenceDetails(@RequestParam("userId") String userId) {
        Map res = this.service.getMaintanenceDetails(userId);
        return ResponseEntity.status(HttpStatus.OK).headers(new HttpHeaders()).body(res);
    }
	
	/**
	 * Both status and userId are required query parameters on a GET, and the service's string
	 * result is sent back unchanged.
	 */
	@GetMapping("/updateMainatanenceStatus")
	public ResponseEntity<String> updateMainatanenceStatus(@RequestParam("status") String status,@RequestParam("userId") String userId) {
		String res = this.service.updateStatus(status, userId);
		return ResponseEntity.status(HttpStatus.OK).headers(new HttpHeaders()).body(res);
	}
	
}
