package com.bravivex.cloud;

import com.bravivex.cloud.database.repos.Repos;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Starts the cloud service: its own beans and those of the datasync store
 * (com.lorrirel.datasync_springboot), with the JPA repositories and entities of both.
 */
@SpringBootApplication(scanBasePackages = { "com.bravivex.cloud", "com.lorrirel.datasync_springboot" })
@EnableJpaRepositories(
        basePackageClasses = { Repos.class },
        basePackages = { "com.lorrirel.datasync_springboot.database.repos" })
@EntityScan({ "com.bravivex.cloud.database.entities", "com.lorrirel.datasync_springboot.database.entities" })
public class CloudApplication
{
    public static void main(String[] args)
    {
        SpringApplication.run(CloudApplication.class, args);
    }
}
