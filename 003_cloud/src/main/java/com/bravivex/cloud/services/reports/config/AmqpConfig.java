package com.bravivex.cloud.services.reports.config;

import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Report messages travel as JSON. Spring Boot hands this converter to the RabbitTemplate and to
 * the listener containers; incoming messages are read as the listener's parameter type.
 */
@Configuration
public class AmqpConfig
{
    @Bean
    public MessageConverter jsonMessageConverter()
    {
        return new Jackson2JsonMessageConverter();
    }
}
