/*
 * Spring MVC configuration that maps the root path to the index view. It also adds
 * SessionHandlerMethodArgumentResolver to the argument resolvers and registers the image and
 * upload converters.
 */
package com.bravivex.cloud.web;

import com.bravivex.cloud.util.converters.ImageInfoHttpMessageConverter;
import com.bravivex.cloud.util.converters.UploadedFileHttpMessageConverter;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class WebConfig extends WebMvcConfigurerAdapter
{
    @Override
    public void addViewControllers(ViewControllerRegistry registry)
    {
        registry.addViewController("/").setViewName("index");
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers)
    {
        argumentResolvers.add(new SessionHandlerMethodArgumentResolver());
    }
    
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters)
    {
    	// Inserting at index 0 puts these converters ahead of the defaults. The upload converter,
    	// added second, ends up first, with the image converter right after it.
    	converters.add(0, new ImageInfoHttpMessageConverter());
    	converters.add(0, new UploadedFileHttpMessageConverter());
    }
}
