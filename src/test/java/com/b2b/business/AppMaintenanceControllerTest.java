/*
 * Drives the maintenance-notice endpoints through MockMvc: posting a notice, reading it for a
 * user, acknowledging it, and the flag that tells whether now falls inside the window. Notices are
 * posted without a user id but read back under ADMIN, so both tests rely on the save reaching
 * ADMIN's row.
 */
package com.b2b.business;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

class AppMaintenanceControllerTest extends B2bTestBase {

	@Autowired
	private MockMvc mockMvc;

	private void saveNotice(LocalDateTime from, LocalDateTime to) throws Exception {
		// The window times go into the JSON in LocalDateTime's ISO form, and the echoed message
		// confirms the save.
		mockMvc.perform(post("/saveAppMaintenance").contentType(MediaType.APPLICATION_JSON)
				.content("{\"message\":\"Down for upgrade\",\"windowPeriodFrom\":\"" + from + "\",\"windowPeriodTo\":\"" + to + "\"}"))
				.andExpect(jsonPath("$.message").value("Down for upgrade"));
	}

	@Test
	void noticeIsPublishedReadAndAcknowledged() throws Exception {
		saveNotice(LocalDateTime.now().minusHours(1), LocalDateTime.now().plusHours(1));
		// A freshly saved notice reads back as not yet acknowledged.
		mockMvc.perform(get("/getMaintanenceDetails").param("userId", "ADMIN"))
				.andExpect(jsonPath("$.message").value("Down for upgrade"))
				.andExpect(jsonPath("$.checked").value("No"));
		mockMvc.perform(get("/updateMainatanenceStatus").param("status", "YES").param("userId", "ADMIN"))
				.andExpect(content().string("Data Updated Successfully"));
		mockMvc.perform(get("/getMaintanenceDetails").param("userId", "ADMIN"))
				.andExpect(jsonPath("$.checked").value("YES"));
		// NOBODY has no notice row, so acknowledging returns the error text and reading returns
		// flag false.
		mockMvc.perform(get("/updateMainatanenceStatus").param("status", "YES").param("userId", "NOBODY"))
				.andExpect(content().string("Error while updating"));
		mockMvc.perform(get("/getMaintanenceDetails").param("userId", "NOBODY")).andExpect(jsonPath("$.flag").value(false));
	}

	@Test
	void flagIsTrueOnlyWhileNowLiesInsideTheWindow() throws Exception {
		LocalDateTime now = LocalDateTime.now();
		// The windows lie after, around and before now; only the middle one holds now, which
		// matches the flag at the same index. Each save replaces the notice that is read right
		// after it.
		LocalDateTime[][] windows = { { now.plusHours(1), now.plusHours(2) }, { now.minusHours(1), now.plusHours(1) },
				{ now.minusHours(2), now.minusHours(1) } };
		boolean[] flags = { false, true, false };
		for (int i = 0; i < windows.length; i++) {
			saveNotice(windows[i][0], windows[i][1]);
			mockMvc.perform(get("/getMaintanenceDetails").param("userId", "ADMIN")).andExpect(jsonPath("$.flag").value(flags[i]));
		}
	}
}
