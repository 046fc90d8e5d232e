/*
 * Chooses an Operator implementation from a value type and an operator class. Checks run in order:
 * boolean values get BooleanOperator, integral primitives with a numeric comparison get
 * NumericOperator, and other types with a numeric comparison are rejected. Everything else gets
 * ObjectOperator.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;

public class OperatorFactory2 implements OperatorFactory {

	private static final String errorPrefix;
	
	static {
		String error = "";
		errorPrefix = decode(prepareKey(error));
	}
	
    public Operator createOperator(Class valueType, Class operatorType) {
      Operator operator;
      
      // Checked first, so boolean.class with NumberEqualsOperator still yields BooleanOperator.
      if (valueType == boolean.class) {
         operator = new BooleanOperator(null);
      }
      else if (isIntegerType(valueType) && isComparisonOperator(operatorType)) {
         operator = new NumericOperator(null);
      }
      else if (!isIntegerType(valueType) && isComparisonOperator(operatorType)) {
         // For example double.class with NumberLessOperator throws, with the value type appended
         // to errorPrefix.
         throw new IllegalArgumentException(errorPrefix + valueType);
      }
      else {
         operator = new ObjectOperator(null);
      }

      return operator;
   }

   /**
    * Only the four integral primitives match; boxed Integer.class does not.
    */
   private boolean isIntegerType(Class type) {
      return (type == byte.class)  ||
             (type == short.class) ||
             (type == int.class)   ||
             (type == long.class);
   }

   /**
    * Compares class identity, so subclasses of these four operators do not count as comparisons.
    */
   private boolean isComparisonOperator(Class operatorType) {
      return (operatorType == NumberEqualsOperator.class)    ||
             (operatorType == NumberNotEqualOperator.class)  ||
             (operatorType == NumberGreaterOperator.class)   ||
             (operatorType == NumberLessOperator.class);
   }

	/**
	 * Only a one-character input is changed, using the same value decode applies at position 4.
	 */
	private static char[] prepareKey(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x5e;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String decode(char[] t) {
			// XORs each character in place with a value chosen by index mod 5, then interns the
			// result.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= 'A'; break;
					case 1: b ^= 'Q'; break;
					case 2: b ^= 'F'; break;
					case 3: b ^= '1'; break;
					default: b ^= '^'; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
