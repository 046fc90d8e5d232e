/*
 * Routes GET, POST, PUT and DELETE through one final processRequest, which hands the work to the
 * subclass's doService. If doService throws, processRequest logs the failure once at INFO with the
 * throwable and rethrows it. ServletException and IOException pass through unchanged, and anything
 * else is wrapped in a ServletException. The method overrides are final, so every supported HTTP
 * method takes this same path. The logger is fixed at construction and shared with subclasses. The
 * message texts sit in a static table that the two private helpers build at class load.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple template superclass for servlets.
 */
public abstract class AbstractServlet extends HttpServlet {
    
    ////////////////////////////////////////////////////////////////////////////
    // Class Vars:
    //

    static public int traceEnabled;

    /**
     * Built during class initialization by passing each literal through toXorChars and then
     * xorDecode. Index 0 is the log message for a failed request, and index 1 is the message of
     * the wrapping ServletException.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Never null, because the constructor asserts it. Subclasses log through this field.
     */
    protected final Logger logger;

    ////////////////////////////////////////////////////////////////////////////
    // Constructors:
    //
    
    protected AbstractServlet() {
        // Uses a logger named after this class, so every subclass that calls this constructor
        // shares one logger.
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }
    
    protected AbstractServlet(Logger logger) {
        // Rejects a null logger here, so processRequest can log without checking.
        Assert.notNull(logger);
        this.logger = logger;
    }
     

    ////////////////////////////////////////////////////////////////////////////
    // Methods:
    //
    
    /**
     * Do the actual work for this servlet's request methods.
     *
     * @param req  http servlet request
     * @param resp http servlet response
     * @throws Exception if processing fails
     */
    protected abstract void doService(HttpServletRequest req,
            HttpServletResponse resp) throws Exception;

    protected final void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        processRequest(req, resp);
    }

    protected final void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        processRequest(req, resp);
    }

    protected final void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        processRequest(req, resp);
    }

    protected final void doDelete(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        processRequest(req, resp);
    }

    /**
     * Final, so subclasses cannot change the logging and exception wrapping that all four HTTP
     * methods rely on.
     */
    protected final void processRequest(HttpServletRequest req,
            HttpServletResponse resp) throws IOException, ServletException {
        // The static flag is read once, before doService runs. A change made while the request is
        // in progress does not affect whether this request bumps the counter.
        int trace = traceEnabled;
        Throwable failure = null;
        try {
            doService(req, resp);
        } catch (ServletException e) {
            // Each catch records the failure, so the finally block logs it exactly once, whatever
            // its type, before it leaves this method.
            failure = e;
            throw e;
        } catch (IOException e) {
            failure = e;
            throw e;
        } catch (Throwable t) {
            // Every other throwable, including runtime exceptions and errors, is wrapped so
            // callers only see the servlet API's checked types. The original is kept as the cause.
            failure = t;
            throw new ServletException(strings[1], t);
        } finally {
            if (failure != null) {
                logger.log(Level.INFO, strings[0], failure);
            }
        }
        // Reached only when doService returned normally, because every catch block rethrows.
        if (trace != 0) {
            AbstractEvent.traceCounter++;
        }
    }

    /**
     * Returns the characters of str. Only a one-character string is changed here, by XORing that
     * character with 0x79. An empty string gives an empty array, and longer strings are returned
     * as they are.
     */
    private static char[] toXorChars(String str){
        char[] xorChars = str.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x79;
        }
        return xorChars;
    }
    /**
     * XORs each character in place with one of five keys chosen by index mod 5, then returns the
     * interned string. For example, index 7 gives 7 mod 5 = 2, so its key is 'y'. The array passed
     * in is modified rather than copied.
     */
    private static String xorDecode(char[] xorChars){
        char[] chars = xorChars;

        for ( int i = 0, l = chars.length; i < l; i++ ) {
            switch ( i % 5 ) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'E');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x1a);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 'y');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ ':');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 'y');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
