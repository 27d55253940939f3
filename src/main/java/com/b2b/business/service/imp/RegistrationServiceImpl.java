package com.b2b.business.service.imp;

import com.b2b.business.model.AppMaintenanceModel;
import com.b2b.business.model.ApprovalDetailsModel;
import com.b2b.business.model.UserDetailsModel;
import com.b2b.business.repo.AppMaintenanceRepository;
import com.b2b.business.repo.ApprovalDetailsRepository;
import com.b2b.business.repo.UserDetailsRepository;
import com.b2b.business.service.RegistrationService;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * This is a RegistrationServiceImpl class which implements methods of
 * RegistrationService Interface
 * 
 */

@Service
public class RegistrationServiceImpl implements RegistrationService {

	@Autowired
	private UserDetailsRepository userDetailsRepository;

	@Autowired
	private ApprovalDetailsRepository approvalDetailsRepository;

	@Autowired
	private BCryptPasswordEncoder passwordEncoder;

	@Autowired
	private UserDetailsServiceImpl userDetailsServiceImpl;

	@Autowired
	private AppMaintanenceServiceImpl appMaintanenceServiceImpl;
	
	@Autowired
	private AppMaintenanceRepository appMaintenanceRepository;
	
	@Autowired
	private EmailServiceImpl emailServiceImpl;

	
	@PersistenceContext
    private EntityManager entityManager;

	/**
	 * <p>
	 * This method is used to save the registration details of a user. A plant
	 * user, or a supplier whose supplier code has no admin yet, is sent for
	 * approval to the plant admins. A supplier whose supplier code already has an
	 * admin is sent for approval to the supplier admins, falling back to the plant
	 * admins when none of them has an email id.
	 * </p>
	 * 
	 * @param userModel it represents all details about user who is trying to
	 *                  register.
	 * @return string This returns a status message of a registration.
	 */
	@Override
	public synchronized String saveRegistrationDetails(UserDetailsModel userModel) {
		String userType = userModel.getUserType();
		String result = "";
		String userId = "";
		String supplierCode = userModel.getSupplierCode();
		System.out.println("userType:" + userType);
		userModel.setUserType(userType.toUpperCase());
		Integer supplierAdminCount=0;
		if(userModel.getSupplierCode()!=null && !userModel.getSupplierCode().equals("")) {
			supplierAdminCount = userDetailsRepository.getSupplierAdminCount(userModel.getSupplierCode());
		}
		
		if (userType.toLowerCase().equals("plant")) {
			userId = userModel.getUserId();
			
		} else {
		
			   // next user id of the supplier: <supplier code>-<three digit sequence>
			   String userIdQry = "SELECT SUPPLIER_CD + '-' + RIGHT('000' + CAST(COUNT(*) + 1 AS VARCHAR), 3) AS USER_ID " + 
						"FROM USER_DETAILS " + 
						"WHERE SUPPLIER_CD=:supplierCode AND USER_TYPE='"+"SUPPLIER"+"' GROUP BY SUPPLIER_CD" ;				  
			   
			

			   List<String> res = entityManager.createNativeQuery(userIdQry).setParameter("supplierCode", supplierCode)
					   .getResultList();
				  System.out.println("userId1:"+userId);
				  if(res.size()>0) {
					  userId  = res.get(0);
				  }else {
					  userId = String.format("%s-%03d", supplierCode, 1);
				  }
				 
				  System.out.println("userId:"+userId);
		}
		Map<String, String> details = new HashMap<>();
		details.put("userId", userId);
		details.put("name", userModel.getUserName());
		details.put("email", userModel.getEmailId());
		details.put("supplierCode", userModel.getSupplierCode());
		details.put("supplierName", userModel.getSupplierName());

		userModel.setUserId(userId);
		userModel.setApprovalStatus1(0);
		userModel.setApprovalStatus2(0);
		userModel.setApprover("No");
		userModel.setTempPwdFlag("True");
		userModel.setCreatedOn(new Timestamp(new Date().getTime()));
		userDetailsRepository.save(userModel);
		ApprovalDetailsModel approvalModel = new ApprovalDetailsModel();

		approvalModel.setUserId(userId);
		approvalModel.setRegistration(new Timestamp((new Date()).getTime()));
		if (userType.toLowerCase().equals("plant") || (userType.toLowerCase().equals("supplier") && supplierAdminCount> 0)) {
			approvalModel.setApproval1(new Timestamp((new Date()).getTime()));
		} else {
			approvalModel.setApproval2(new Timestamp((new Date()).getTime()));
		}

		approvalDetailsRepository.save(approvalModel);

		if (userType.toLowerCase().equals("plant") || (userType.toLowerCase().equals("supplier") && supplierAdminCount== 0)) {
			String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='" + "PLANT" + "' "
					+ " AND ADMIN='YES'";
			List<String> emails = entityManager.createNativeQuery(qry).getResultList();
			if (emails.size() > 0) {
				System.out.println("emails:"+emails);
				 userDetailsServiceImpl.triggerApproval1Email(details, emails, userType);
				result="Mail Sent For Approval";
			}else {
				result = "Admin Email Id Not Found, Please Contact Administrator";
			}
		} else {
			 if (userType.toLowerCase().equals("supplier") && supplierAdminCount> 0){
				 String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE=:userType "
							+ " AND ADMIN='YES' AND SUPPLIER_CD=:supplierCode" ;
							List<String> adminMails = entityManager.createNativeQuery(qry)
									.setParameter("userType", userType)
									.setParameter("supplierCode", userModel.getSupplierCode()).getResultList();
							List<String> emails = new ArrayList<>();
							if(adminMails.size()>0) {
								System.out.println("adminMails:"+adminMails);
								userDetailsServiceImpl.triggerApproval1Email(details, adminMails, userType);
								result="Mail Sent For Approval";
							}else if (adminMails.size() == 0) {
								String qryMail = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='" + "PLANT" + "' "
										+ " AND ADMIN='YES'";
								emails = entityManager.createNativeQuery(qryMail).getResultList();
								if (emails.size() > 0) {
									userDetailsServiceImpl.triggerApproval1Email(details, emails, userType);
									result="Mail Sent For Approval";
								} else {
									 result = "Admin Email Id Not Found, Please Contact Administrator";
								} 
							}
			 }
						
			
		}
		
		AppMaintenanceModel appMaintenance = appMaintenanceRepository.findMessage();
		if(!Objects.isNull(appMaintenance)) {
			AppMaintenanceModel model = new AppMaintenanceModel();
			model.setMessage(appMaintenance.getMessage());
			model.setWindowPeriodFrom(appMaintenance.getWindowPeriodFrom());
			model.setWindowPeriodTo(appMaintenance.getWindowPeriodTo());
			model.setUserId(userModel.getUserId());
			model.setChecked("No");
			appMaintenanceRepository.save(model);
		}
		

		return result;
	}

