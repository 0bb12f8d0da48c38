/*
 * Stand-in for the maker's reflection helper (com.jh.dependencyManage.DependencyManage): loads
 * classes, finds methods and creates objects by class name, answering null when the class or
 * method is absent. A failure inside an invoked method is thrown as JHException.
 */
package com.jh.dependencyManage;

import com.jh.exception.JHException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DependencyManage {

	private static DependencyManage instance;

	public static synchronized DependencyManage newInstance() {
		if (instance == null) {
			instance = new DependencyManage();
		}
		return instance;
	}

	/** The class of that name, or null when it is absent. */
	public Class<?> getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The public method of that class, or null when the class or method is absent. */
	public Method getMethod(String className, String methodName, Class<?>... parameterTypes) {
		Class<?> c = getClass(className);
		if (c == null) {
			return null;
		}
		try {
			return c.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Invokes the method on target (ignored for a static method, so a Class may be passed) and
	 * returns its result.
	 */
	public Object execute(Object target, Method method, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new JHException(e);
		} catch (InvocationTargetException e) {
			throw new JHException(e.getCause());
		}
	}

	/** A new object of that class made with its no-argument constructor, or null when absent. */
	public Object getInstance(String className) {
		Class<?> c = getClass(className);
		if (c == null) {
			return null;
		}
		try {
			return c.newInstance();
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}
}
