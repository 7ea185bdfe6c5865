/*
 * Checked exception for an invalid concurrency count; printStackTrace first prints a fixed console
 * message, then the usual trace.
 */
package com.valbetor.funcpub.util.concurrence;

/**
 * @classname:ConcurrenceNumberException.java
 * 
 * @description:并发数异常.
 * 
 */
public class ConcurrenceNumberException extends Exception {
    private static final long serialVersionUID = 1L;

    @Override
    public void printStackTrace() {
        System.out.println("并发数错误.");
        super.printStackTrace();
    }
}