	/**
	 * <p>
	 * This method is used to process an approval of a new registration. On
	 * approval it either sends the request on for approval 2 or sends a temporary
	 * password to the user; on decline it sends a decline mail.
	 * </p>
	 * 
	 * @param userModel      it represents all details about user who is trying to
	 *                       register.
	 * @param approvalStatus it represents the approval status of the new supplier.
	 * @param approverId     it represents the id of approver how is approving the
	 *                       registration request
	 * @return string This returns a status message of the approval.
	 */
	@Override
	public synchronized String sendMailForApproval2(UserDetailsModel userModel, String approvalStatus, String approverId) {
		String userType = userModel.getUserType();
		String result = "";

		// Get the current date and time as LocalDateTime
		LocalDateTime currentDateTime = LocalDateTime.now();

		// Define the desired date-time format
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

		// Format the current date and time using the defined formatter
		String formattedDateTime = currentDateTime.format(formatter);

		List<String> emails = new ArrayList<>();

		Integer supplierAdminCount=0;
		if(userModel.getSupplierCode()!=null && !userModel.getSupplierCode().equals("")) {
			supplierAdminCount = userDetailsRepository.getSupplierAdminCount(userModel.getSupplierCode());
		}
		supplierAdminCount = (supplierAdminCount ==null)?0:supplierAdminCount;
		System.out.println("supplierAdminCount:"+supplierAdminCount);
		
	String finalApprovalStatus = userDetailsRepository.getFinalApprovalStatus(userModel.getUserId());
	if(finalApprovalStatus.toLowerCase().equals("no")) {
				
		if (approvalStatus.toUpperCase().equals("APPROVED")) {	
			Map<String, String> details = new HashMap<>();
			details.put("userId", userModel.getUserId());
			details.put("name", userModel.getUserName());
			details.put("email", userModel.getEmailId());
			details.put("supplierCode", userModel.getSupplierCode());
			details.put("supplierName", userModel.getSupplierName());
			details.put("approval1Name", approverId);
			details.put("approvalDate", formattedDateTime);
			if (userType.trim().equalsIgnoreCase("supplier") && supplierAdminCount> 0) {
				String qryNew = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='SUPPLIER' AND ADMIN='YES' AND SUPPLIER_CD=:supplierCode";
				emails = entityManager.createNativeQuery(qryNew).setParameter("supplierCode", userModel.getSupplierCode())
						.getResultList();
				
				System.out.println("emails:"+emails);
				String q1 = "SELECT APPROVAL_STATUS_1 FROM USER_DETAILS WHERE USER_ID=:userId";
					boolean status = (boolean) entityManager.createNativeQuery(q1).setParameter("userId", userModel.getUserId())
							.getSingleResult();
						if (status) {
							String tempPassword = generateTempPassword();
							System.out.println("emails:"+emails);
							userDetailsServiceImpl.triggerTempPwdMail(details, userModel.getUserId(), tempPassword);
							userDetailsRepository.updateApprovalAndPassword(userModel.getUserId(), formattedDateTime,
								passwordEncoder.encode(tempPassword), userModel.getRemarks());
							approvalDetailsRepository.updateRegStatusSupInApproval(userModel.getUserId(), approverId,formattedDateTime);
							result = "Temporary Password mail sent";
						}else {
							String qry1 = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='" + "PLANT" + "' "
									+ " AND ADMIN='YES'";
							emails = entityManager.createNativeQuery(qry1).getResultList();
							System.out.println("emails:"+emails);
							  userDetailsRepository.updateUserDetails(userModel.getUserId(), formattedDateTime, userModel.getRemarks());
							  approvalDetailsRepository.updateApproval1Status(userModel.getUserId(), formattedDateTime,approverId);
							  userDetailsServiceImpl.triggerApproval2Email(details, emails);
							  result="Mail Sent For Approval 2";
						}
				
				
		System.out.println(result);
			} else if (userType.trim().equalsIgnoreCase("plant") || (userType.trim().equalsIgnoreCase("supplier") && supplierAdminCount.equals(0))) {

				if (userType.trim().equalsIgnoreCase("plant")) {
					userDetailsRepository.updateUserDetailsForPlant(userModel.getUserId(), formattedDateTime, userModel.getRemarks());
					approvalDetailsRepository.updateApprovalForPlant(userModel.getUserId(), approverId, formattedDateTime);
				} else {
					userDetailsRepository.updateRegStatusSupInUser(userModel.getUserId(), formattedDateTime, userModel.getRemarks());
					// Perform the update operation
					approvalDetailsRepository.updateRegStatusSupInApproval(userModel.getUserId(), approverId,
							formattedDateTime);
				}
				String tempPassword = generateTempPassword();
                System.out.println("emails:"+emails);
				userDetailsServiceImpl.triggerTempPwdMail(details, userModel.getUserId(), tempPassword);
				if(userType.toLowerCase().equals("plant")) {
					userDetailsRepository.updateFinalRegistration(userModel.getUserId(), formattedDateTime,
							passwordEncoder.encode(tempPassword));
				}else {
					// the first user of a supplier code (suffix 001) becomes its admin
					String userId = userModel.getUserId();
					String id = userId.substring(userId.length()-3);
					System.out.println("substring:" + id);
					if(id.equals("001")) {
						System.out.println("IF:" + id);
						userDetailsRepository.updateUserAsAdmin(userModel.getUserId(), formattedDateTime,
								passwordEncoder.encode(tempPassword));
					}
					else {
						userDetailsRepository.updateUserDetailsForApproval2(userModel.getUserId(), formattedDateTime,
								passwordEncoder.encode(tempPassword));
					}
				}
				result = "Temporary Password mail sent";
				System.out.println(result);
			}

		} else {
			userDetailsRepository.updateDeclineStatusinUserDetails(userModel.getUserId(), formattedDateTime,
					userModel.getRemarks());

			approvalDetailsRepository.updateDeclineStatus(userModel.getUserId(), formattedDateTime);
			String emailId = userModel.getEmailId();
			System.out.println("emailId:" + emailId);
			String approverMailId = userDetailsRepository.getEmailIdOfApprover(approverId);
			String approverMail = "";

			if (approverMailId == null || approverMailId.equals("")) {
				approverMail = "b2b-admin@b2b-portal.example";
			} else {
				approverMail = approverMailId;
			}

			System.out.println("approverMail:" + approverMail);
			userDetailsServiceImpl.declineMail(userModel.getUserId(), emailId, approverMail);
			result = "Admin has declined the registration";
		}
	}else {
		result="The Approval has been completed";
	}
		return result;
	}

