package com.elrorio.inet.mft.transport.web.tokens;

import java.io.Serializable;

/**
 * A value kept in the web session of a user.
 */
public interface Token extends Serializable {
}
