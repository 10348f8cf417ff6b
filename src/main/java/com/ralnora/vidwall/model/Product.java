package com.ralnora.vidwall.model;

/**
 * The ids in ERROR_CODES are the five custom slots: the user's own videos, kept unencrypted and
 * bought together under one product key.
 */
public class Product {
    public static final int[] ERROR_CODES = {9999, 9996, 9995, 9994, 9993};

    public static boolean isErrorCode(int id) {
        for (int code : ERROR_CODES) {
            if (code == id) return true;
        }
        return false;
    }
}
