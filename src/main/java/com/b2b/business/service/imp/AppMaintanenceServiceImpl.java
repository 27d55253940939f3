/*
 * Broadcasts a maintenance notice to every user and reports whether it is active now. save empties
 * the table, builds one unchecked copy per user and batch-inserts them over JDBC.
 * getMaintanenceDetails reads one user's copy and tests its window against the clock. updateStatus
 * marks that copy through an EntityManager native update.
 */
package com.b2b.business.service.imp;

import com.b2b.business.model.AppMaintenanceModel;
import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.AppMaintenanceRepository;
import com.b2b.business.repo.UserDetailsRepository;
import com.b2b.business.service.AppMaintenanceService;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.transaction.Transactional;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class AppMaintanenceServiceImpl implements AppMaintenanceService {

    @Autowired
    private AppMaintenanceRepository repository;

    @Autowired
    private UserDetailsRepository userDetailsRepository;

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    @Transactional
    public AppMaintenanceModel save(AppMaintenanceModel appMaintenance) {
        // Truncating first leaves exactly one row per user after the insert; without it, older
        // notices would pile up and getDetails could meet several rows for one user.
        repository.deleteMsgDetails();
        List<AppMaintenanceModel> finalList = new ArrayList<>();

        List<UserDetailsModel> users = userDetailsRepository.findAllUsers();
        for(int i=0;i<users.size();i++){
            AppMaintenanceModel model = new AppMaintenanceModel();
            model.setMessage(appMaintenance.getMessage());
            model.setWindowPeriodFrom(appMaintenance.getWindowPeriodFrom());
            model.setWindowPeriodTo(appMaintenance.getWindowPeriodTo());
            model.setUserId(users.get(i).getUserId());
            // Every copy starts unchecked, and updateStatus later sets it to YES.
            model.setChecked("No");

            finalList.add(model);
        }
        saveAll(finalList);

        // Returns the caller's object unchanged, not any inserted row.
        return appMaintenance;
    }

    @Transactional
    public void saveAll(List<AppMaintenanceModel> finalList) {
        // No column list is given, so the five placeholders fill the table's columns in their
        // declared order. Batches hold up to 1000 rows, so 2500 users make three batches.
        jdbcTemplate.batchUpdate("INSERT INTO APP_MAINTANENCE VALUES(?,?,?,?,?)",finalList, 1000,
                (ps, pojo) -> {
                    ps.setString(1, pojo.getMessage());
                    ps.setString(2, pojo.getChecked());
                    ps.setObject(3, pojo.getWindowPeriodFrom());
                    ps.setObject(4, pojo.getWindowPeriodTo());
                    ps.setString(5, pojo.getUserId());
                });

    }

    @Override
    public Map getMaintanenceDetails(String userId) {
        AppMaintenanceModel res =  repository.getDetails(userId);
        Map obj = new HashMap<>();
        // No notice row yet for this user: there is no window for now to lie in.
        if (res == null) {
            obj.put("flag", false);
            return obj;
        }
        obj.put("checked",res.getChecked());
        obj.put("message",res.getMessage());
        obj.put("windowPeriodFrom",res.getWindowPeriodFrom());
        obj.put("windowPeriodTo",res.getWindowPeriodTo());

        LocalDateTime curDate = LocalDateTime.now();
        Boolean flag = false;
        // The window check is inclusive. With a window of 10:00 to 12:00, 11:00 and 12:00 give
        // true, while 12:30 gives false.
        if((res.getWindowPeriodFrom().isBefore(curDate) && res.getWindowPeriodTo().isAfter(curDate)) ||
                res.getWindowPeriodFrom().isEqual(curDate) || res.getWindowPeriodTo().isEqual(curDate)){
           flag = true;
        }
        obj.put("flag",flag);
        return obj;
    }

    @Override
    @Transactional
    public synchronized String updateStatus(String status, String userId) {

        String qry = "UPDATE APP_MAINTANENCE SET CHECKED='YES' WHERE USER_ID = ?1";
        int rowsAffected = entityManager.createNativeQuery(qry).setParameter(1, userId).executeUpdate();
        String res = "";
        // This reports success only when exactly one row changed; no row for the user, or several,
        // yields the error text.
        if (rowsAffected == 1)
            res = "Data Updated Successfully";
        else
            res = "Error while updating";
        return res;
    }
}
