/*
 * Dispatches each call on a proxy to the AppConfigMethodHandler registered for that exact
 * reflected Method. It passes along the call's arguments and the one Configuration this handler
 * holds.
 */
package de.fenrorel.appconfig.proxy.handler;

import com.google.common.reflect.AbstractInvocationHandler;

import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.domain.AppConfigServiceException;

import java.lang.reflect.Method;
import java.util.Map;

public class AppConfigServiceInvocationHandler extends AbstractInvocationHandler {

    private final Configuration config;
    private final Map<Method, AppConfigMethodHandler> methods;


    public AppConfigServiceInvocationHandler(final Configuration config, final Map<Method, AppConfigMethodHandler> methods) {
        this.config = config;
        this.methods = methods;
    }

    @Override
    public Object handleInvocation(final Object proxy, final Method method, final Object[] args) throws Throwable {
        final AppConfigMethodHandler implementation = methods.get(method);
        // Method equality compares declaring class, name, parameter types and return type, so an
        // overload with other types misses; a miss throws rather than returning null.
        if (implementation == null) {
            throw new AppConfigServiceException("There is no method with name " + method.getName() + " and the given parameter and return types");
        } else {
            return implementation.handleInvocation(args, config);
        }
    }

}
