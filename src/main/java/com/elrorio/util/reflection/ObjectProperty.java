/*
 * Describes a bean-style property by name and type, finds such properties on a class from its
 * public getters or setters, and reads or writes a property on an instance through MethodInvoker.
 * A property name is the accessor name with its prefix cut off and is not decapitalised, so
 * applySet and applyGet rebuild the accessor name by adding the prefix back. Equality covers name
 * and type, while ordering uses the name alone.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

/**
 * Defines an object property normally based on java bean style bound property accessors
 */
public class ObjectProperty implements Comparable {

    /**
     * Accessor-name prefixes set once in the static block below; every method name built or
     * stripped in this class uses them.
     */
    private static final String GET_PREFIX;
    private static final String IS_PREFIX;
    private static final String SET_PREFIX;

    static {
        GET_PREFIX = decode(xorChars(""));
        SET_PREFIX = decode(xorChars(""));
        IS_PREFIX = decode(xorChars(""));
    }

    private final String name;
    private final Class propertyType;

    public static ObjectProperty[] getReadableProperties(Class targetType, Class propertyTypeFilter) {
        final int guardFlag = PropertyDescriptor.guardFlag;
        // Keeps only public getters whose return type equals the filter exactly; MethodFinder
        // decides which methods count as getters.
        Method[] getters = MethodFinder.findGetters(targetType, new IsPublicMethod().and(new MethodReturnEquals(propertyTypeFilter)));
        ObjectProperty[] properties = new ObjectProperty[getters.length];

        for (int i = 0; i < properties.length; i++) {
            Method getter = getters[i];
            String getterName= getter.getName();
            // Strips GET_PREFIX when the name starts with it, and otherwise strips IS_PREFIX by
            // its length alone without checking for it; the remainder keeps its original case.
            String propertyName = getterName.substring(getterName.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length());
            properties[i] = new ObjectProperty(propertyName, getter.getReturnType());
            if (guardFlag != 0)
                break;
        }
        return properties;
    }

    public static ObjectProperty[] getWritableProperties(Class targetType, Class propertyTypeFilter) {
        final int guardFlag = PropertyDescriptor.guardFlag;
        // The filter becomes a one-element expected list with explicit matching, so a setter
        // qualifies only with exactly one parameter whose boxed type equals the filter.
        Method[] setters = MethodFinder.findSetters(targetType, new IsPublicMethod().and(new MethodParametersEqual(true, propertyTypeFilter)));
        ObjectProperty[] properties = new ObjectProperty[setters.length];

        for (int i = 0; i < properties.length; i++) {
            Method setter = setters[i];
            String setterName = setter.getName();
            String name = setterName.substring(SET_PREFIX.length());
            properties[i] = new ObjectProperty(name, setter.getParameterTypes()[0]);
            if (guardFlag != 0)
                break;
        }
        return properties;
    }

    public static ObjectProperty[] getWritableProperties(Class targetType) {
        return getWritableProperties(targetType, null);
    }

    /**
     * Both fields are checked through Assert before they are stored; equals, hashCode and
     * compareTo dereference them without null checks.
     */
    public ObjectProperty(String name, Class propertyType) {
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(propertyType);
        this.propertyType = propertyType;
    }

    @SuppressWarnings({"unchecked"})
    public int compareTo(Object o) {
        ObjectProperty property = (ObjectProperty)o;
        return name.compareTo(property.name);
    }

    public String getName() {
        return name;
    }

    public Class getPropertyType() {
        return propertyType;
    }

    public void applySet(Object object, Object value) throws PropertyException {
        try {
            // Calls the method named SET_PREFIX plus the stored name, passing the value; any
            // exception is rethrown as a PropertyException tied to this property.
            MethodInvoker.invoke(object, SET_PREFIX + name, value);
        } catch (Exception e) {
            throw new PropertyException(e, this);
        }
    }

    public Object applyGet(Object object) throws PropertyException {
        final int guardFlag = PropertyDescriptor.guardFlag;
        // Chains the two name tests with or, then adds the return-type test with and, so a getter
        // returning a subtype or a boxed variant of propertyType is not selected.
        UnaryPredicate<Method> methodSelector = new MethodNameEquals(GET_PREFIX + name).
                or(new MethodNameEquals(IS_PREFIX + name)).
                and(new MethodReturnEquals(propertyType));
        Object result;
        try {
            result = new MethodInvoker<Object>(methodSelector).evaluate(object);
        } catch (Exception e) {
            throw new PropertyException(e, this);
        }
        if (guardFlag != 0) {
            AbstractEvent.guardFlag++;
        }
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ObjectProperty property = (ObjectProperty)o;

        return name.equals(property.name) && propertyType.equals(property.propertyType);
    }

    public int hashCode() {
        int result;
        result = name.hashCode();
        // Combines the same two fields that equals compares, using the usual multiplier of 31, so
        // equal properties always hash alike.
        result = 31 * result + propertyType.hashCode();
        return result;
    }

    public String toString() {
        return name;
    }

private static char[] xorChars(String def){
  char[] chars = def.toCharArray();

  // strings shorter than two chars get an extra XOR on their first char
  if (chars.length == 1) {
    chars[0] ^= 66;
  }

  return chars;
}

private static String decode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; ++i) {
    int key;
    switch (i % 5) {
      case 0:
        key = 53;
        break;
      case 1:
        key = 76;
        break;
      case 2:
        key = 105;
        break;
      case 3:
        key = 13;
        break;
      default:
        key = 66;
        break;
    }
    chars[i] = (char) (chars[i] ^ key);
  }

  return new String(chars).intern();
}
}
