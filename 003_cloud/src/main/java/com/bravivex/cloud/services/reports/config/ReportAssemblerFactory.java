/*
 * Maps report type names to assembler classes and creates a fresh assembler on each request. A
 * fresh one is needed because every ReportAssembler can be started only once.
 */
package com.bravivex.cloud.services.reports.config;

import com.bravivex.cloud.services.reports.assemblers.ReportAssembler;

import java.util.HashMap;
import java.util.Map;

public class ReportAssemblerFactory
{
    private final Map< String, Class< ? extends ReportAssembler > > mClasses = new HashMap<>();

    void register( String reportType, Class< ? extends ReportAssembler > assemblerClass)
    {
        // put returns the class it replaced, so registering the same name twice throws.
        Class< ? extends ReportAssembler > prev = mClasses.put( reportType, assemblerClass );
        if( prev != null )
        {
            throw new IllegalStateException("Report type conflict: " + reportType );
        }
    }

    public ReportAssembler<?> create( String reportType )
    {
        Class< ? extends ReportAssembler > cls = mClasses.get( reportType );
        if( cls == null )
        {
            throw new IllegalArgumentException("Unknown report type: " + reportType );
        }
        try
        {
            // The class needs an accessible no-argument constructor. Reflective access or
            // instantiation failures are rethrown as IllegalStateException naming the report type.
            return cls.newInstance();
        }
        catch( InstantiationException | IllegalAccessException e )
        {
            throw new IllegalStateException("Unable to create ReportAssembler for type: " + reportType);
        }
    }
}