	/**
	 * <p>
	 * This method is used to generate a temporary password and send a result of
	 * approval2 to respective approver whether it approved or declined the new
	 * registration of supplier and send a temporary password mail to user .
	 * </p>
	 * 
	 * @param userModel      it represents all details about user who is trying to
	 *                       register.
	 * @param approvalStatus it represents the approval status of the new supplier.
	 * @param approverId     it represents the id of approver how is approving the
	 *                       registration request
	 * @return string This returns a status message of the approval.
	 */
	@Override
	public synchronized String sendTempPassword(UserDetailsModel userModel,String approvalStatus,String approverId) {
		String result = "";
		String userType = userModel.getUserType();
		List<String> emails = new ArrayList<>();
		// Get the current date and time as LocalDateTime
			LocalDateTime currentDateTime = LocalDateTime.now();

			// Define the desired date-time format
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

			// Format the current date and time using the defined formatter
			String formattedDateTime = currentDateTime.format(formatter);

			String finalApprovalStatus = userDetailsRepository.getFinalApprovalStatus(userModel.getUserId());
        if(finalApprovalStatus.toLowerCase().equals("no")) {
        	if (approvalStatus.toUpperCase().equals("APPROVED")) {	
        		Integer supplierAdminCount = 0;
        		if(userModel.getSupplierCode()!=null && !userModel.getSupplierCode().equals("")) {
        			supplierAdminCount = userDetailsRepository.getSupplierAdminCount(userModel.getSupplierCode());
        		}
        		supplierAdminCount = (supplierAdminCount ==null)?0:supplierAdminCount;
        		System.out.println("supplierAdminCount:"+supplierAdminCount);
        	
        	if(userType.toLowerCase().equals("supplier") && supplierAdminCount>0) {
        		approvalDetailsRepository.updateApproval2Status(userModel.getUserId(), formattedDateTime,approverId);
        		String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE=:userType "
						+ " AND ADMIN='YES'";
				emails = entityManager.createNativeQuery(qry).setParameter("userType", userType).getResultList();
				if(emails.size()>0) {
					Map<String, String> details = new HashMap<>();
					details.put("userId", userModel.getUserId());
					details.put("name", userModel.getUserName());
					details.put("email", userModel.getEmailId());
					details.put("supplierCode", userModel.getSupplierCode());
					details.put("supplierName", userModel.getSupplierName());
					details.put("approval1Name", approverId);
					details.put("approvalDate", formattedDateTime);
					String tempPassword = generateTempPassword();
				userDetailsServiceImpl.triggerTempPwdMail(details,userModel.getUserId(),tempPassword);
				userDetailsRepository.updateUserDetailsForApproval2(userModel.getUserId(), formattedDateTime,passwordEncoder.encode(tempPassword));
				result = "Temporary Password mail sent";
				}else {
					result = "Admin Email Id Not Found, Please Contact Administrator";
				}        		
        	}else if(userType.toLowerCase().equals("supplier") && supplierAdminCount==0) {
        		String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='" + "PLANT" + "' "
						+ " AND ADMIN='YES'";
				List<String> plantAdminEmails = entityManager.createNativeQuery(qry).getResultList();
				if(plantAdminEmails.size()>0) {
					Map<String, String> details = new HashMap<>();
					details.put("userId", userModel.getUserId());
					details.put("name", userModel.getUserName());
					details.put("email", userModel.getEmailId());
					details.put("supplierCode", userModel.getSupplierCode());
					details.put("supplierName", userModel.getSupplierName());
					String tempPassword = generateTempPassword();
				 userDetailsServiceImpl.triggerTempPwdMail(details,userModel.getUserId(),tempPassword);
				 approvalDetailsRepository.updateApproval2Status(userModel.getUserId(), formattedDateTime,approverId);
				 userDetailsRepository.updateUserDetailsForApproval2(userModel.getUserId(), formattedDateTime,passwordEncoder.encode(tempPassword));
				 result = "Temporary Password mail sent";
				}else {
					result = "Admin Email Id Not Found, Please Contact Administrator";
				}
        	}else if(userType.toLowerCase().equals("plant")) {
        		String qry = "SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_TYPE='" + "PLANT" + "' "
						+ " AND ADMIN='YES'";
				List<String> plantAdminEmails = entityManager.createNativeQuery(qry).getResultList();
				if(plantAdminEmails.size()>0) {
					
					Map<String, String> details = new HashMap<>();
					details.put("userId", userModel.getUserId());
					details.put("name", userModel.getUserName());
					details.put("email", userModel.getEmailId());
					String tempPassword = generateTempPassword();
				 userDetailsServiceImpl.triggerTempPwdMail(details,userModel.getUserId(),tempPassword);
				 approvalDetailsRepository.updateApproval2Status(userModel.getUserId(), formattedDateTime,approverId);
				 userDetailsRepository.updateUserDetailsForApproval2(userModel.getUserId(), formattedDateTime,passwordEncoder.encode(tempPassword));
				 result = "Temporary Password mail sent";
				}else {
					result = "Admin Email Id Not Found, Please Contact Administrator";
				}
        	}
        	
        }else {
			userDetailsRepository.updateDeclineStatusinUserDetails(userModel.getUserId(), formattedDateTime,
					userModel.getRemarks());

			approvalDetailsRepository.updateDeclineStatus(userModel.getUserId(), formattedDateTime);
			String emailId = userModel.getEmailId();
			System.out.println("emailId:" + emailId);
			String approverMailId = userDetailsRepository.getEmailIdOfApprover(approverId);
			String approverMail = "";

			if (approverMailId == null || approverMailId.equals("")) {
				approverMail = "b2b-admin@b2b-portal.example";
			} else {
				approverMail = approverMailId;
			}

			System.out.println("approverMail:" + approverMail);
			userDetailsServiceImpl.declineMail(userModel.getUserId(), emailId, approverMail);
			result = "Admin has declined the registration";
		}
        }else {
        	result="The Approval has been completed";
        }
		return result;
	}

	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*";
	private static final int PASSWORD_LENGTH = 8;

