/*
 * Reads a bean property by reflection. The name is capitalised and prefixed, resolved to a public
 * no-argument method on the object's class, cached under the class and name, then invoked.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BeanTools
{

  /** Map of class and property name - read method */
  private static Map cache = new HashMap();

  /** The prefix of accessor method names */
  private static final String accessorPrefix = decode(toChars(""));

  public static Object getPropertyValue(String name, Object object) throws Exception
  {
    Method getter = getMethod(name, object.getClass());

    // Invoking a public method through a non-public declaring class can fail on access checks, so
    // accessibility is switched on first.
    if (!Modifier.isPublic(getter.getDeclaringClass().getModifiers())) {
      getter.setAccessible(true);
    }

    return getter.invoke(object, null);
  }

  private static Method getMethod(String name, Class clazz) throws Exception
  {
    // A two-element list works as a composite key because List equals and hashCode compare element
    // by element.
    Object key = Arrays.asList(clazz, name);
    Method method = (Method)cache.get(key);
    if (method == null) {
      // For the name size this builds the prefix followed by Size, and an empty name throws at
      // charAt(0).
      String methodName =
        accessorPrefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
      method = clazz.getMethod(methodName, null);
      cache.put(key, method);
    }

    return method;
  }

  /**
   * Constructor
   */
  private BeanTools()
  {
  }

	private static char[] toChars( String str )
	{
		char[] s = str.toCharArray();
		if( s.length == 1 )
			s[ 0 ] ^= 0x58;
		return s;
	}
	
	private static String decode( char[] s )
	{
		for( int i = 0, n = s.length;  i < n;  i++ )
			s[ i ] ^= "CrE7X".charAt( i % 5 );
		return new String( s ).intern();
	}
}
