/*
 * Passes Java objects to native code under a caller-chosen name, together with a JNI-style
 * descriptor for each declared instance method. A lazily created singleton runs native
 * initialisation once; RegisterObject then builds each descriptor through getCode.
 */
package com.dralavio;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class JavaCallManager {
	
	/**
	 * Maps primitive type names, as returned by Class.getName, to their one-letter descriptor
	 * codes; getCode consults it only for primitives.
	 */
	private HashMap<String, String> sig_codes = new HashMap<String, String>();
	
	private static JavaCallManager instance;
	
	// -----------------------------------------------------------------------
	private native void NativeInit();
	private native void NativeRegisterObject(String objectClass, String objectName, Object object);
	private native void NativeRegisterObjectMethod(String objectClass, String methodName, String methodSignature);


	// -----------------------------------------------------------------------
	private JavaCallManager() {
		sig_codes.put("byte", "B");
		sig_codes.put("char", "C");
		sig_codes.put("double", "D");
		sig_codes.put("float", "F");
		sig_codes.put("int", "I");
		sig_codes.put("long", "J");
		sig_codes.put("void", "V");
		sig_codes.put("short", "S");
		sig_codes.put("boolean", "Z");
	}

	// -----------------------------------------------------------------------
	private String getCode(Class<?> c) {
		String className = c.getName();
		if (c.isPrimitive()) {
			return sig_codes.get(className);
		} else if (c.isArray()) {
			return className.replace('.', '/');
		} else {
			className = className.replace('.', '/');
			return "L" + className + ";";
		}
	}
	
	// -----------------------------------------------------------------------
	public static JavaCallManager getInstance() {
		// NativeInit runs only when the instance is first created, so native setup comes before
		// any registration made through the returned instance.
		if (instance == null) {
			instance = new JavaCallManager();
			instance.NativeInit();
		}
		return instance;
	}
	
	// -----------------------------------------------------------------------
	public void RegisterObject(Object object, String objectName) {
		String objectClass = object.getClass().getName().replace('.', '/');
		NativeRegisterObject(objectClass, objectName, object);
		// Only methods declared by the object's own class are registered, not inherited ones.
		// Example: void f(String s, int n) yields (Ljava/lang/String;I)V.
		for (Method m : object.getClass().getDeclaredMethods()) {
			if (!Modifier.isStatic(m.getModifiers())) {
				String name = m.getName();
				String signature = "(";
				for (Class<?> c : m.getParameterTypes()) {
					String code = getCode(c);
					if (code != null)
						signature += code;
				}
				signature += ")";
				String code = getCode(m.getReturnType());
				if (code != null)
					signature += code;
				NativeRegisterObjectMethod(objectClass, name, signature);
			}
		}
	}
	
	
}
