/*
 * Spring configuration that builds the ReportAssemblerFactory bean, with the single "ihm" report
 * type mapped to IhmReportAssembler.
 */
package com.bravivex.cloud.services.reports.config;

import com.bravivex.cloud.services.reports.assemblers.ihm.IhmReportAssembler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ReportAssemblersConfig
{
    @Bean
    public ReportAssemblerFactory configureReportAssemblerFactory()
    {
        ReportAssemblerFactory f = new ReportAssemblerFactory();
        f.register( "ihm", IhmReportAssembler.class);
        return f;
    }
}
