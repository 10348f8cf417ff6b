package com.android.vending.billing;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here: every purchase is
 * answered unpaid. Only a test's own call to setPaid makes it answer paid.
 */
public final class Store {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static boolean paid;

    private Store() {
    }

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Asks the store to buy one product key; RESULT_OK when paid. */
    public static int purchase(String productKey) {
        return paid ? RESULT_OK : RESULT_USER_CANCELED;
    }
}
