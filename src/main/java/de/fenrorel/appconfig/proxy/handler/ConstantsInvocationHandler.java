/*
 * Proxy handler that answers each method with a value fixed in advance and looked up by the
 * reflected Method. Arguments are ignored, and an unregistered method returns null.
 */
package de.fenrorel.appconfig.proxy.handler;

import com.google.common.reflect.AbstractInvocationHandler;

import java.lang.reflect.Method;
import java.util.Map;

public class ConstantsInvocationHandler extends AbstractInvocationHandler {

    private final Map<Method, Object> constants;

    public ConstantsInvocationHandler(final Map<Method, Object> constants) {
        this.constants = constants;
    }

    @Override
    protected Object handleInvocation(final Object proxy, final Method method, final Object[] args) throws Throwable {
        return constants.get(method);
    }

}
