/*
 * Reads and writes fields and calls methods by name through reflection, calling setAccessible so
 * private members can be used. Lookups use getDeclared*, so only members declared on cls itself
 * are found, not inherited ones. Every reflection failure propagates to the caller as Exception.
 */
package com.cydelor.appprefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/********************************************
 * @description: 反射工具类
 ********************************************/

public class ReflectUtils {

    public static Object getFieldValue(Class cls, Object object, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);

        // For a static field, object is ignored and may be null.
        return f.get(object);
    }

    public static void setFieldValue(Class cls, Object object, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(object, value);
    }

    public static Object invokeMethod(Class cls, Object object, String method, Object... args) throws Exception {
        Class[] classes = null;
        if (args != null) {
            classes = new Class[args.length];
            for (int i = 0; i < args.length; ++i) {
                // Parameter types come from the arguments' runtime classes, so a method declared
                // with an int or a supertype parameter is not matched by an Integer or subclass
                // argument. A null argument throws NullPointerException here.
                classes[i] = args[i].getClass();
            }
        }

        Method m = cls.getDeclaredMethod(method, classes);
        m.setAccessible(true);

        return m.invoke(object, args);
    }

}
