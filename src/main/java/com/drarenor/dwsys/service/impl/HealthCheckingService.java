/*
 * Greeting service for connection tests. get(name) returns "Hello, " followed by the name, or
 * "Hello, Anonymous" when the name is null or blank, and that is also what get() returns.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.dwsys.service.IHealthCheckingService;

public class HealthCheckingService implements IHealthCheckingService {
    @Override
    public Object get(String name) throws Exception {
        String defaultName = "Anonymous";
        String result = "Hello, ";

        // Blankness is tested on the trimmed name, but the name is appended untrimmed, so " Bob "
        // gives "Hello,  Bob ".
        if(name == null || name.trim().length() == 0){
            result += defaultName;
        }else{
            result += name;
        }
        return result;
    }


    @Override
    public Object get() throws Exception {
        return "Hello, Anonymous";
    }

}
