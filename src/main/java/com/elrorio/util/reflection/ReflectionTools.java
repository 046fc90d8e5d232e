/*
 * Static reflection helpers: walking a class's interfaces, instantiating classes loaded from a
 * jar, converting between primitive types, wrapper classes and type names, and comparing
 * parameter-type lists. The name lookups compare strings by reference against a table of interned
 * entries built in the static block, so each lookup interns its argument first.
 * MethodParametersEqual relies on match to decide whether a method's parameters fit.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {

    private ReflectionTools() {

    }

    /**
     * Collects the interfaces the class declares directly, then recursively those of each
     * superclass until Object, which adds none. Superinterfaces are not expanded and no
     * deduplication is done.
     */
    public static Class[] getClassInterfaces(Class clazz) {
        if (Object.class.equals(clazz)) {
            return new Class[0];
        }
        List interfaceList = CollectionTools.newLinkedList();
        interfaceList.addAll(Arrays.asList(clazz.getInterfaces()));
        interfaceList.addAll(Arrays.asList(getClassInterfaces(clazz.getSuperclass())));
        return (Class[])interfaceList.toArray(new Class[interfaceList.size()]);
    }

    /**
     * Instantiates each class returned by JarClassLoader through its no-argument constructor. A
     * class that fails is logged at WARNING and skipped, so the result can hold fewer objects than
     * there are classes.
     */
    public static List loadObjects(File jar, ClassFilter classFilter) {
        final int guardFlag = PropertyDescriptor.guardFlag;
        Class[] classes = JarClassLoader.loadClasses(jar, classFilter);
        List objects = new ArrayList();
        Class[] classArray = classes;
        int len = classes.length;
        int i = 0;
        while(i<len){
        	  Class clazz = classArray[i];
        try {
            objects.add(clazz.newInstance());
        } catch (Exception e) {
            Logger.getLogger(encodedStrings[9]).
                        log(Level.WARNING, encodedStrings[10], e);
        }
        i++;if(guardFlag!=0)
        break;
        }
        
        return objects;
    }

    /**
     * Maps a wrapper class, Void included, to its primitive type and returns null for anything
     * else. As a result, isPrimitive(Class) is true for the nine wrapper classes and false for
     * primitive classes such as int.class.
     */
    public static Class primitiveTypeFor(Class wrapperType) {
        if (wrapperType == Boolean.class) return Boolean.TYPE;
        if (wrapperType == Byte.class) return Byte.TYPE;
        if (wrapperType == Character.class) return Character.TYPE;
        if (wrapperType == Short.class) return Short.TYPE;
        if (wrapperType == Integer.class) return Integer.TYPE;
        if (wrapperType == Long.class) return Long.TYPE;
        if (wrapperType == Float.class) return Float.TYPE;
        if (wrapperType == Double.class) return Double.TYPE;
        if (wrapperType == Void.class) return Void.TYPE;
        return null;
    }

    public static boolean isPrimitive(Class clazz) {
        return primitiveTypeFor(clazz) != null;
    }

    public static boolean isPrimitive(String typeName) {
        // Interning makes the reference comparisons against table entries 0 to 8 valid; an equal
        // string that is not interned would never match.
        String k = typeName.intern();
        return k==encodedStrings[5]||k==encodedStrings[8]||k==encodedStrings[4]||k==encodedStrings[1]||k==encodedStrings[7]||k==encodedStrings[0]||k==encodedStrings[3]||k==encodedStrings[2]||k==encodedStrings[6];
    }

    public static Class typeToClass(Class type) {
        // Boxes a primitive class by looking up its name in typeNameToClass; a non-primitive class
        // is returned unchanged.
        return type.isPrimitive() ? typeNameToClass(type.getName()) : type;
    }

    /**
     * Each table entry maps to one wrapper class, matching typeNameToPrimitiveClass entry for
     * entry; an unknown name gives null.
     */
    public static Class typeNameToClass(String typeName) {
        String k = typeName.intern();
        if (k==encodedStrings[5]) {
            return Boolean.class;
        } else if (k==encodedStrings[8]) {
            return Byte.class;
        } else if (k==encodedStrings[4]) {
            return Character.class;
        } else if (k==encodedStrings[1]) {
            return Short.class;
        } else if (k==encodedStrings[7]) {
            return Integer.class;
        } else if (k==encodedStrings[0]) {
            return Long.class;
        } else if (k==encodedStrings[3]) {
            return Float.class;
        } else if (k==encodedStrings[2]) {
            return Double.class;
        } else if (k==encodedStrings[6]) {
            return Void.class;
        } else {
            return null;
        }
    }

    public static Class typeNameToPrimitiveClass(String typeName) {
        String k = typeName.intern();
        if (k==encodedStrings[5]) {
            return Boolean.TYPE;
        } else if (k==encodedStrings[8]) {
            return Byte.TYPE;
        } else if (k==encodedStrings[4]) {
            return Character.TYPE;
        } else if (k==encodedStrings[1]) {
            return Short.TYPE;
        } else if (k==encodedStrings[7]) {
            return Integer.TYPE;
        } else if (k==encodedStrings[0]) {
            return Long.TYPE;
        } else if (k==encodedStrings[3]) {
            return Float.TYPE;
        } else if (k==encodedStrings[2]) {
            return Double.TYPE;
        } else if (k==encodedStrings[6]) {
            return Void.TYPE;
        } else {
            return null;
        }
    }

    @SuppressWarnings({"unchecked"})
    public static boolean match(Class[] actualParameterTypes, Class[] expectedParameterTypes, boolean explicit) {
        final int guardFlag = PropertyDescriptor.guardFlag;
        if (actualParameterTypes.length != expectedParameterTypes.length) {
            return false;
        }

        for (int i = 0; i < actualParameterTypes.length; i++) {
            // Converts primitive actual types with typeToClass first, so expected entries are
            // compared against wrapper classes rather than primitive classes.
            Class actualType = actualParameterTypes[i].isPrimitive() ?
                    ReflectionTools.typeToClass(actualParameterTypes[i]) : actualParameterTypes[i];
            Class expectedType = expectedParameterTypes[i];
            // With explicit set, a position needs exact equality, so a null expected entry always
            // fails here. Otherwise a null entry skips the assignability test and matches any
            // type.
            if (explicit && !actualType.equals(expectedType)) {
                return false;
            }
            // Assignability runs from expected to actual: an expected String fits an actual Object
            // parameter, but an expected Object does not fit an actual String parameter.
            if (expectedType != null && !actualType.isAssignableFrom(expectedType)) {
                return false;
            }if(guardFlag!=0)
            break;
        }
        // Reached when every position passes; two empty lists match.
        return true;
    }

    public static boolean isArray(Object obj) {
        // Accepts either a Class, which is tested directly, or a non-null instance, which is
        // tested by its runtime class.
        return obj instanceof Class ? ((Class)obj).isArray() : obj.getClass().isArray();
    }

private static final String[] encodedStrings;
static {
  encodedStrings = new String[] {decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};
}
private static char[] xorChars(String def){
  char[] chars = def.toCharArray();

  // strings shorter than two chars get an extra XOR on their first char
  if (chars.length == 1) {
    chars[0] ^= 10;
  }

  return chars;
}

/**
 * XORs each character with a key picked by its index modulo 5, then interns the result; the
 * reference comparisons in the lookups above depend on that interning.
 */
private static String decode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; ++i) {
    int key;
    switch (i % 5) {
      case 0:
        key = 8;
        break;
      case 1:
        key = 73;
        break;
      case 2:
        key = 51;
        break;
      case 3:
        key = 61;
        break;
      default:
        key = 10;
        break;
    }
    chars[i] = (char) (chars[i] ^ key);
  }

  return new String(chars).intern();
}
}
