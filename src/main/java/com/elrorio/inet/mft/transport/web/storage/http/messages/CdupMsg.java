/*
 * Builds a move-to-parent-directory request on top of CwdMsg. Before the CwdMsg constructor runs,
 * a static helper writes the parent-directory name from VfsPaths into the request under a fixed
 * parameter name. Everything else, including naming, parameter text and dispatch, is inherited
 * from CwdMsg. The request context is changed in place and then passed on, so the caller's context
 * object holds the new parameter afterwards.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.VfsPaths;

public class CdupMsg extends CwdMsg {
    private static final String parameterName = z(z(""));

    public CdupMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        // The helper is static and runs inside the super(...) argument because no instance code
        // may run before the superclass constructor; its return value is the same context it was
        // given.
        super(addParameters(requestContext), responseContext);
    }

    private static RequestContext addParameters(RequestContext requestContext) {
        requestContext.setParameter(parameterName, VfsPaths.getParentDirName());
        return requestContext;
    }

    /**
     * A single-character input is XORed with 0x42; empty or longer inputs come back unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // The key cycles 33, 108, 55, 80, 66 by position, so index 5 starts the cycle again with
        // 33.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 80;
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
