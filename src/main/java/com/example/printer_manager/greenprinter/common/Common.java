/*
 * Static helpers that build a fixed-pattern byte key, fold an error code to its low byte, and read
 * a method name from the current stack.
 */
package com.example.printer_manager.greenprinter.common;

public class Common {
//*****************************加密部分***************************************************
    public static byte[] createMasterKey(int size) {
        // Every byte gets the same constant, so the result depends only on size: 0 gives an empty
        // array, and a negative size throws NegativeArraySizeException.
        byte[] masterKey = new byte[size];

        for (int i = 0; i < size; i++)
        {
            masterKey[i] = (byte) 0x38;
        }
        return masterKey;
    }
//***************************************************************************************

    // Keeps only the low byte of the negated code and negates it back
    public static int transferErrorCode(int errorCode) {
        // Example: -300 becomes 300, masks to 44, and returns -44; -5 stays -5.
        int tmp_erroCode = -errorCode;
        tmp_erroCode &= 0x000000FF;
        return -tmp_erroCode;
    }

    /**
     * 获取运行中的方法名.
     */
    public static String getMethodName() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Index 5 counts frames from the top of the runtime's trace, so which caller is named
        // depends on call depth; a shallower stack throws ArrayIndexOutOfBoundsException.
        return (elements[5].getMethodName());
    }
}
