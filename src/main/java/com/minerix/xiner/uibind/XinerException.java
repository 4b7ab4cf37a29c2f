/*
 * Unchecked exception offering RuntimeException's four usual constructors, so throwing it needs no
 * throws clause.
 */
package com.minerix.xiner.uibind;

/**
 * Unchecked exception of the Xiner library.
 */
public class XinerException extends RuntimeException {
    /**
     * Fixes the serialized class version so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public XinerException() {
    }

    public XinerException(String msg) {
        super(msg);
    }

    public XinerException(Throwable ex) {
        super(ex);
    }

    public XinerException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
