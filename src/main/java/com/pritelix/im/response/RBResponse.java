package com.pritelix.im.response;

import java.io.Serializable;

/**
 * Common base class of the response beans in this package.
 */
public class RBResponse implements Serializable {
}
