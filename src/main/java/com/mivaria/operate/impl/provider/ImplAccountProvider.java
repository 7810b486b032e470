/*
 * Compares the account and uid the host reports with the last stored pair and keeps the result in
 * two static flags. It then stores the new pair for the next comparison; ImplDeviceModel.refresh
 * feeds it and reads the flags back.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.support.persist.SdkPreference;

class ImplAccountProvider {

    public static final String KEY_ACCOUNT = "key_account";

    public static final String KEY_UID = "key_uid";

    /**
     * Both flags start true, so they report a match until saveAccount runs.
     */
    public static boolean sameAccount = true;

    public static boolean sameUid = true;

    public static void saveAccount(String account, String uid) {
        String oldAccount = SdkPreference.get(KEY_ACCOUNT, "");
        String oldUID = SdkPreference.get(KEY_UID, "");
        // an empty new or stored account counts as the same account
        sameAccount = account == null || account.isEmpty()
                || oldAccount.isEmpty() || oldAccount.equals(account);
        // An empty uid gets no such leniency: a stored "" against a new "5" gives false, and a
        // null uid also gives false.
        sameUid = oldUID.equals(uid);

        // save new
        SdkPreference.set(KEY_ACCOUNT, account);
        SdkPreference.set(KEY_UID, uid);
    }

    public static boolean isSameUid() {
        return sameUid;
    }

    public static boolean isSameAccount() {
        return sameAccount;
    }
}
