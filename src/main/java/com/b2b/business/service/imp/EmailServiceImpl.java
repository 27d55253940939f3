/*
 * Builds one SimpleMailMessage per call and hands it to the configured JavaMailSender; every mail
 * method of UserDetailsServiceImpl goes through here.
 */
package com.b2b.business.service.imp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Sends plain-text mail over SMTP, from the address set as b2b.mail.from.
 */
@Service
public class EmailServiceImpl {

    @Autowired
    private JavaMailSender mailSender;

    @Value("${b2b.mail.from}")
    private String from;

    /**
     * Each address in the list goes to To and the cc addresses are optional; a failed send throws
     * Spring's MailException back to the caller.
     */
    public void sendEmail(List<String> to, String subject, String text, String... cc) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(to.toArray(new String[0]));
        message.setCc(cc);
        message.setSubject(subject);
        message.setText(text);
        mailSender.send(message);
    }
}
