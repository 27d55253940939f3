/*
 * Starts the Spring Boot application and publishes the one BCryptPasswordEncoder bean that the
 * services and tests inject to hash stored passwords and check logins.
 */
package com.b2b.business;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

@SpringBootApplication
public class B2bBusinessApplication {

	public static void main(String[] args) {
		SpringApplication.run(B2bBusinessApplication.class, args);
	}

	@Bean
	public BCryptPasswordEncoder passwordEncoder() {
		return new BCryptPasswordEncoder();
	}
}
