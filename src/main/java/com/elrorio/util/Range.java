/*
 * Closed interval between two Comparable bounds of the same runtime class, with tests for
 * containment and overlap. Ranges order by lower bound, then by upper bound. Equality and hashing
 * use both bounds.
 */
package com.elrorio.util;

public class Range implements Comparable {

    protected Comparable lowerBound;
    protected Comparable upperBound;

    /**
     * Preconditions are non-null bounds of exactly the same class, and a lower bound not above the
     * upper one. Equal bounds make a one-point range.
     */
    public Range(final Comparable lowerBound, final Comparable upperBound) {
        Assert.notNull(lowerBound);
        Assert.notNull(upperBound);
        Assert.isTrue(lowerBound.getClass() == upperBound.getClass(), strings[0]);
        Assert.isTrue(lowerBound.compareTo(upperBound) <= 0, strings[1]);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public Comparable getLowerBound() {
        return lowerBound;
    }

    public Comparable getUpperBound() {
        return upperBound;
    }

    /**
     * Both ends are inclusive, so 1..5 includes 1 and 5.
     */
    public boolean includes(final Comparable comparable) {
        return lowerBound.compareTo(comparable) <= 0 && upperBound.compareTo(comparable) >= 0;
    }

    public boolean includes(final Range range) {
        Assert.notNull(range);
        return includes(range.lowerBound) && includes(range.upperBound);
    }

    public boolean overlaps(final Range range) {
        Assert.notNull(range);
        // The two end tests find an overlap where an end of this range falls inside the given
        // range. includes(range) covers the case they miss: for 1..10 and 3..4, neither 1 nor 10
        // lies in 3..4, but 3..4 lies inside 1..10. Ranges that only touch, such as 1..3 and 3..5,
        // count as overlapping.
        return range.includes(lowerBound) || range.includes(upperBound) || includes(range);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || (getClass() != obj.getClass())) {
            return false;
        }
        Range range = (Range) obj;
        return lowerBound.equals(range.lowerBound) && upperBound.equals(range.upperBound);
    }

    @Override
    public int hashCode() {
        // Combines the two bound hashes as 29 * lower + upper, which agrees with equals.
        return 29 * lowerBound.hashCode() + upperBound.hashCode();
    }

    @Override
    public String toString() {
        return lowerBound.toString() + strings[2] + upperBound.toString();
    }

    @Override
    public int compareTo(final Object obj) {
        Range range = (Range) obj;
        // The upper bounds decide only when the lower bounds are equal. For example, 1..5 against
        // 1..7 gives a negative result, and 2..3 against 1..9 gives a positive one. A non-Range
        // argument throws ClassCastException.
        return (!lowerBound.equals(range.lowerBound)) ? lowerBound.compareTo(range.lowerBound) : upperBound.compareTo(range.upperBound);
    }


    private static char[] toChars(String text){char[] array=text.toCharArray();if(array.length==1)array[0]^=0x4f;return array;}
    private static String decode(char[] array){for(int i=0,len=array.length;i<len;i++){switch(i%5){case 0:array[i]^=8;break;case 1:array[i]^=48;break;case 2:array[i]^=1;break;case 3:array[i]^=35;break;default:array[i]^=79;}}return new String(array).intern();}


    private static final String[] strings ={
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };
}
