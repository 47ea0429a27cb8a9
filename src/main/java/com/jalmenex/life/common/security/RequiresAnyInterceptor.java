/*
 * Runs around each intercepted call and lets it proceed only if, for every interface the target
 * class itself declares that carries @RequiresAny, the caller is in at least one listed role;
 * otherwise it throws AccessDeniedException before the method runs.
 */
package com.jalmenex.life.common.security;

import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.common.security.annotations.RequiresAny;

import java.util.Arrays;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/**
 * Enforces the {@link RequiresAny} of a bean's interfaces: only callers in one of the roles get through.
 */
public class RequiresAnyInterceptor {

	@Resource
	private SessionContext context;

	@AroundInvoke
	public Object check(InvocationContext invocation) throws Exception {
		for (Class<?> type : invocation.getTarget().getClass().getInterfaces()) {
			RequiresAny requires = type.getAnnotation(RequiresAny.class);
			// An empty role list never matches, so such an interface denies every caller.
			if (requires != null && Arrays.stream(requires.value()).noneMatch(context::isCallerInRole)) {
				throw new AccessDeniedException("Caller is in none of the roles " + Arrays.toString(requires.value()));
			}
		}
		return invocation.proceed();
	}
}
