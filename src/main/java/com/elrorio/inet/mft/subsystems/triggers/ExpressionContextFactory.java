package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;

public interface ExpressionContextFactory {

    /** The variables of an expression, taken from the given source (an event). */
    ExpressionContext create(Object source) throws CreationException;

    /**
     * Thrown when the variables can't be taken from the source.
     */
    class CreationException extends Exception {
        public CreationException(Throwable cause) {
            super(cause);
        }
    }


    public static class CompoundFactory implements ExpressionContextFactory {

      private final Collection<ExpressionContextFactory> factories;
      private static final String prefix;

      public CompoundFactory(Collection<ExpressionContextFactory> collection) {
        Assert.notNull(collection);
        factories = collection;
      }

      public CompoundFactory(ExpressionContextFactory... expressionContextFactories) {
        this(CollectionTools.list(expressionContextFactories));
      }

      public ExpressionContext create(Object source) throws ExpressionContextFactory.CreationException {
        ExpressionContext context = new ExpressionContext();
        for (ExpressionContextFactory factory : factories) {
          context.add(factory.create(source));
        }
        return context;
      }

      @Override
      public String toString() {
        return prefix + factories + '}';
      }

      static {
        String s = "";
        char[] symValueGuard = s.toCharArray();
        if (symValueGuard.length == 1) {
          symValueGuard[0] ^= 0x4F;
        }
        prefix = decodeString(symValueGuard);
      }

      // Decodes a masked string constant.
      private static String decodeString(char[] input) {
        int len, i;
        for (len = input.length, i = 0; len > i; input[i] = (char) (switch (i % 5) {
          case 0 -> input[i] ^ 0x6E;
          case 1 -> input[i] ^ 0x4C;
          case 2 -> input[i] ^ 0x6E;
          case 3 -> input[i] ^ 0x19;
          default -> input[i] ^ 0x4F;
        }), ++i);
        return new String(input).intern();
      }

    }
}