	/**
	 * <p>
	 * This method is used to generate the temporary password
	 * <p>
	 * 
	 * @return string This returns a temporary password.
	 */
	public static String generateTempPassword() {
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();

		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			int index = random.nextInt(CHARACTERS.length());
			password.append(CHARACTERS.charAt(index));
		}
		return password.toString();
	}

	/**
	 * <p>
	 * This method is used to generate and send a otp to respective user's to
	 * validate of that email actually belongs to him or not
	 * <p>
	 * 
	 * @param mail it represents the email of a user who is trying to register
	 * @return string This returns generated otp.
	 */
	@Override
	public String sendOtpEmailForValidation(String mail) {
		String otp = "";

		// Generate the OTP
		otp = generateOTP();
		userDetailsServiceImpl.triggerMailForOTPGeneration(mail, otp);
		return otp;
	}

	/**
	 * <p>
	 * This method is used to generate Otp while validates
	 * <p>
	 *
	 * @return string This returns six digit otp.
	 */
	public static String generateOTP() {

		int length = 6;

		// Generate a random OTP

		SecureRandom random = new SecureRandom();
		StringBuilder otp = new StringBuilder();

		for (int i = 0; i < length; i++) {
			otp.append(random.nextInt(10));
		}

		return otp.toString();
	}

	/**
	 * <p>
	 * This method is used to encrypt the password using bcrypt method
	 * <p>
	 *
	 * @param password it represents the password to be encrypted
	 * @return string This returns a encrypted password.
	 */
	public String encryptPassword(String password) {
		return passwordEncoder.encode(password);

	}

	/**
	 * <p>
	 * This method is used to genearate and reset password through email.
	 * <p>
	 *
	 * @param model it represents the details of a user who is trying to reset a
	 *              password
	 * @return string This returns a success message after sending the temporary
	 *         password through mail.
	 */
	@Override
	public synchronized String sendTempPwdForReset(UserDetailsModel model) {
		// Get the current date and time as LocalDateTime
		LocalDateTime currentDateTime = LocalDateTime.now();

		// Define the desired date-time format
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

		// Format the current date and time using the defined formatter
		String formattedDateTime = currentDateTime.format(formatter);

		String res = "";
		String mailId = model.getEmailId();
		String registeredMailId = null;
		if (model.getUserId() != null) {
			List<String> registeredMails = entityManager
					.createNativeQuery("SELECT EMAIL_ID FROM USER_DETAILS WHERE USER_ID=:userId")
					.setParameter("userId", model.getUserId()).getResultList();
			if (!registeredMails.isEmpty()) {
				registeredMailId = registeredMails.get(0);
			}
		}
		if (mailId == null || mailId.isEmpty() || registeredMailId == null
				|| !registeredMailId.trim().equalsIgnoreCase(mailId.trim())) {
			res = "Email Not sent";
		} else {
			Map<String, String> details = new HashMap<>();
			details.put("userId", model.getUserId());
			details.put("name", model.getUserName());
			details.put("email", registeredMailId);
			String tempPassword = generateTempPassword();

			userDetailsServiceImpl.triggerTempPwdMail(details, model.getUserId(), tempPassword);
			userDetailsRepository.updatePassword(passwordEncoder.encode(tempPassword),model.getUserId(),formattedDateTime);
			res = "Mail sent successfully";
		}
		return res;
	}

	
}
