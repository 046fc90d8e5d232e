/*
 * Mutable holder of two values of independent types, built through constructors or static
 * factories. It defines no equals or hashCode, so two pairs are equal only when they are the same
 * object.
 */
package com.elrorio.util;

public final class Pair<F, S> {


    public static <F, S> Pair<F, S> pair(F f, S s) { return new Pair<F, S>(f, s); }
    /**
     * Puts the same reference on both sides: pair(x) gives first == second == x.
     */
    public static <F> Pair<F,F> pair(F objInRight) { return pair(objInRight, objInRight); }



    private F first;
    private S second;

    public Pair(final F first, final S second) {
        this.first = first;
        this.second = second;
    }

    public Pair() {
        this(null, null);
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(final F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(final S second) {
        this.second = second;
    }

    @Override
    public String toString() {
        // The text is strings[1], the first value, strings[0], the second value, then a closing
        // brace. Null values print as "null".
        return strings[1] + first + strings[0] + second + '}';
    }



    private static char[] toChars(String text){char[] array=text.toCharArray();if(array.length==1)array[0]^=0x3a;return array;}
    private static String decode(char[] array){for(int i=0,len=array.length;i<len;i++){switch(i%5){case 0:array[i]^=113;break;case 1:array[i]^=52;break;case 2:array[i]^=51;break;case 3:array[i]^=11;break;default:array[i]^=58;}}return new String(array).intern();}


    private static final String[] strings ={
            decode(toChars("")),
            decode(toChars("")),
    };
}
