package com.elrorio.util;

/**
 * Loggers standard log levels here more understandable in application-wide
 * scale. Levels order as follow:
 * <UL>
 *	<LI><PRE>FINE</PRE>
 * 	<LI><PRE>INFO</PRE>
 *	<LI><PRE>ERROR</PRE>
 *	<LI><PRE>OFF</PRE>
 * </UL>
 *
 */
public final class Logger$Level implements Comparable {

    public final static Logger$Level FINE = new Logger$Level(decode(toChars("")), 1);
    public final static Logger$Level INFO = new Logger$Level(decode(toChars("")), 2);
    public final static Logger$Level ERROR = new Logger$Level(decode(toChars("")), 3);
    public final static Logger$Level OFF = new Logger$Level(decode(toChars("")), 4);
    private String name;
    private int value;

    protected Logger$Level(final String name, final int value) {
        Assert.notNull(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int intValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }

    public int compareTo(final Object obj) {
        Logger$Level level = (Logger$Level) obj;
        return value > level.value ? 1 : (value < level.value ? -1 : 0);
    }


    private static char[] toChars(String text){char[] array=text.toCharArray();if(array.length==1)array[0]^=6;return array;}
    private static String decode(char[] array){for(int i=0,len=array.length;i<len;i++){switch(i%5){case 0:array[i]^=109;break;case 1:array[i]^=4;break;case 2:array[i]^=44;break;case 3:array[i]^=84;break;default:array[i]^=6;}}return new String(array).intern();}

}
