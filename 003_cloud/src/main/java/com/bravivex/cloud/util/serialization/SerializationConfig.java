package com.bravivex.cloud.util.serialization;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.lorrirel.datasync.repository.record.RecordIdSet;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring Boot adds every Module bean to the ObjectMapper it builds, so RecordIdSets in request and
 * response bodies read and write in the string form of RecordIdSetSerializer.
 */
@Configuration
public class SerializationConfig
{
    @Bean
    public Module recordIdSetModule()
    {
        SimpleModule module = new SimpleModule("RecordIdSet");
        module.addSerializer(RecordIdSet.class, new RecordIdSetSerializer());
        module.addDeserializer(RecordIdSet.class, new RecordIdSetDeserializer());
        return module;
    }
}
